/*
 * Sends each target URL to a remote screenshot service and collects the returned images as Base64
 * strings. takeScreenshot first probes the service root, then removes blacklisted URLs and keeps
 * at most 27 of the rest. It then fetches one image per URL, adding a fixed delay parameter and,
 * where a DOM entry's URL occurs in the target URL, a selector parameter. When the service is
 * unreachable, every URL is blacklisted or no image could be fetched, it returns null rather than
 * an empty list.
 */
package com.quaredex.screenshotService.main;

import com.quaredex.screenshotService.entities.DOM;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenShotService {

    private String serviceUrl;
    private List<String> blackList;
    private List<String> urls;
    private List<DOM> doms;
    /**
     * Maximum number of URLs kept per call; entries from index 27 onward are dropped.
     */
    private int LIMIT_IMAGE_SIZE_LIST = 27;

    private final Logger log = LoggerFactory.getLogger(ScreenShotService.class);

    public ScreenShotService(String serviceUrl, List<String> blackList, List<DOM> doms, List<String> urls) {
        // Every request URL is built by appending the URL-encoded target URL after this prefix.
        this.serviceUrl = serviceUrl + "/?url=";
        this.blackList = blackList;
        this.urls = urls;
        this.doms = doms;
    }

    public List<String> takeScreenshot() throws ConnectException, ParseException, IOException {

        List<String> imagesInBase64 = new ArrayList<String>();
        List<String> parametersList = new ArrayList<String>();
        parametersList.add("&delay=1000");

        try {
            // isServerOnline either returns true or throws, so reaching the next line means the
            // service root answered 200.
            isServerOnline(serviceUrl);
        } catch (IOException e) {
            log.error("ScreenshotService is Offline: " + e.getMessage());
            return null;
        }

        List<String> urlsNoBlackList = removeBlackList(urls, blackList);
        if (urlsNoBlackList == null) {
            return null;
        } else {
            StringBuilder parameters = new StringBuilder();
            // Trimming happens after blacklist filtering, so blacklisted URLs do not use up any of
            // the 27 slots.
            urlsNoBlackList = limitSizeList(urlsNoBlackList);
            for (String param : parametersList) {
                parameters.append(param);
            }

            for (String url : urlsNoBlackList) {
                String selector = "";
                try {
                    // The loop has no break, so when several DOM entries match, the selector of
                    // the last one in list order is used.
                    for (DOM dom : doms) {
                        if (isSimilar(dom.getUrl(), url)) {
                            selector = "&selector=" + URLEncoder.encode(dom.getDom(), "UTF-8");
                        }
                    }
                    
                    imagesInBase64.add(getBase64EncodedImage(serviceUrl + URLEncoder.encode(url, "UTF-8") + parameters.toString() + selector));
                } catch (Exception e) {
                    log.error("Error to getBase64EncodedImage: " + e.getMessage());
                }
            }
            if (imagesInBase64.isEmpty()) {
                return null;
            } else {
                return imagesInBase64;
            }
        }
    }

    /**
     * Removes matches from the caller's own list through removeAll, so the urls list passed to the
     * constructor is changed.
     */
    private List<String> removeBlackList(List<String> urls, List<String> blackList) {
        if (!(null == blackList || blackList.isEmpty())) {
            List<String> toRemove = new ArrayList<String>();
            for(String url : urls){
                for (String blackUrl : blackList) {
                    if (isSimilar(clearUrl(blackUrl), url)) {
                        toRemove.add(url);
                        log.info("URL IN BLACKLIST: " + url + " BLACKLIST " + blackUrl);
                    }
                }
            }
            urls.removeAll(toRemove);
            if (urls.isEmpty())
                return null;
        }
        return urls;
    }

    private String getBase64EncodedImage(final String imageURL) throws IOException {
        log.info("URL to Print -> " + imageURL);
        URL url = new URL(imageURL);
        try (InputStream inputStream = url.openStream()) {
            byte[] bytes = IOUtils.toByteArray(inputStream);
            return Base64.encodeBase64String(bytes);
        }

    }

    private boolean isSimilar(String compare, String url) {
        // Quoting turns the text into a literal pattern, so find() is a plain case-sensitive
        // substring test.
        compare = Pattern.quote(compare);

        Pattern pattern = Pattern.compile(compare);
        Matcher matcher = pattern.matcher(url);

        return matcher.find();
    }

    /**
     * Only the first matching prefix branch runs, but String.replace removes every occurrence of
     * that prefix text, not just the leading one.
     */
    private String clearUrl(String url) {

        if (url.startsWith("http://www.")) {
            return url.replace("http://www.", "");
        } else if (url.startsWith("https://www.")) {
            return url.replace("https://www.", "");
        } else if (url.startsWith("http://")) {
            return url.replace("http://", "");
        } else if (url.startsWith("https://")) {
            return url.replace("https://", "");
        } else if (url.startsWith("www.")) {
            return url.replace("www.", "");
        }
        return url;
    }

    private List<String> limitSizeList(List<String> list) {
        if (list.size() > LIMIT_IMAGE_SIZE_LIST) {
            // Each call removes one element and recurses, so a list of 30 takes three removals to
            // reach 27.
            list.remove(LIMIT_IMAGE_SIZE_LIST);
            limitSizeList(list);
        }
        return list;
    }

    public boolean isServerOnline(String url) throws IOException {
        // Strips the 6-character "/?url=" suffix so that the bare service root is probed.
        if (url.endsWith("/?url=")) {
            url = url.substring(0, url.length() - 6);
        }
        System.out.println("Server Screenshot Url -> " + url);
        URL testServer = new URL(url);
        HttpURLConnection httpConn = (HttpURLConnection) testServer.openConnection();
        httpConn.connect();
        int response = httpConn.getResponseCode();
        httpConn.disconnect();
        System.out.println("Server Screenshot Response -> " + response);
        if (response == 200) {
            return true;
        } else {
            // Any status other than 200, including redirects, counts as offline. The exception
            // carries no message.
            throw new IOException();
        }
    }
}

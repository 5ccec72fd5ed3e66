/*
 * Takes screenshots of the addresses given on the command line by way of ScreenShotService, with
 * the service URL as the first argument, and saves each returned base64 image as a numbered PNG in
 * the working directory. The blacklist and doms system properties are parsed into the lists passed
 * to the service, and a null result is reported instead of writing files.
 */
import com.quaredex.screenshotService.entities.DOM;
import com.quaredex.screenshotService.main.ScreenShotService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Example caller. Arguments: the service URL, then the target addresses. System properties:
 * blacklist (comma-separated) and doms (comma-separated pattern=selector).
 */
public class ScreenshotExample {

    public static void main(String[] args) throws Exception {
        List<String> blackList = new ArrayList<String>();
        // Splitting an empty property yields one empty string, which this check drops; entries are
        // not trimmed, so "a.com, b.com" keeps a leading space.
        for (String entry : System.getProperty("blacklist", "").split(",")) {
            if (!entry.isEmpty()) {
                blackList.add(entry);
            }
        }
        List<DOM> doms = new ArrayList<DOM>();
        for (String entry : System.getProperty("doms", "").split(",")) {
            // Splits at the first '=', so "a.com=[name=q]" gives pattern "a.com" and selector
            // "[name=q]"; entries without '=' or starting with it are dropped.
            int eq = entry.indexOf('=');
            if (eq > 0) {
                doms.add(new DOM(entry.substring(0, eq), entry.substring(eq + 1)));
            }
        }
        // With no arguments this throws before args[0] is read.
        List<String> urls = new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
        List<String> images = new ScreenShotService(args[0], blackList, doms, urls).takeScreenshot();
        if (images == null) {
            System.out.println("No screenshots");
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            // Numbering follows the returned list, so it does not track argument positions once
            // any address is left out.
            String file = "screenshot-" + (i + 1) + ".png";
            Files.write(Paths.get(file), Base64.decodeBase64(images.get(i)));
            System.out.println(file);
        }
    }
}

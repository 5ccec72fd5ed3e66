package com.quaredex.screenshotService.util;

public class URLUtil {

	
	/**
	 *   Get the host of an URL string.
	 *
	 * @param url an URL string
	 * @return the host of that URL
	 */
	public static String getHost(String url) {
	        if (url == null || url.length() == 0) {
	            return "";
	        }

	        int doubleslash = url.indexOf("//");
	        // Without "//" the host is read from index 0, so "a.com/x" gives "a.com".
	        if (doubleslash == -1) {
	            doubleslash = 0;
	        } else {
	            doubleslash += 2;
	        }
	        int end = url.indexOf('/', doubleslash);
	        end = end >= 0 ? end : url.length();
	        int port = url.indexOf(':', doubleslash);
	        end = (port > 0 && port < end) ? port : end;
	        return url.substring(doubleslash, end);
	}

	
	/**
	 * Base domain of an URL
	 * 
	 * @param url an URL string
	 * @return the base domain of URL
	 */
	public static String getBaseDomain(String url) {
		String host = getHost(url);
		int startIndex = 0;
		int nextIndex = host.indexOf('.');
		int lastIndex = host.lastIndexOf('.');
		// Advances to the label before the last dot. For example, "a.b.com" gives "b.com", while
		// "b.com" has no earlier dot and is returned unchanged.
		while (nextIndex < lastIndex) {
			startIndex = nextIndex + 1;
			nextIndex = host.indexOf('.', startIndex);
		}
		if (startIndex > 0) {
			return host.substring(startIndex);
		} else {
			return host;
		}
	}
}

/*
 * Checks that URLUtil.getHost strips the scheme, port and path and passes an empty string through,
 * and that getBaseDomain keeps only the last two dot-separated labels of the host.
 */
package com.quaredex.screenshotService.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLUtilTest {

	@Test
	public void getHostReadsTheBareHost() {
		assertEquals("www.a.com", URLUtil.getHost("https://www.a.com:8080/x/y"));
		assertEquals("a.com", URLUtil.getHost("a.com/x"));
		assertEquals("", URLUtil.getHost(""));
	}

	@Test
	public void getBaseDomainKeepsTheLastTwoLabels() {
		assertEquals("b.com", URLUtil.getBaseDomain("http://www.a.b.com/x"));
		assertEquals("b.com", URLUtil.getBaseDomain("http://b.com"));
	}
}

/*
 * Runs the real ScreenShotService over HTTP against ScreenshotServiceStub, which is started on a
 * free local port before each test and stopped after it. The stub returns a blank PNG that is 80
 * pixels wide for a whole page and 40 wide when a selector arrives, so the width of a returned
 * image shows whether a DOM selector was sent. The tests pin down blacklist matching, selector
 * choice, encoding of the address, the online check, null results, skipping of failed addresses
 * and the cap on addresses.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaredex.screenshotService.entities.DOM;
import com.quaredex.screenshotService.main.ScreenShotService;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The real ScreenShotService against the screenshot-service stand-in in stubs/. */
public class ScreenShotServiceTest {

    private HttpServer stub;
    private String serviceUrl;

    @Before
    public void startStub() throws IOException {
        // Port 0 lets the system pick any free port, and serviceUrl is built from the port
        // actually bound.
        stub = ScreenshotServiceStub.start(0);
        serviceUrl = "http://localhost:" + stub.getAddress().getPort();
    }

    @After
    public void stopStub() {
        stub.stop(0);
    }

    private List<String> take(List<String> blackList, List<DOM> doms, String... urls) throws Exception {
        return new ScreenShotService(serviceUrl, blackList, doms, new ArrayList<String>(Arrays.asList(urls))).takeScreenshot();
    }

    /**
     * ImageIO.read returns null for bytes it cannot decode, so a non-image response fails here on
     * getWidth.
     */
    private static int width(String base64) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decodeBase64(base64)));
        return image.getWidth();
    }

    @Test
    public void takesOnePngPerAddressLeftWithTheSelectorOnlyWhereADomMatches() throws Exception {
        List<String> images = take(Arrays.asList("www.b.com"), Arrays.asList(new DOM("a.com", ".main")),
                "http://b.com/x", "http://a.com", "http://c.com");
        assertEquals(2, images.size());
        assertEquals("element-sized", 40, width(images.get(0)));
        assertEquals("an address after a matched one starts with no selector", 80, width(images.get(1)));
    }

    @Test
    public void theAddressAndSelectorReachTheServiceWhole() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stub runs in this JVM and prints each request, so its line lands in this buffer; the
        // finally block puts System.out back even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            take(null, Arrays.asList(new DOM("a.com", "#main")), "http://a.com/search?q=1&page=2");
        } finally {
            System.setOut(out);
        }
        // The stub splits the query on '&' before decoding, so an address sent unencoded would
        // arrive cut off at "q=1".
        assertTrue(printed.toString(), printed.toString().contains("Screenshot of http://a.com/search?q=1&page=2 selector #main"));
    }

    @Test
    public void aDotInABlacklistEntryIsLiteral() throws Exception {
        // If the dot matched any character, "b.com" would match "bxcom" and leave no image.
        List<String> images = take(Arrays.asList("b.com"), Collections.<DOM>emptyList(), "http://bxcom.net");
        assertEquals(1, images.size());
    }

    @Test
    public void isServerOnlineOnlyForA200() throws Exception {
        // Only the online check is used here, so the lists can be null.
        ScreenShotService service = new ScreenShotService(serviceUrl, null, null, null);
        assertTrue(service.isServerOnline(serviceUrl));
        try {
            // The stub answers 404 for any path other than "/".
            service.isServerOnline(serviceUrl + "/missing");
            throw new AssertionError("a 404 must throw");
        } catch (IOException expected) {
        }
    }

    @Test
    public void nullWhenTheServiceIsDownOrEveryAddressIsBlacklisted() throws Exception {
        // Filtering out every address gives null rather than an empty list.
        assertNull(take(Arrays.asList("a.com"), Collections.<DOM>emptyList(), "http://a.com"));
        stub.stop(0);
        // With the server stopped the connection fails, and that also gives null.
        assertNull(take(null, Collections.<DOM>emptyList(), "http://a.com"));
    }

    @Test
    public void aFailingAddressIsSkipped() throws Exception {
        // The stub answers 400 for a non-http scheme, and only the image for c.com comes back.
        assertEquals(1, take(null, Collections.<DOM>emptyList(), "ftp://a.com", "http://c.com").size());
    }

    @Test
    public void keepsAtMost27Addresses() throws Exception {
        String[] urls = new String[30];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = "http://site" + i + ".com";
        }
        // Thirty distinct hosts go in and only 27 images are expected.
        assertEquals(27, take(null, Collections.<DOM>emptyList(), urls).size());
    }
}

// Stand-in for the screenshot service, a renderer (a browser behind HTTP) that is not rebuilt here.
// It loads no page: it answers GET /?url=...[&selector=...] with a blank PNG, page-sized (80x60), or
// element-sized (40x20) when a selector is given. Start: java stubs/ScreenshotServiceStub.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class ScreenshotServiceStub {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        System.out.println("Screenshot service stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on localhost; port 0 takes any free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ScreenshotServiceStub::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String url = query.get("url");
        String selector = query.get("selector");
        int status = 200;
        byte[] body = new byte[0];
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            status = 400;
        } else if (url != null) {
            boolean element = selector != null && !selector.isEmpty();
            System.out.println("Screenshot of " + url + (element ? " selector " + selector : " (whole page)"));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(element ? 40 : 80, element ? 20 : 60, BufferedImage.TYPE_INT_RGB), "png", png);
            body = png.toByteArray();
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

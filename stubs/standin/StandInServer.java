/*
 * Stand-in server for the two outside addresses the app names: the HTTP function that tells the
 * server time (GET /userActions/timestamp answers {"timestamp": <milliseconds of this machine's
 * clock>}) and the site the sign-in screen probes for connectivity (GET / answers 200). It listens on
 * 127.0.0.1 at a free port and points the app's two address settings at itself.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInServer {

    public static final String TIMESTAMP_URL_SETTING = "kingsports.timestampUrl";
    public static final String PROBE_URL_SETTING = "kingsports.probeUrl";

    private StandInServer() {
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.equals("/userActions/timestamp")
                    ? "{\"timestamp\": " + System.currentTimeMillis() + "}"
                    : path.equals("/") ? "ok" : null;
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", body != null && body.startsWith("{") ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(TIMESTAMP_URL_SETTING, base + "/userActions/timestamp");
        System.setProperty(PROBE_URL_SETTING, base + "/");
        return server;
    }
}

/*
 * Stand-in for the traplinked device cloud (GET https://api.traplinked.com/api/v1.6/devices), which
 * can't be reached here. A small HTTP server on 127.0.0.1 serves the "devices" of a JSON file
 * (stubs/tms-devices.json; the system property "tms.devices" names another file) on one line, as
 * MainActivity.getTraplinkedData reads it. It checks the request as the app sends it: GET, the path,
 * a reports_since query, "Accept: application/json" and "Authorization: Bearer <token>" (token from
 * the system property "tms.token", default the placeholder that the demo data's tenant setting
 * settings/traplinkedToken holds and the app sends).
 * The app's request goes to System.getProperty("traplinked.api", "https://api.traplinked.com");
 * start() binds an ephemeral port and sets that property to this server. Started by the test or
 * start harness, never by the app.
 */
package tmsserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class TmsDeviceServer {
    public static final String API_PROPERTY = "traplinked.api";
    static final String PATH = "/api/v1.6/devices";

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    private TmsDeviceServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 with an ephemeral port and points the app's request at it. */
    public static TmsDeviceServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        TmsDeviceServer s = new TmsDeviceServer(server);
        server.createContext("/", ex -> {
            handle(ex);
            s.requests.incrementAndGet();
        });
        server.start();
        System.setProperty(API_PROPERTY, s.baseUrl());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Requests answered so far. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(API_PROPERTY);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String token = System.getProperty("tms.token", "<TRAPLINKED_API_TOKEN>");
        String query = ex.getRequestURI().getRawQuery();
        int code;
        String body;
        if (!PATH.equals(ex.getRequestURI().getPath())) {
            code = 404;
            body = "{\"error\":\"not found\"}";
        } else if (!"GET".equals(ex.getRequestMethod())) {
            code = 405;
            body = "{\"error\":\"method not allowed\"}";
        } else if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            body = "{\"error\":\"unauthorized\"}";
        } else if (!"application/json".equals(ex.getRequestHeaders().getFirst("Accept"))) {
            code = 406;
            body = "{\"error\":\"not acceptable\"}";
        } else if (query == null || !query.matches("(.*&)?reports_since=[^&]+(&.*)?")) {
            code = 400;
            body = "{\"error\":\"reports_since missing\"}";
        } else {
            code = 200;
            String file = System.getProperty("tms.devices", "stubs/tms-devices.json");
            body = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).toString();
        }
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** For a start harness outside the JVM: java tmsserver.TmsDeviceServer prints the base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }
}

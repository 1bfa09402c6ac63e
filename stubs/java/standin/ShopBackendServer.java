/*
 * Stand-in for the shop's web backend, which can't be had on this machine: a small HTTP server on
 * 127.0.0.1. It serves /app/mobileApi/applicationOperationData from the JSON data file
 * stubs/data/applicationOperationData.json and answers a POST to any other path with what it
 * received, as JSON ({"path", "query", "body"}). A file given by a test's
 * own call (serveFile) is served at its path with its Content-Length. Other GETs get 404.
 * The app is pointed at it with Logger.logPrefix "LOCAL" and the system property
 * "app.localServer" (see AppUrlMapper.getServerUrl).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopBackendServer {

    public static final String OPERATION_DATA_PATH = "/app/mobileApi/applicationOperationData";

    private final HttpServer server;
    private final String fileData;
    private volatile String operationData;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public ShopBackendServer(int port) throws IOException {
        fileData = new String(Files.readAllBytes(Paths.get("stubs/data/applicationOperationData.json")), StandardCharsets.UTF_8);
        operationData = fileData;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Replaces the operation data the server answers with (a test's own call); null restores the file's. */
    public void setOperationData(String json) {
        operationData = json == null ? fileData : json;
    }

    /** Serves these bytes at this path from now on (a test's own call). */
    public void serveFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public ShopBackendServer start() {
        server.start();
        return this;
    }

    /** The address the app is pointed at, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (OPERATION_DATA_PATH.equals(path)) {
            send(exchange, 200, operationData);
        } else if (files.containsKey(path)) {
            byte[] bytes = files.get(path);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String query = exchange.getRequestURI().getRawQuery();
            send(exchange, 200, "{\"path\":" + JSONObject.quote(path) + ",\"query\":" + JSONObject.quote(query == null ? "" : query)
                    + ",\"body\":" + JSONObject.quote(new String(body, StandardCharsets.UTF_8)) + "}");
        } else {
            send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

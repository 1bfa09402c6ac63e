/*
 * Exercises HttpClient against real local sockets: a closed port, and a JDK HttpServer that
 * answers according to the path. The run helpers set the URL, execute on the test thread and
 * return the HttpResult, so each test reads the outcome directly. The checks cover connection
 * failure, an error status, a body that cannot be parsed as the requested type, query encoding and
 * a client cancelled before it runs.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.converter.ResultType;
import app.http.HttpRequest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private static HttpResult run(String url) {
        return run(new HttpRequest(), url);
    }

    /**
     * execute() runs on the test thread, so getResponse() is ready as soon as it returns.
     */
    private static HttpResult run(HttpRequest params, String url) {
        params.setUrl(url);
        HttpClient client = new HttpClient();
        client.setParams(params);
        client.execute();
        return client.getResponse();
    }

    @Test
    public void failuresGiveAFailedResultWithTheirMessage() throws Exception {
        int port;
        // Binds an ephemeral port and closes it at once, leaving a port with almost surely no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpResult down = run("http://127.0.0.1:" + port + "/x");
        assertFalse(down.isSuccess());
        // The message carries the exception's class name, here ConnectException.
        assertEquals("ConnectException", down.getMessage());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path other than /ok gets a 500; both send the five-byte body "error".
            exchange.sendResponseHeaders("/ok".equals(exchange.getRequestURI().getPath()) ? 200 : 500, 5);
            exchange.getResponseBody().write("error".getBytes());
            exchange.close();
        });
        server.start();
        try {
            HttpResult error = run("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
            assertFalse(error.isSuccess());
            // A non-2xx status gives no data and no message, even though the server sent a body.
            assertNull(error.getData());
            assertNull(error.getMessage());

            // a 200 whose body is not the JSON asked for
            HttpResult unread = run(new HttpRequest() {
                {
                    // An instance initializer in this anonymous subclass sets the request's
                    // resultType, asking for the body to be read as a JSONObject.
                    resultType = new ResultType();
                    resultType.setType(JSONObject.class);
                }
            }, "http://127.0.0.1:" + server.getAddress().getPort() + "/ok");
            assertNull(unread.getData());
            // The body "error" is not JSON, so parsing fails: data stays null and the message
            // names JSONException.
            assertEquals("JSONException", unread.getMessage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aGetCarriesItsQueryParametersAndACancelledClientSendsNothing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the raw query back; String.valueOf turns a missing query into the text
            // "null".
            byte[] query = String.valueOf(exchange.getRequestURI().getRawQuery()).getBytes();
            exchange.sendResponseHeaders(200, query.length);
            exchange.getResponseBody().write(query);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/search";
            HttpRequest params = new HttpRequest() {
                {
                    queryParams = new HashMap<>(Map.of("q", new BasicNameValuePair("q", "vitamin c")));
                }
            };
            // The space in the value must arrive percent-encoded as %20, not as +.
            assertEquals("q=vitamin%20c", run(params, url).getData());

            HttpClient client = new HttpClient();
            client.setParams(params);
            // Cancelled before execute, so the response is a failed result with no data.
            client.cancel();
            assertTrue(client.isCancelled());
            client.execute();
            assertFalse(client.getResponse().isSuccess());
            assertNull(client.getResponse().getData());
        } finally {
            server.stop(0);
        }
    }
}

package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.http.HttpResponse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private static HttpResult run(String url) {
        HttpResponse params = new HttpResponse();
        params.setUrl(url);
        HttpClient client = new HttpClient();
        client.setParams(params);
        client.execute();
        return client.getResponse();
    }

    @Test
    public void failuresGiveAFailedResultWithTheirMessage() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HttpResult down = run("http://127.0.0.1:" + port + "/x");
        assertFalse(down.isSuccess());
        assertEquals("ConnectException", down.getMessage());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, 5);
            exchange.getResponseBody().write("error".getBytes());
            exchange.close();
        });
        server.start();
        try {
            HttpResult error = run("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
            assertFalse(error.isSuccess());
            assertNull(error.getData());
            assertNull(error.getMessage());
        } finally {
            server.stop(0);
        }
    }
}

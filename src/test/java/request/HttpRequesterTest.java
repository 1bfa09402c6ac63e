package request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.client.HttpResult;
import app.http.HttpResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import network.task.TaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    private HttpServer server;
    private final AtomicReference<String> received = new AtomicReference<>();
    private final AtomicReference<HttpResponse> request = new AtomicReference<>();
    private final AtomicReference<Object> result = new AtomicReference<>();
    private HttpRequester requester;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] answer = ("answer:" + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        requester = new HttpRequester(RuntimeEnvironment.getApplication());
        requester.setListener(new TaskListener() {
            @Override
            public void onResult(HttpResponse response, Object value) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                request.set(response);
                result.set(value);
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onProgress(HttpResponse response, int progress) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (request.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", request.get() != null);
    }

    @Test
    public void requestGetsTheBodyToTheListenerWithIdNameAndUrl() throws Exception {
        requester.request("ID_REQUEST_APPLICATION_OPERATION_DATA", url("/app/mobileApi/applicationOperationData"));
        awaitResult();

        assertEquals("ID_REQUEST_APPLICATION_OPERATION_DATA", request.get().getTag());
        assertEquals("GET", request.get().getName());
        assertEquals(url("/app/mobileApi/applicationOperationData"), request.get().getUrl());
        assertTrue(((HttpResult) result.get()).isSuccess());
        assertEquals("answer:", ((HttpResult) result.get()).getData());
        assertEquals("GET null ", received.get());
    }

    @Test
    public void postSendsTheJsonKeysAsAFormAndGetsTheAnswer() throws Exception {
        requester.post("ID_POST", url("/post"), "{\"a\":\"1 &2\",\"b\":\"가\"}");
        awaitResult();

        assertEquals("ID_POST", request.get().getTag());
        String sent = received.get();
        assertTrue(sent, sent.startsWith("POST application/x-www-form-urlencoded; charset=UTF-8 "));
        String form = sent.substring(sent.lastIndexOf(' ') + 1);
        assertEquals(new HashSet<>(Arrays.asList("a=1+%262", "b=%EA%B0%80")), new HashSet<>(Arrays.asList(form.split("&"))));
        assertEquals("answer:" + form, ((HttpResult) result.get()).getData());
    }

    @Test
    public void anUnreachableServerStillReachesTheListenerWithoutAResult() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        requester.request("ID_DOWN", "http://127.0.0.1:" + port + "/x");
        awaitResult();

        assertEquals("ID_DOWN", request.get().getTag());
        assertNull(result.get());
    }
}

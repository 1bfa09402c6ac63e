/*
 * Sends a request through HttpRequester to a local port with no listener. The failure must still
 * reach the TaskListener on the main looper, carrying the request's tag and a null result.
 */
package request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.http.HttpRequest;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import network.task.TaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    /**
     * Set by the listener; a non-null request means onResult has run.
     */
    private final AtomicReference<HttpRequest> request = new AtomicReference<>();
    private final AtomicReference<Object> result = new AtomicReference<>();
    private HttpRequester requester;

    @Before
    public void setUp() {
        requester = new HttpRequester(RuntimeEnvironment.getApplication());
        requester.setListener(new TaskListener() {
            @Override
            public void onResult(HttpRequest sent, Object value) {
                // Fails if the callback runs on any looper other than the main one.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                request.set(sent);
                result.set(value);
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onProgress(HttpRequest sent, int progress) {
            }
        });
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so that a callback queued on it can
     * run.
     */
    private void awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (request.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no result", request.get() != null);
    }

    @Test
    public void anUnreachableServerStillReachesTheListenerWithoutAResult() throws Exception {
        int port;
        // Opening and then closing a server socket yields a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        requester.request("ID_DOWN", "http://127.0.0.1:" + port + "/x");
        awaitResult();

        assertEquals("ID_DOWN", request.get().getTag());
        assertNull(result.get());
    }
}

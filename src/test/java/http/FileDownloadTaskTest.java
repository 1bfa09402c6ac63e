package http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    private final byte[] apk = new byte[600000];
    private HttpServer server;
    private final CountDownLatch done = new CountDownLatch(1);
    private final AtomicReference<File> completed = new AtomicReference<>();
    private final AtomicReference<HttpException> error = new AtomicReference<>();
    private final AtomicLong progressCalls = new AtomicLong();
    private final AtomicLong lastProgress = new AtomicLong();

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/MobileApp.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void download(String path, File file) throws InterruptedException {
        FileDownloadTask task = new FileDownloadTask(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + path, file);
        task.setCompleteListener(f -> {
            completed.set(f);
            done.countDown();
        });
        task.setProgressListener((len, total) -> {
            progressCalls.incrementAndGet();
            lastProgress.set(len * 1000000 + total);
        });
        task.setErrorListener(e -> {
            error.set(e);
            done.countDown();
        });
        task.start2();
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadWritesTheServedBytesAndReportsProgress() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "MobileApp.apk");
        download("/MobileApp.apk", file);

        assertNull(error.get());
        assertEquals(file, completed.get());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(progressCalls.get() >= 2);
        assertEquals(600000L * 1000000 + 600000, lastProgress.get());
    }

    @Test
    public void aMissingFileIsReportedAsAnHttpError() throws Exception {
        download("/none.apk", new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.apk"));

        assertNull(completed.get());
        assertEquals("HTTP statusCode: 404", error.get().getMessage());
        assertEquals(404, error.get().statusCode);
    }
}

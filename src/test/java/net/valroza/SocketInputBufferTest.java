/*
 * Runs SocketInputBuffer over a real loopback connection opened before each test, with the
 * accepted peer writing or closing. isDataAvailable must throw SocketTimeoutException when nothing
 * arrives, restore the socket's own timeout and report end of stream. The test also checks how the
 * size argument sets what one fillBuffer reads.
 */
package net.valroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.params.BasicHttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketInputBufferTest {

    private ServerSocket server;
    private Socket client;
    private Socket peer;

    @Before
    public void connect() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        client = new Socket(server.getInetAddress(), server.getLocalPort());
        peer = server.accept();
    }

    @After
    public void close() throws IOException {
        client.close();
        peer.close();
        server.close();
    }

    @Test
    public void isDataAvailableWaitsForTheSocketAndSeesTheEndOfStream() throws Exception {
        final SocketInputBuffer buffer = new SocketInputBuffer(client, 0, new BasicHttpParams());
        client.setSoTimeout(7000);
        try {
            buffer.isDataAvailable(50);
            fail();
        } catch (SocketTimeoutException expected) {
        }
        // The 50 ms wait must not stay on the socket; the 7000 ms set earlier must remain.
        assertEquals(7000, client.getSoTimeout());

        peer.getOutputStream().write('x');
        assertTrue(buffer.isDataAvailable(5000));
        assertFalse(buffer.isEof());
        assertEquals(7000, client.getSoTimeout());

        final Socket second = new Socket(server.getInetAddress(), server.getLocalPort());
        try {
            // Accepting and at once closing ends the stream from the peer side, so the second
            // buffer sees EOF instead of timing out.
            server.accept().close();
            final SocketInputBuffer ended = new SocketInputBuffer(second, 1024, new BasicHttpParams());
            assertFalse(ended.isDataAvailable(5000));
            assertTrue(ended.isEof());
        } finally {
            second.close();
        }
    }

    @Test
    public void bufferSizeHasA1024ByteFloorAndNegativeUsesTheReceiveBuffer() throws Exception {
        final OutputStream out = peer.getOutputStream();
        out.write(new byte[3072]);
        out.flush();
        final long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for all 3072 bytes, so each fill is bounded only by buffer size and what
        // is left.
        while (client.getInputStream().available() < 3072 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // 512 is raised to the 1024 floor, so the first fill takes 1024 of the 3072 bytes. The
        // second buffer, sized by the receive buffer for -1, can read at most the 2048 bytes left.
        assertEquals(1024, new SocketInputBuffer(client, 512, new BasicHttpParams()).fillBuffer());
        assertEquals(Math.min(client.getReceiveBufferSize(), 2048), new SocketInputBuffer(client, -1, new BasicHttpParams()).fillBuffer());
    }
}

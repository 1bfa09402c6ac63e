/*
 * Checks how Scheme treats its arguments: the name is lowercased and ports 0 and -1 resolve to the
 * default. A LayeredSocketFactory counts as layered and comes back from getSocketFactory as a
 * ContextLayeredSocketFactory that forwards to it. Context-aware and plain factories come back
 * unchanged.
 */
package net.dramero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.params.HttpParams;
import org.junit.Test;

public class SchemeTest {

    /**
     * Only hands back sockets; none is ever connected in this test.
     */
    static class Plain implements SchemeSocketFactory {
        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local, HttpParams params) {
            return sock;
        }

        @Override
        public boolean isSecure(Socket sock) {
            return false;
        }
    }

    /**
     * Records what it receives so the test can check the host and autoClose that the wrapper
     * forwards.
     */
    static class Layered extends Plain implements LayeredSocketFactory {
        String host;
        boolean autoClose;

        @Override
        public Socket createLayeredSocket(Socket sock, String host, int port, boolean autoClose) {
            this.host = host;
            this.autoClose = autoClose;
            return sock;
        }
    }

    static class ContextLayered extends Layered implements ContextLayeredSocketFactory {
        @Override
        public Socket createLayeredSocket(Socket sock, String host, int port, HttpParams params) {
            return sock;
        }
    }

    @Test
    public void schemeResolvesItsPortAndLayersThroughItsFactory() throws Exception {
        final Layered layered = new Layered();
        final Scheme https = new Scheme("HTTPS", 443, layered);
        assertEquals("https", https.getName());
        assertEquals(443, https.resolvePort(0));
        assertEquals(443, https.resolvePort(-1));
        assertEquals(8443, https.resolvePort(8443));
        assertTrue(https.isLayered());

        final Socket socket = new Socket();
        final ContextLayeredSocketFactory factory = (ContextLayeredSocketFactory) https.getSocketFactory();
        // Layered has no params overload, so the call must reach its four-argument
        // createLayeredSocket with the same socket, the host and autoClose true.
        assertSame(socket, factory.createLayeredSocket(socket, "shop.example", 443, null));
        assertEquals("shop.example", layered.host);
        assertTrue(layered.autoClose);

        final ContextLayered context = new ContextLayered();
        // This factory is already context-aware, so it is returned as the same object rather than
        // wrapped.
        assertSame(context, new Scheme("https", 443, context).getSocketFactory());

        final Plain plain = new Plain();
        final Scheme http = new Scheme("http", 80, plain);
        assertFalse(http.isLayered());
        assertSame(plain, http.getSocketFactory());
        assertEquals("http:80", http.toString());
    }
}

/*
 * Stand-in for Apache HttpClient's org.apache.http.impl.client.DefaultHttpClient under the package
 * name the project imports: the library's client with its https scheme replaced. On Android the
 * platform's older org.apache.http.conn.ssl.SSLSocketFactory is loaded in place of the library's,
 * and the library's client hands it https connections though it doesn't implement
 * SchemeSocketFactory (IncompatibleClassChangeError). Here https goes through SSL sockets from an
 * SSLContext (the default one unless given), and the library's DefaultHostnameVerifier checks the
 * server's certificate against the host name.
 */
package httpimpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.ssl.SSLContexts;

public class DefaultHttpClient extends org.apache.http.impl.client.DefaultHttpClient {

    private final SSLContext sslContext;

    public DefaultHttpClient() {
        this(SSLContexts.createDefault());
    }

    public DefaultHttpClient(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new TlsSocketFactory(sslContext)));
        return new BasicClientConnectionManager(registry);
    }

    /** Connects a plain socket, then layers TLS over it for the target host and checks the host. */
    private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {

        private final SSLContext context;
        private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

        TlsSocketFactory(SSLContext context) {
            this.context = context;
        }

        @Override
        public Socket createSocket(HttpParams params) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
                HttpParams params) throws IOException {
            Socket sock = socket != null ? socket : createSocket(params);
            if (local != null) {
                sock.bind(local);
            }
            try {
                sock.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException("Connect to " + remote + " timed out");
            }
            sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            String host = remote instanceof HttpInetSocketAddress
                    ? ((HttpInetSocketAddress) remote).getHttpHost().getHostName() : remote.getHostName();
            // Always wraps the connected socket in a new TLS socket, whereas the library's
            // SSLSocketFactory handshakes an SSLSocket it is given in place.
            return createLayeredSocket(sock, host, remote.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!hostnameVerifier.verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Certificate doesn't match host " + target);
            }
            return ssl;
        }

        @Override
        public boolean isSecure(Socket sock) {
            // Gives false for a non-SSL socket, unlike the library's SSLSocketFactory, which
            // throws for a null, non-SSL or closed socket.
            return sock instanceof SSLSocket;
        }
    }
}

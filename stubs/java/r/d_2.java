/*
 * Stand-in for Apache HttpClient's org.apache.http.conn.ssl.SSLConnectionSocketFactory under the
 * renamed form the project imports: the SSL context https connections use. The library's class
 * can't be loaded on Android (see x.r_2).
 */
package r;

import javax.net.ssl.SSLContext;

public class d_2 {

    public final SSLContext context;

    /**
     * Only keeps the context, whereas the library's factory uses it to create and connect TLS
     * sockets.
     */
    public d_2(SSLContext context) {
        this.context = context;
    }
}

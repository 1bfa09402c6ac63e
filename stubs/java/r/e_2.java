/*
 * Stand-in for Apache HttpClient's org.apache.http.ssl.SSLContextBuilder under the renamed form
 * the project imports (a = build): the platform's TLS context with its default trust.
 */
package r;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class e_2 {

    public SSLContext a() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        return context;
    }
}

/*
 * Stand-in for Apache HttpClient's org.apache.http.impl.client.HttpClientBuilder under the renamed
 * form the project imports: a() = create() gives the Builder (k = setDefaultRequestConfig,
 * l = setSSLSocketFactory, a = build). e() to j() have no meaning the code shows and just return
 * the builder. The library's own builder can't run on Android: every client it builds needs
 * SSLConnectionSocketFactory, which reads AllowAllHostnameVerifier.INSTANCE, and the platform's
 * older org.apache.http.conn.ssl classes, loaded before the library's, have no such field
 * (NoSuchFieldError). So this one builds httpimpl.DefaultHttpClient, the library's
 * DefaultHttpClient with an https scheme that works there, with the request config's connect and
 * socket timeouts and the SSL context handed to l().
 */
package x;

import httpimpl.DefaultHttpClient;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.params.HttpConnectionParams;

import r.d_2;

public class r_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        private RequestConfig config;
        private d_2 sslSocketFactory;

        public Builder e() { return this; }

        public Builder f() { return this; }

        public Builder g() { return this; }

        public Builder h() { return this; }

        public Builder i() { return this; }

        public Builder j() { return this; }

        public Builder k(RequestConfig config) {
            this.config = config;
            return this;
        }

        public Builder l(d_2 sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public CloseableHttpClient a() {
            DefaultHttpClient client = sslSocketFactory != null
                    ? new DefaultHttpClient(sslSocketFactory.context) : new DefaultHttpClient();
            // Only the connect and socket timeouts of the request config reach the client here,
            // and its other settings, such as proxy or redirect handling, are dropped, unlike
            // HttpClient's builder, which applies the whole config to every request.
            if (config != null) {
                HttpConnectionParams.setConnectionTimeout(client.getParams(), config.getConnectTimeout());
                HttpConnectionParams.setSoTimeout(client.getParams(), config.getSocketTimeout());
            }
            return client;
        }
    }
}

/*
 * Stand-in for Apache HttpClient's org.apache.http.impl.client.HttpClientBuilder under the renamed
 * form the project imports: a() = create() gives the Builder (k = setDefaultRequestConfig,
 * l = setSSLSocketFactory, a = build). e() to j() have no meaning the code shows and just return
 * the builder.
 */
package x;

import d.HttpClient;

import e.a_2;

import httpimpl.DefaultHttpClient;

import httpparams.HttpConnectionParams;

import r.d_2;

public class r_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        private a_2 config;
        private d_2 sslSocketFactory;

        public Builder e() { return this; }

        public Builder f() { return this; }

        public Builder g() { return this; }

        public Builder h() { return this; }

        public Builder i() { return this; }

        public Builder j() { return this; }

        public Builder k(a_2 config) {
            this.config = config;
            return this;
        }

        public Builder l(d_2 sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public HttpClient a() {
            DefaultHttpClient client = new DefaultHttpClient();
            if (config != null) {
                HttpConnectionParams.setConnectionTimeout(client.getParams(), config.connectTimeout);
                HttpConnectionParams.setSoTimeout(client.getParams(), config.socketTimeout);
            }
            if (sslSocketFactory != null) {
                client.getParams().setParameter(DefaultHttpClient.SSL_CONTEXT, sslSocketFactory.context);
            }
            return client;
        }
    }
}

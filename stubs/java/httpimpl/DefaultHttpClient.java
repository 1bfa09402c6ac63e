/*
 * Stand-in for Apache HttpClient's org.apache.http.impl.client.DefaultHttpClient (a
 * CloseableHttpClient) under the package name the project imports, in both the forms the project
 * calls. Requests go out through java.net.HttpURLConnection; the timeouts and SSL context come
 * from its params.
 */
package httpimpl;

import g.j_2;

import httpclient.ClientConnectionManager;
import httpclient.HttpClient;

import httpmethods.HttpRequest;

import httpparams.HttpConnectionParams;
import httpparams.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import x.g_2;

public class DefaultHttpClient extends g_2 implements HttpClient {

    /** Parameter holding the javax.net.ssl.SSLContext for https requests. */
    public static final String SSL_CONTEXT = "http.ssl.context";

    private final Map<String, Object> values = new HashMap<>();
    private final List<HttpRequest> sent = new ArrayList<>();

    private final HttpParams params = new HttpParams() {
        @Override
        public Object getParameter(String name) {
            return values.get(name);
        }

        @Override
        public boolean getBooleanParameter(String name, boolean defaultValue) {
            Object value = values.get(name);
            return value instanceof Boolean ? (Boolean) value : defaultValue;
        }

        @Override
        public void setParameter(String name, Object value) {
            values.put(name, value);
        }
    };

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public UrlConnectionResponse execute(HttpRequest request) throws IOException {
        synchronized (sent) {
            sent.add(request);
        }
        return request.send(HttpConnectionParams.getConnectionTimeout(params),
                HttpConnectionParams.getSoTimeout(params), (SSLContext) params.getParameter(SSL_CONTEXT));
    }

    @Override
    public UrlConnectionResponse b(j_2 request) throws IOException {
        return execute(request);
    }

    /** Shutting the manager down drops the connections of every request this client sent. */
    @Override
    public ClientConnectionManager getConnectionManager() {
        return () -> {
            synchronized (sent) {
                for (HttpRequest request : sent) {
                    request.abort();
                }
                sent.clear();
            }
        };
    }

    @Override
    public ClientConnectionManager e() {
        return getConnectionManager();
    }

    @Override
    public void close() {
        getConnectionManager().shutdown();
    }
}

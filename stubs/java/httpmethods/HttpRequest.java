/*
 * Stand-in for Apache HttpClient's org.apache.http.client.methods.HttpRequestBase under the package
 * name the project imports. It sends itself through java.net.HttpURLConnection.
 */
package httpmethods;

import httpcore.HttpEntity;

import httpimpl.UrlConnectionResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class HttpRequest {

    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    protected HttpEntity entity;
    private volatile HttpURLConnection connection;

    protected HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void abort() {
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    /** Sends the request; timeouts in milliseconds (0 waits for ever), ssl may be null. */
    public UrlConnectionResponse send(int connectTimeout, int socketTimeout, SSLContext ssl) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        if (ssl != null && c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
        }
        c.setConnectTimeout(connectTimeout);
        c.setReadTimeout(socketTimeout);
        c.setRequestMethod(method);
        if (entity != null && entity.getContentType() != null) {
            c.setRequestProperty("Content-Type", entity.getContentType());
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        if (entity != null) {
            c.setDoOutput(true);
            try (InputStream in = entity.getContent(); OutputStream out = c.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return new UrlConnectionResponse(c);
    }
}

/*
 * Stand-in for Apache HttpClient's response (org.apache.http.HttpResponse and
 * CloseableHttpResponse) under both forms the project imports, read from a
 * java.net.HttpURLConnection.
 */
package httpimpl;

import a.e_2;

import g.c_2;

import httpcore.HttpEntity;
import e0.l_2;
import httpcore.HttpHeader;
import httpcore.HttpResponse;
import httpcore.StatusLine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlConnectionResponse implements HttpResponse, c_2 {

    private final HttpURLConnection connection;
    private final int statusCode;
    private InputStream content;

    private final HttpEntity entity = new HttpEntity() {
        @Override
        public synchronized InputStream getContent() throws IOException {
            if (content == null) {
                // HttpURLConnection hands the body of an error status out as the error stream.
                content = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (content == null) {
                    content = new ByteArrayInputStream(new byte[0]);
                }
            }
            return content;
        }
    };

    public UrlConnectionResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        this.statusCode = connection.getResponseCode();
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

    @Override
    public StatusLine getStatusLine() {
        return () -> statusCode;
    }

    @Override
    public a.StatusLine h() {
        return () -> statusCode;
    }

    @Override
    public HttpHeader[] getHeaders(String name) {
        return headers(name);
    }

    @Override
    public e_2[] getAllHeaders() {
        return headers(null);
    }

    /** Headers named name, ignoring case, or all of them for null. */
    private l_2[] headers(String name) {
        List<l_2> found = new ArrayList<>();
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null && (name == null || name.equalsIgnoreCase(field.getKey()))) {
                for (String value : field.getValue()) {
                    found.add(new l_2(field.getKey(), value));
                }
            }
        }
        return found.toArray(new l_2[0]);
    }

    @Override
    public void close() throws IOException {
        if (content != null) {
            content.close();
        }
        connection.disconnect();
    }
}

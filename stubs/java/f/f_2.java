/*
 * Stand-in for Apache HttpClient's org.apache.http.client.entity.UrlEncodedFormEntity under the
 * renamed form the project imports: the pairs as an application/x-www-form-urlencoded body.
 */
package f;

import a.y_2;

import httpcore.HttpEntity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

public class f_2 implements HttpEntity {

    private final byte[] content;
    private final String contentType;

    public f_2(List<? extends y_2> pairs, Charset charset) {
        StringBuilder form = new StringBuilder();
        try {
            for (y_2 pair : pairs) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), charset.name()));
                if (pair.getValue() != null) {
                    form.append('=').append(URLEncoder.encode(pair.getValue(), charset.name()));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        content = form.toString().getBytes(charset);
        contentType = "application/x-www-form-urlencoded; charset=" + charset.name();
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}

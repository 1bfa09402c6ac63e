/*
 * Buffers the whole entity in memory, then picks the result form by comparing the requested Class
 * by identity: byte[] gets the raw bytes, and every other type first decodes the bytes to text.
 * JSON syntax errors from org.json and an unknown charset name both propagate out of convert as
 * exceptions.
 */
package app.converter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the whole body as byte[], or as text in the Content-Type's charset (UTF-8 if none) for
 * String, JSONObject and JSONArray. A response without a body gives null.
 */
public class DefaultResponseConverter implements ResponseConverter {

    @Override
    public Object convert(Class type, HttpResponse response) throws Exception {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = entity.getContent();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream and, with a non-empty buffer, never 0, so the
        // loop ends only at the end of the body.
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        if (type == byte[].class) {
            return body.toByteArray();
        }
        String text = new String(body.toByteArray(), charsetOf(response));
        if (type == JSONObject.class) {
            return new JSONObject(text);
        }
        if (type == JSONArray.class) {
            return new JSONArray(text);
        }
        if (type == String.class || type == Object.class) {
            return text;
        }
        // Reached only after the body has been read, so an unsupported type still consumes the
        // entity.
        throw new IllegalArgumentException("Unsupported result type " + type);
    }

    private static Charset charsetOf(HttpResponse response) {
        Header[] headers = response.getAllHeaders();
        for (int i = 0; headers != null && i < headers.length; i++) {
            String value = headers[i].getValue();
            int at = value == null ? -1 : value.toLowerCase().indexOf("charset=");
            if ("Content-Type".equalsIgnoreCase(headers[i].getName()) && at >= 0) {
                // Example: for text/html; charset="ISO-8859-1"; q=1, the text after charset= is
                // cut at the first ';', trimmed and stripped of quotes, giving ISO-8859-1.
                return Charset.forName(value.substring(at + 8).split(";")[0].trim().replace("\"", ""));
            }
        }
        return Charset.forName("UTF-8");
    }
}

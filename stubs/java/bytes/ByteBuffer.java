/*
 * Stand-in for Apache HttpCore's org.apache.http.util.ByteArrayBuffer under the package name the
 * project imports: a growing byte buffer.
 */
package bytes;

import java.io.ByteArrayOutputStream;

public class ByteBuffer {

    private final ByteArrayOutputStream bytes;

    public ByteBuffer(int capacity) {
        bytes = new ByteArrayOutputStream(capacity);
    }

    public void append(byte[] b, int off, int len) {
        bytes.write(b, off, len);
    }
}

/*
 * Stand-in for Apache HttpCore's org.apache.http.util.EntityUtils under the renamed form the
 * project imports (a = consume): reads what is left of the body and closes its stream.
 */
package i0;

import httpcore.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

public final class f_2 {

    public static void a(HttpEntity entity) throws IOException {
        if (entity == null) {
            return;
        }
        try (InputStream in = entity.getContent()) {
            byte[] buffer = new byte[8192];
            while (in != null && in.read(buffer) >= 0) {
                // drained
            }
        }
    }
}

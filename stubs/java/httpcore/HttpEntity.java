/*
 * Stand-in for Apache HttpCore's org.apache.http.HttpEntity under the package name the project
 * imports: the body's stream, and the content type a sender puts on the request.
 */
package httpcore;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity {

    InputStream getContent() throws IOException;

    default String getContentType() {
        return null;
    }
}

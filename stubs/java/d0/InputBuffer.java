/*
 * Stand-in for Apache HttpCore's org.apache.http.io.SessionInputBuffer.isDataAvailable and
 * EofSensor.isEof under the name the project imports.
 */
package d0;

import java.io.IOException;

public interface InputBuffer {

    boolean awaitData(int timeout) throws IOException;

    boolean isEndOfStream();
}

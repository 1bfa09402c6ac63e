/*
 * Wraps a socket's output stream as an HttpCore session output buffer. A negative size takes the
 * socket's send buffer size, and any size under 1024 is raised to 1024 before init binds the
 * stream.
 */
package net.valroza;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.impl.io.AbstractSessionOutputBuffer;
import org.apache.http.params.HttpParams;
import org.apache.http.util.Args;

public class SocketOutputBuffer extends AbstractSessionOutputBuffer {

    public SocketOutputBuffer(
            final Socket socket,
            int buffersize,
            final HttpParams params) throws IOException
    {
        super();
        Args.notNull(socket, "Socket");

        if (buffersize < 0) {
            buffersize = socket.getSendBufferSize();
        }
        if (buffersize < 1024) {
            buffersize = 1024;
        }
        init(socket.getOutputStream(), buffersize, params);
    }

}

/*
 * Sizes the buffer from the socket when asked, records end of stream after each fill, and lets
 * callers poll for data under a temporary read timeout.
 */
package net.valroza;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.io.EofSensor;
import org.apache.http.params.HttpParams;
import org.apache.http.util.Args;

/**
 * {@link org.apache.http.io.SessionInputBuffer} implementation that obtains input from an
 * instance of {@link Socket}.
 */
public class SocketInputBuffer extends AbstractSessionInputBuffer implements EofSensor
{

    private final Socket socket;
    private boolean endOfStream;

    public SocketInputBuffer(
        final Socket socket,
        int buffersize,
        final HttpParams params) throws IOException 
    {
        super();
        Args.notNull(socket, "Socket");
        this.socket = socket;
        this.endOfStream = false;

        // A negative size takes the socket's receive buffer size, and any size under 1024 from
        // either source is raised to 1024: -1 with a 512-byte socket buffer gives 1024.
        if (buffersize < 0) {
            buffersize = socket.getReceiveBufferSize();
        }
        if (buffersize < 1024) {
            buffersize = 1024;
        }
        init(socket.getInputStream(), buffersize, params);
    }

    @Override
    public boolean isEof() {
        return this.endOfStream;
    }

    @Override
	public boolean isDataAvailable(final int timeout) throws IOException {
        boolean dataAvail = hasBufferedData();
        if (!dataAvail) {
            // The probe timeout applies only during this fill; finally restores the old one even
            // when SocketTimeoutException propagates.
            int oldtimeout = this.socket.getSoTimeout();
            try {
                this.socket.setSoTimeout(timeout);
                fillBuffer();
                dataAvail = hasBufferedData();
            } finally {
                this.socket.setSoTimeout(oldtimeout);
            }
        }
        return dataAvail;
    }

    @Override
    protected int fillBuffer() throws IOException {
        final int i = super.fillBuffer();
        // A result of -1 marks end of stream for isEof, and any later successful fill clears it.
        this.endOfStream = i == -1;
        return i;
    }
}

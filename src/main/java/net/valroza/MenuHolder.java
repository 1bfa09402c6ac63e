package net.valroza;

import java.io.IOException;
import java.io.InputStream;

import f0.HttpParams;

/**
 * Buffered session input: fills a byte buffer from a stream and tells whether it holds data.
 */
public abstract class MenuHolder {

    private InputStream instream;
    private byte[] buffer;
    private int bufferLen;

    public MenuHolder() {
        super();
    }

    protected void init(final InputStream instream, final int buffersize, final HttpParams params) {
        this.instream = instream;
        this.buffer = new byte[buffersize];
        this.bufferLen = 0;
    }

    /**
     * Reads into the free part of the buffer; returns the bytes read, or -1 at end of stream.
     */
    protected int fillBuffer() throws IOException {
        final int n = this.instream.read(this.buffer, this.bufferLen, this.buffer.length - this.bufferLen);
        if (n > 0) {
            this.bufferLen += n;
        }
        return n;
    }

    protected boolean hasBufferedData() {
        return this.bufferLen > 0;
    }
}

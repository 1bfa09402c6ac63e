package net.valroza;

import java.io.OutputStream;

import f0.HttpParams;

/**
 * Buffered session output: holds the stream and a byte buffer of the given size.
 */
public abstract class AbstractOutputBuffer {

    private OutputStream outstream;
    private byte[] buffer;

    public AbstractOutputBuffer() {
        super();
    }

    protected void init(final OutputStream outstream, final int buffersize, final HttpParams params) {
        this.outstream = outstream;
        this.buffer = new byte[buffersize];
    }
}

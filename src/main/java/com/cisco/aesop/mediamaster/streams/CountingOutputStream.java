package com.cisco.aesop.mediamaster.streams;

import java.io.OutputStream;

/**
 * An output stream that also reports the bytes written and the space left; available() returns
 * NOT_SPECIFIED (-1) when there is no cap.
 */
public abstract class CountingOutputStream extends OutputStream {

    /**
     * Value meaning that no capacity is specified.
     */
    public static final long NOT_SPECIFIED = -1;

    /**
     * Returns the number of bytes written.
     * @return number of bytes written.
     */
    abstract public long size();

    /**
     * Returns the number of bytes that can still be written.
     * @return number of bytes that can still be written, or -1 if there is no cap on space.
     */
    abstract public long available();
}

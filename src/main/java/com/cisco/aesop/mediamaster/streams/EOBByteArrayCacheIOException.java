package com.cisco.aesop.mediamaster.streams;

import java.io.IOException;

/**
 * Class <code>EOBByteArrayCacheIOException</code> thrown when no space available in the
 * backing store of a ByteArrayCache or ByteArrayCache has reached capacity limit.
 */
public class EOBByteArrayCacheIOException extends IOException {

    // class variables
    private static final String DEFAULT_MESSAGE = "ByteArrayCache at End Of Buffer";

    //
    // CONSTRUCTORS
    //

    /**
     * Constructor <code>EOBByteArrayCacheIOException</code> with a default exception message.
     */
    public EOBByteArrayCacheIOException() {
        // ByteArrayCacheOutputStream throws this when a cache write returns 0 because the enforced
        // capacity is reached.
        super(DEFAULT_MESSAGE);
    }

    /**
     * Constructor <code>EOBByteArrayCacheIOException</code> with a custom exception message.
     */
    public EOBByteArrayCacheIOException( String message ) {
        // Being an IOException lets write() callers handle a full cache like any other output
        // failure.
        super(message);
    }

    
}

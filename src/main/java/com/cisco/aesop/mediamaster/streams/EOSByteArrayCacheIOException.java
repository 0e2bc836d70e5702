package com.cisco.aesop.mediamaster.streams;

import java.io.IOException;

/**
 Signals that a byte array cache has reached the end of its stream.
 */
public class EOSByteArrayCacheIOException extends IOException {
	/**
	 * Used when no message is given. Catching this type rather than IOException tells end of
	 * stream apart from other I/O failures.
	 */
	private static final String DEFAULT_MESSAGE = "ByteArrayCache at End Of Stream";

	/**
	 Constructs an instance of {@link EOSByteArrayCacheIOException} using the default message value.
	 */
	public EOSByteArrayCacheIOException() {
		super(DEFAULT_MESSAGE);
	}

	/**
	 Constructs an instance of {@link EOSByteArrayCacheIOException} using the specified message value.
	 @param message The exception message value.
	 */
	public EOSByteArrayCacheIOException(String message) {
		super(message);
	}
}

package com.cisco.aesop.cli.linux;

/**
 * A curl transfer that failed; the message is curl's.
 */
public class CurlException extends Exception {
    public CurlException(String msg) {
        super(msg);
    }
}

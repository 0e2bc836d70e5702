package com.cisco.aesop.aesoputil;

/**
 * A host name or IP address that is not well formed or does not resolve.
 */
public class MalformedHostNameException extends Exception {
    public MalformedHostNameException(String msg) {
        super(msg);
    }
}

package com.cisco.aesop.usermanagement2.exception;

/**
 * Base of every user-management error.
 */
public class UMBaseException extends RuntimeException {
    public UMBaseException(String msg) {
        super(msg);
    }
}

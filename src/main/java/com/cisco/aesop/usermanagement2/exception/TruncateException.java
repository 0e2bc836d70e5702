package com.cisco.aesop.usermanagement2.exception;

/**
 * A value was longer than its attribute allows; the shortened value was stored.
 */
public class TruncateException extends UMBaseException {
    public TruncateException(String msg) {
        super(msg);
    }
}

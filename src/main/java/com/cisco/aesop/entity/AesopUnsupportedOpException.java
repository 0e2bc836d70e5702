package com.cisco.aesop.entity;

/**
 * Response when a method is called that is invalid for the entity.
 */
public class AesopUnsupportedOpException extends Exception {
    /**
     * The meaning of the code is set by the thrower. The one-argument constructor leaves
     * getMessage() null.
     */
    private int errcode;

    public AesopUnsupportedOpException(int errcode) {
        this.errcode = errcode;
    }

    public AesopUnsupportedOpException(int errcode, String message) {
        super(message);
        this.errcode = errcode;
    }

    public int getErrorCode() {
        return (errcode);
    }
}

package com.cisco.aesop.entity;

/**
 *Response when a method is called with an incorrect syntax.
 */
public class BadSyntaxException extends Exception {
    /**
     * Usually one of the codes below, but any int is accepted unchecked.
     */
    private int errcode;

    /**
     * predefined error codes 
     */

    public static final int INVALID_SYNTAX = 1;
    public static final int MAX_LENGTH_EXCEEDED = 2;
    public static final int TOO_MANY_TOKENS = 3;
    public static final int MALFORMED_EXPRESSION = 4;
    public static final int INVALID_CHARACTER = 5;

    /**
     * @param errcode error code for this exception.
     */

    public BadSyntaxException(int errcode) {
        this.errcode = errcode;
    }

    /**
     * @param errcode error code for this exception.
     * @param message additional information about the exception.
     */

    public BadSyntaxException(int errcode, String message) {
        super(message);
        this.errcode = errcode;
    }

    /**
     * returns the error code.
     */

    public int getErrorCode() {
        return (errcode);
    }
}

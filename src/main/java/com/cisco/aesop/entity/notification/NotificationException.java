package com.cisco.aesop.entity.notification;

/**
 * This is the exception used to report problems with the messaging
 * system.
 *
 */

public class NotificationException
        extends Exception {
    /**
     * Error codes carried by getErrCode(). Callers compare against these constants, so existing
     * values must not be renumbered.
     */
    public final static int INTERNAL_ERROR = 1;
    public final static int INVALID_DAY_OF_WEEK = 2;
    public final static int INVALID_DEVICE_TYPE = 3;
    public final static int PROFILE_NOT_FOUND = 4;
    public final static int MAX_PROFILE_LIMIT_REACHED = 5;
    public final static int ENTITY_NOT_FOUND = 6;
    public final static int PHONE_NUMBER_RESTRICTED = 7;
    public final static int ENTITY_NOT_NOTIFIABLE = 8;
    public final static int CANNOT_ENABLE_DEVICE = 9;
    /**
     * Provides no detail (just error code).
     *
     * @param errCode error code (type).
     */
    public NotificationException(int errCode) {
        // No description is passed, so getMessage() returns null for exceptions built this way.
        _errCode = errCode;
    }

    /**
     * Provides a detail description.
     *
     * @param errCode     error code (type).
     * @param description detailed description.
     */
    public NotificationException(int errCode, String description) {
        super(description);
        _errCode = errCode;
    }

    /**
     * The nested throwable is kept in its own field and is not passed to Exception as the cause,
     * so getCause() returns null; read it through getNestedException().
     */
    public NotificationException(int errCode,String description,Throwable e) {
        super(description);
        _errCode=errCode;
        _nestedException=e;
    }

    /**
     * Returns the nested exception.
     * @return nested exception.
     */
    public Throwable getNestedException() {
        return _nestedException;
    }

    /**
     * Provides detailed message with nested exception details.
     *
     * @return mesage string
     */
    @Override
    public String getMessage() {
        // The nested exception's toString() is appended after a newline and a tab, so one message
        // carries both failures.
        if (_nestedException == null) {
            return super.getMessage();
        } else {
            return super.getMessage() + "; nested exception is: \n\t" +
                    _nestedException.toString();
        }
    }

    /**
     * Returns the error code.
     *
     * @return error code.
     */
    public int getErrCode() {
        return _errCode;
    }

    /////////////////////////////////////////////////////////////////////////
    // Class and Instance Data
    private int _errCode = -1;
    private Throwable _nestedException = null;


}

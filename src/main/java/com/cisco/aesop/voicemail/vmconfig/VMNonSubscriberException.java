/*
 * Reports failures from the non-subscriber restriction table settings as a code with an optional
 * details string. Messages come from the table indexed by the code, unless the three-argument
 * constructor supplies one, as VMNonSubscriber does for sysdb errors, keeping that error's
 * toString as details.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class VMNonSubscriberException extends Exception
{
    /**
     * Unknown exception
     */
    public static final int UNKNOWN_ERROR = 0;

    /**
     * SysDB failure.
     */
    public static final int SYSDB_EXCEPTION = 1;

    /**
     * Invalid dial string.
     */
    public static final int DIAL_STRING_INVALID = 2;

    /**
     * Invalid restriction table format.
     */
    public static final int RESTRICTION_TABLE_NAME_INVALID = 3;


    // non-subscriber exception code plus 1
    public static final int NON_SUBSCRIBER_MAX_ERR_CODE = 
        RESTRICTION_TABLE_NAME_INVALID + 1;

    // Error string table
    private static final String[] ERROR_STRING_TABLE =
        {
            "Unknown non-subscriber error",
            "Sysdb access error",
            "Dial string is invalid",
            "Restriction table name is invalid"
        };

    /**
     * Any code at or above NON_SUBSCRIBER_MAX_ERR_CODE leaves this at UNKNOWN_ERROR, so code 7 is
     * reported as 0.
     */
    private int errorCode = UNKNOWN_ERROR;
    private String details = "";

    public VMNonSubscriberException(int errorCode) 
    {
        super((errorCode < NON_SUBSCRIBER_MAX_ERR_CODE ?
            ERROR_STRING_TABLE[errorCode] :
            ERROR_STRING_TABLE[UNKNOWN_ERROR]) );
        if (errorCode < NON_SUBSCRIBER_MAX_ERR_CODE) {
            this.errorCode = errorCode;
        }
    }

    public VMNonSubscriberException(int errorCode, String details) 
    {
        // Reuses the one-argument constructor for the message and code; a null details leaves the
        // empty default.
        this(errorCode);
        if (details != null) {
            this.details = details;
        }
    }

    public VMNonSubscriberException(String message, int errorCode, String details) 
    {
        super(message);
        if (errorCode < NON_SUBSCRIBER_MAX_ERR_CODE) {
            this.errorCode = errorCode;
        }
        if (details != null) {
            this.details = details;
        }
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getDetails()
    {
        return details;
    }
}

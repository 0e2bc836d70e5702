/*
 * Carries a failure from the live-reply settings code as a numeric code plus an optional details
 * string, next to the usual message. The one- and two-argument constructors take the message from
 * a fixed table indexed by the code, while the three-argument one takes the caller's message,
 * which VMLiveReply uses to pass on sysdb error text with the sysdb exception's toString as
 * details. A code at or above LIVE_REPLY_MAX_ERR_CODE is not stored, so getErrorCode then reports
 * UNKNOWN_ERROR.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class VMLiveReplyException extends Exception
{
    /**
     * Unknown exception
     */
    public static final int UNKNOWN_ERROR = 0;

    /**
     * Sysdb failure
     */
    public static final int SYSDB_EXCEPTION = 1;

    /**
     * Unknown Network Precedence
     */
    public static final int NETWORK_PRECEDENCE_INVLALID = 2;

    /**
     * Unknown Calling Number Rule
     */
    public static final int CALLING_NUMBER_RULE_INVALID = 3;

    /**
     * Dial string for live reply must be 15 digits or shorter
     */
    public static final int DIAL_STRING_OVERFLOW = 4;

    /**
     * Dial string for live reply must contain only digits 0123456789
     */
    public static final int DIAL_STRING_INVALID = 5;

    /**
     * Restriction table name is invalid
     */
    public static final int RESTRICTION_TABLE_NAME_INVALID = 6;

    // Last error code plus 1
    public static final int LIVE_REPLY_MAX_ERR_CODE = 
        RESTRICTION_TABLE_NAME_INVALID + 1;

    // Error string table
    private static final String[] ERROR_STRING_TABLE =
        {
            "Unknown live-reply error",
            "Sysdb error",
            "Unknown Network Precedence for live-reply",
            "Unknown Calling Number Rule for live-reply",
            "Dial string for live reply must be <= 15 digits",
            "Dial string contains invalid characters",
            "Restriction table name is invalid"
        };

    /**
     * Stays UNKNOWN_ERROR whenever a constructor gets a code that is too large.
     */
    private int errorCode = UNKNOWN_ERROR;
    /**
     * Starts empty rather than null and is only replaced by a non-null value, so getDetails never
     * returns null.
     */
    private String details = "";

    public VMLiveReplyException(int errorCode) 
    {
        // For example, code 9 selects the table's first text, "Unknown live-reply error", while
        // code 4 selects the dial string length text.
        super((errorCode < LIVE_REPLY_MAX_ERR_CODE ?
            ERROR_STRING_TABLE[errorCode] : ERROR_STRING_TABLE[UNKNOWN_ERROR]) );
        if (errorCode < LIVE_REPLY_MAX_ERR_CODE) {
            this.errorCode = errorCode;
        }
    }

    public VMLiveReplyException(int errorCode, String details) 
    {
        this(errorCode);
        if (details != null) {
            this.details = details;
        }
    }

    public VMLiveReplyException(String message, int errorCode, String details) 
    {
        super(message);
        if (errorCode < LIVE_REPLY_MAX_ERR_CODE) {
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

package com.cisco.aesop.voicemail;

/**
 * Exception thrown for error conditions during an outcall.
 */
public class VMOutcallException extends Exception {

    /** Exception for all other error conditions */
    public static final int  UNKNOWN_ERROR = 0;

    /** Exception to indicate user has no phone number to place a call to */
    public static final int  NO_NUMBER = 1;

    /** Exception to indicate user has invalid destination for making a call */
    public static final int  INVALID_DESTINATION = 2;

    /** Exception to indicate that the outcall feature is disabled */
    public static final int  FEATURE_DISABLED = 3;

    /** Exception to indicate that the outcall number is restricted */
    public static final int  NUMBER_RESTRICTED = 4;


    /** Maximum value for Outcall error code */
    public static final int OUTCALL_MAX_ERR_CODE = 5; 

    /** Error strings corresponding to error codes defined above */
    private static final String[] ERROR_STRING_TABLE = {
       "Unknown outcall error",
       "No number to place call",
       "Invalid call destination",
       "Outcall feature disabled",
       "Dial string is restricted"
    };

    private int errorCode = 0;
    /**
     * Defaults to "" so getDetails never returns null.
     */
    private String details = "";

    public VMOutcallException (int code)
    {
       // Codes of 5 or more get the unknown-error text and keep errorCode 0. A negative code
       // throws ArrayIndexOutOfBoundsException.
       super(code < OUTCALL_MAX_ERR_CODE ? ERROR_STRING_TABLE[code] : ERROR_STRING_TABLE[UNKNOWN_ERROR]);
       if (code < OUTCALL_MAX_ERR_CODE)
          errorCode = code;
    }

    public VMOutcallException (int code, String extraDetails) 
    {
       this (code);
       // A null detail leaves the empty default in place.
       if (extraDetails != null)
          details = extraDetails;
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

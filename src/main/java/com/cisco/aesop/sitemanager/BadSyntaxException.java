package com.cisco.aesop.sitemanager;

/**
 * This class defines Site's syntax exceptions.  
 */
public class BadSyntaxException extends Exception 
{
    /**
     * Holds one of the codes defined in AesopSiteHelper; the checks shown raise only
     * MAX_LENGTH_EXCEEDED.
     */
    private int errcode;
    /**
     * Constructor to create a Site's exception with 
     * appropriate error code.
     *
     * @param errcode   Error code
     */
    public BadSyntaxException(int errcode) {
        // No message is set, so getMessage() returns null for exceptions built this way.
        this.errcode = errcode;
    }

    /**
     * Constructor to create a Site's exception with 
     * appropriate error code and string.
     *
     * @param errcode   Error code
     * @param str       Error string
     */
    public BadSyntaxException(int errcode, String str) {
        super(str);
        this.errcode = errcode;
    }

    /** 
     * Get the Site's exception error code.  These
     * error codes can be found in the class
     * AesopSiteHelper.
     *
     * @return error code
     */
    public int getErrorCode()
    {
        return errcode;
    }
}

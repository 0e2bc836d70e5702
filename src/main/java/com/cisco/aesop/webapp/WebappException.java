package com.cisco.aesop.webapp;

/**
 *    Encapsulates an exception for the webapp module
 */
public class WebappException extends Exception {
    // Types of configuration errors
    public static final int INTERNAL_ERROR = 1;
    
    private int errCode = -1;   // Error code associated with the exception
    /**
     * Kept outside the standard cause chain. The cause is never passed to super, so getCause
     * returns null.
     */
    private Throwable nestedException = null;   // This instance may represent an alternate exception.
    
    
    /**
     * No message is given, so getMessage returns null.
     */
    public WebappException(int errCode) {
        this.errCode = errCode;
    }

    /**
     * Given the error code and message, create an instance of WebappException
     *
     * @param errCode An error code associated with the exception
     * @param msg An error message to display associated with the exception
     */
    public WebappException (int errCode, String msg) {
        // Leaves nestedException null, so getMessage returns just msg.
        super(msg);
        this.errCode = errCode;
    }
    
    /**
     * Given the error code, message, and alternate exception, create an instance of WebappException
     *
     * @param errCode An error code associated with the exception
     * @param msg An error message to display associated with the exception
     * @param nestedException An alternate exception
     */    
    public WebappException(int errCode, String msg, Throwable nestedException) {
        super(msg);
        this.errCode = errCode;
        this.nestedException = nestedException;
    }

    /**
     * Get the alternate exception (if any) that this exception represents
     *
     * @return Alternate exception represented by this WebappException or null
     */
    public Throwable getNestedException() {
        return this.nestedException;
    }
    
    /**
     * Gets the appropriate error code that defines the nature of this exception
     *
     * @return Error code associated with this exception
     */
    public int getErrCode() {
        return this.errCode;
    }
    
    /**
     * Gets the appropriate error message, along with the nested exception details that 
     * define the specific nature of this exception. If no nested exception exists,
     * this method will be equivalent to calling Exception#getMessage()  
     *
     * @return Appropriate error message, along with error diagnostics for this exception
     */
    @Override
    public String getMessage() {
        if (this.nestedException == null) {
            return super.getMessage();
        } else {
            // Example: "Deploy failed; nested exception is: \n\tjava.io.IOException: x".
            return super.getMessage()+"; nested exception is: \n\t"+this.nestedException.toString();
        }
    }

}

package com.cisco.aesop.sitemanager;

public class SiteException extends Exception {

    private int errcode;
    /**
     * Kept apart from Throwable's own cause, which these constructors never set.
     */
    private Throwable detail;
	
	/**
	 * Default exception constructor
	 * @param errcode
	 */	
	public SiteException(int errcode) {
	    super();
	    this.errcode = errcode;
	}

	/**
	 * Constructor that indicates error code and error message
	 * @param errcode
	 * @param message 
	 */
	public SiteException(int errcode, String message) {
	    super(message);
	    this.errcode = errcode;
	}
    /**
     * Constructor that indicates error code, message and detail (nested exception)
     * @param errcode
     * @param message
     * @param detail Throwable detail
     */
    public SiteException(int errcode, String message, Throwable detail) {
        super(message);
        this.errcode = errcode;
        this.detail = detail;
    }
    
    /**
     * Overrides super's method to print out the nested exception as well.
     */
    public String getMessage() {
        // With a detail the result is the message, then "; nested exception is:", a newline, a tab
        // and detail.toString().
        if ( detail == null ) {
            return super.getMessage();
        } else {
            return super.getMessage() + "; nested exception is: \n\t" + detail.toString();
        }
    }
	
	
	/**
	 * @return int
	 */
	public int getErrorCode() {
		return errcode;
	}

}

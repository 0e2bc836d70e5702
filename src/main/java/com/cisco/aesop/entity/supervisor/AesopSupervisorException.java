/*
 * Checked exception carrying one code from AesopSupervisorError and an optional nested Throwable,
 * which getMessage adds to the text.
 */
package com.cisco.aesop.entity.supervisor;

public class AesopSupervisorException extends Exception {
    /**
     * Not passed to super, so getCause does not report it; only getMessage shows it.
     */
    public Throwable detail;
    private int errcode;

    public AesopSupervisorException(int errcode) {
	super();
	this.errcode = errcode;
    }

    public AesopSupervisorException(int errcode, String message) {
	super(message);
	this.errcode = errcode;
    }

    public AesopSupervisorException(int errcode, String message, Throwable detail) {
	super(message);
	this.errcode = errcode;
	this.detail = detail;
    }

    /**
     * Example: message "lookup failed" with a detail gives "lookup failed; nested exception is: ",
     * then a newline, a tab and detail.toString().
     */
    public String getMessage() {
	if (detail == null)
	    return super.getMessage();
	else
	    return super.getMessage() + "; nested exception is: \n\t" + detail.toString();
    }

    public int getErrorCode() {
	return errcode;
    }

}

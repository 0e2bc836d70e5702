/*
 * Checked exception for callflow failures, optionally wrapping the database, configuration or
 * sysdb exception that caused it.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class CallerCallflowException extends Exception {
	public CallerCallflowException(String errorMsg, Exception ex) {
		super(errorMsg, ex);
	}
	
	public CallerCallflowException(String errorMsg) {
		super(errorMsg);
	}

}

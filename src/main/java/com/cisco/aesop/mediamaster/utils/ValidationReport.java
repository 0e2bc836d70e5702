/*
 * Holds the outcome of a validation as a message key, the parameters to fill into that message and
 * an error flag. isValid is the negation of isError.
 */
package com.cisco.aesop.mediamaster.utils;

import com.cisco.aesop.mediamaster.MMLog;

public class ValidationReport {
    public static final MMLog _log = MMLog.Factory.getInstance();
	
	Object[] parameters;
	String resourceKey;
	boolean error;
	
	public ValidationReport(String resourceKey, Object[] params, boolean error) {
		super ();
		
		// The array is kept by reference, not copied.
		this.parameters = params;
		this.resourceKey = resourceKey;
		this.error = error;
	}

	public Object[] getParametersArray() {
		return parameters;
	}
	public String getLocalizationKey() {
		return resourceKey;
	}
	public boolean isValid() {
		return !error;		
	}
	public boolean isError() {
		return error;		
	}
}

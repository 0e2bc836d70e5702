/*
 * Checked base exception for login failure, extended for expired or blank passwords and locked
 * accounts.
 */
package com.cisco.aesop.cue.aaa.intf;

public class LoginException extends Exception {

  public LoginException(String from) {
		super(from);
	}
	    
	public LoginException(javax.security.auth.login.LoginException from) {
		// Keeps the JAAS exception as the cause.
		this(from.getMessage(), from);
	}
	    
	protected LoginException(String message, Exception cause) {
		super(message, cause);
	}    
}

/*
 * Login failure for an expired password, and the base of PasswordBlankException.
 */
package com.cisco.aesop.cue.aaa.intf;

public class PasswordExpiredException extends LoginException {

	
	public PasswordExpiredException(String from) {
		super(from);
	}
	public PasswordExpiredException(com.cisco.aesop.aaa.jaas2pam.PasswordExpiredException from) {
        // Delegates to the public constructor that takes a message and cause, which subclasses
        // also use.
        this(from.getMessage(), from);
    }

	public PasswordExpiredException(String message, Exception cause) {
		super(message, cause);
	}   

}

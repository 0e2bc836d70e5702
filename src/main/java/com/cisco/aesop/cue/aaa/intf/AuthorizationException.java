/*
 * Checked exception for refused authorization, made from a message or by wrapping the jaas2pam
 * exception as its cause.
 */
package com.cisco.aesop.cue.aaa.intf;

public class AuthorizationException extends Exception {

	public AuthorizationException(String from) {
		super(from);
	}
	    
	public AuthorizationException(com.cisco.aesop.aaa.jaas2pam.AuthorizationException from) {
		super(from.getMessage(), from);
	}
	    
} // end class AuthorizationException

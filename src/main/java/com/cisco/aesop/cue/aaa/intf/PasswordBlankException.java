/*
 * Narrows PasswordExpiredException to a blank password, so handlers for expired passwords also
 * receive it.
 */
package com.cisco.aesop.cue.aaa.intf;

public class PasswordBlankException extends PasswordExpiredException {
   	public PasswordBlankException(String from) {
   		super(from);
	}
	    
	public PasswordBlankException(com.cisco.aesop.aaa.jaas2pam.PasswordBlankException from) {
		super(from.getMessage(), from);
	}
	    

}

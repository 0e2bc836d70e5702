/*
 * Describes one credential as a type string, a value and whether that value is secret; the
 * constants name the credential types.
 */
package com.cisco.aesop.cue.aaa.intf;

public interface CueCredentialIntf {
    public static final String USERID_CRED = "userid";
    public static final String EXTENSION_CRED = "extension";
    public static final String PASSWD_CRED = "password";
    public static final String PIN_CRED = "pin";
    public static final String CALLING_NUM_CRED = "calling-number";
    
	public String getType();
	public String getValue();
	public boolean isSecret();
	
}

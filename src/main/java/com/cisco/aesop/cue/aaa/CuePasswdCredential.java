/*
 * Builds a secret "password" credential, so its value is masked in debug output.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;

public class CuePasswdCredential extends CueCredential implements CueCredentialIntf {

    public CuePasswdCredential (String value) {
        super("password", value, true);
    }
}

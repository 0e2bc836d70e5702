/*
 * Builds a secret "pin" credential, so its value is masked in debug output.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;

public class CuePinCredential extends CueCredential implements CueCredentialIntf {

    public CuePinCredential (String value) {
        super("pin", value, true);
    }

}

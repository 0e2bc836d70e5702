/*
 * Builds a non-secret credential of type "calling-number" holding the caller's number as its
 * value.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;

public class CueCallingNumCredential extends CueCredential implements CueCredentialIntf {

    public CueCallingNumCredential (String value) {
        super("calling-number", value, false);
    }
}

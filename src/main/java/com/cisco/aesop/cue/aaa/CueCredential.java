/*
 * Holds an immutable type name, value and secrecy flag shared by all credential kinds.
 * toDebugString masks secret values, so a PIN shows as "pin credential = ********" while a user id
 * shows its value.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;

public abstract class CueCredential implements CueCredentialIntf {
    private String type;
    private String value;
    private boolean secret;

    public CueCredential (String type, String value, boolean secret) {
        this.type = type;
        this.value = value;
        this.secret = secret;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isSecret () {
        return this.secret;
    }

    public String toDebugString () {
        return this.type + " credential = " + (this.secret ? "********" : this.value);
    }

}

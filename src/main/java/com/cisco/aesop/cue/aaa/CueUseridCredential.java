/*
 * Builds a non-secret "userid" credential, the type that CueAaaCachedSession.setCredential
 * resolves through UserHelper. It can also carry a LocalUser that the caller sets.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;
import com.cisco.aesop.entity.user.LocalUser;

public class CueUseridCredential extends CueCredential implements CueCredentialIntf {

    private LocalUser localUser = null;

    public CueUseridCredential (String value) {
        super("userid", value, false);
    }

    public void associatedLocalUser (LocalUser user) {
        this.localUser = user;
    }

    public LocalUser getAssociatedLocalUser () {
        return this.localUser;
    }

}

/*
 * Builds a non-secret "extension" credential that can also carry a LocalUser set by the caller.
 * CueAaaCachedSession.setCredential does not read that user; it looks the user up from the value
 * itself.
 */
package com.cisco.aesop.cue.aaa;

import com.cisco.aesop.cue.aaa.intf.CueCredentialIntf;
import com.cisco.aesop.entity.user.LocalUser;

public class CueExtensionCredential extends CueCredential implements CueCredentialIntf {

    private LocalUser localUser = null;

    public CueExtensionCredential (String value) {
        super("extension", value, false);
    }

    public void associatedLocalUser (LocalUser user) {
        this.localUser = user;
    }

    public LocalUser getAssociatedLocalUser () {
        return this.localUser;
    }


}

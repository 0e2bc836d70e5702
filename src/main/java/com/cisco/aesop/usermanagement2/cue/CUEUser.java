/*
 * A base user that also keeps its attributes typed as CUEUserAttributes; all storage and behavior
 * come from User.
 */
package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;

public class CUEUser extends User {
    private CUEUserAttributes attr;

    protected CUEUser() {
        super();
    }

    public CUEUser(UserID id, CUEUserAttributes a, UserStorage s) {
        super(id, a, s);
        this.attr = a;
    }
}

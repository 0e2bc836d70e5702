package com.cisco.aesop.cli.security;

import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.users.User;

import java.util.List;

/**
 * The logged-in user of a CLI session and the operations the user may run, both from the user
 * store. A session with no user is the platform's own (bin/cli --verbose, which the REST API
 * runs after its own login).
 */
public class AaaSession {
    String user;

    public AaaSession(String user) {
        this.user = user;
    }

    /** The session of user when password is the user's, else null. */
    public static AaaSession login(String user, String password) {
        try {
            if (FndnUserFactory.getInstance().getUserManager().authenticateUsernameByPassword(user, password))
                return new AaaSession(user);
        } catch (Exception e) {
        }
        return null;
    }

    public String getLoggedUserName() {
        return user;
    }

    /** True when the user holds every operation of operlist. */
    public boolean authorize(List operlist) {
        if (user == null || operlist == null)
            return true;
        try {
            User u = FndnUserFactory.getInstance().getUserManager().lookupUser(user);
            for (int i = 0; i < operlist.size(); i++)
                if (!u.isAuthorized((String)operlist.get(i)))
                    return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

// Stands in for the JAAS-to-PAM sign-in library's login context: checks the password or PIN kept in the product's local user store (no PAM, no RADIUS), and counts the outcomes in sysdb /sw/security/stats.
package com.cisco.aesop.aaa.jaas2pam;

import com.cisco.aesop.aaa.acct.request.FndnAcctException;
import com.cisco.aesop.aaa.acct.request.FndnAcctRequest;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement2.exception.UMBaseException;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.operation.Operation;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.security.PasswordLockoutException;
import com.cisco.aesop.usermanagement2.users.User;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

public class FndnLoginContext {
    private static long sessions = System.currentTimeMillis();

    private String policy;
    private CallbackHandler handler;
    private String passwordLess = null;
    private String username = null;
    private User user = null;
    private String sessionId = null;
    private Subject subject = new Subject();

    /**
     * policy: "fndn_default" or "passwd_local_policy" check the password, "pin_local_policy" the
     * PIN.
     */
    public FndnLoginContext(String policy, CallbackHandler handler) throws LoginException {
        this.policy = policy;
        this.handler = handler;
    }

    /** a mode ("local") in which only the user's existence is checked */
    public void setPasswordLessAuth(String mode) {
        passwordLess = mode;
    }

    /**
     * Asks the handler for the name and secret and checks them. A blank or expired secret
     * leaves the user signed in but throws, so the caller can have it changed.
     */
    public void login() throws LoginException {
        NameCallback n = new NameCallback("Username: ");
        PasswordCallback p = new PasswordCallback("Password: ", false);
        try {
            handler.handle(passwordLess != null ? new Callback[] { n } : new Callback[] { n, p });
        } catch (Exception e) {
            throw new LoginException("Sign-in dialog failed: " + e.getMessage());
        }
        username = n.getName();
        synchronized (FndnLoginContext.class) {
            sessionId = Long.toHexString(++sessions);
        }
        user = null;
        String secret = p.getPassword() == null ? "" : new String(p.getPassword());
        User u = null;
        boolean pin = policy.startsWith("pin");
        String stats = pin ? "pinAuth" : "passwordAuth";
        try {
            u = FndnUserFactory.getInstance().getUserManager().lookupUser(username);
            if (passwordLess == null
                && !u.authenticate(pin ? User.PIN : User.PASSWORD, secret)) {
                count(stats, pin ? "invalidPin" : "invalidPassword");
                throw new LoginException("Authentication failed");
            }
            count(stats, "successfulAuth");
            signedIn(u);
        } catch (com.cisco.aesop.usermanagement2.security.PasswordBlankException e) {
            signedIn(u);
            throw new PasswordBlankException(e.getMessage());
        } catch (com.cisco.aesop.usermanagement2.security.PasswordExpiredException e) {
            signedIn(u);
            throw new PasswordExpiredException(e.getMessage());
        } catch (PasswordLockoutException e) {
            throw new AccountLockedException(e.getMessage(), e.lockedUntil());
        } catch (UMBaseException e) {
            count(stats, u == null ? "invalidUid" : pin ? "invalidPin" : "invalidPassword");
            throw new LoginException("Authentication failed");
        }
    }

    /** Counts a sign-in outcome in sysdb /sw/security/stats, which the security management bean reads. */
    private static void count(String node, String attr) {
        try {
            new sysdbAttr(new sysdbDir("/sw/security/stats"), node, attr).increment();
        } catch (sysdbException e) {
            System.err.println("jaas2pam: " + e.getMessage());
        }
    }

    private void signedIn(User u) {
        user = u;
        final String name = u.username();
        subject.getPrincipals().add(new Principal() {
            public String getName() {
                return name;
            }
        });
    }

    public void logout() throws LoginException {
        user = null;
        subject.getPrincipals().clear();
    }

    public String getUsername() {
        return username;
    }

    public String getSessionID() {
        return sessionId;
    }

    public Subject getSubject() {
        return subject;
    }

    /** "LOCAL": every account here is a local one */
    public String getAuthenticationSource() {
        return "LOCAL";
    }

    public boolean isSuperuser() {
        return user != null && user.isSuperuser();
    }

    /**
     * type 1: id is an operation the user's privileges must grant; type 2: a privilege the user
     * must hold.
     */
    public void authorize(String id, int type) throws AuthorizationException {
        if (user == null || !(type == 2 ? user.hasPrivilege(id) : user.isAuthorized(id))) {
            throw new AuthorizationException("Not authorized for " + id);
        }
    }

    /**
     * type 1: one of the operations suffices (none given: refused); otherwise every one is
     * needed.
     */
    public void authorize(OperationList list, int type) throws AuthorizationException {
        if (user == null) {
            throw new AuthorizationException("Not authenticated");
        }
        boolean any = false;
        Iterator i = list.iterator();
        while (i.hasNext()) {
            String op = ((Operation)i.next()).name();
            if (user.isAuthorized(op)) {
                any = true;
            } else if (type != 1) {
                throw new AuthorizationException("Not authorized for " + op);
            }
        }
        if (type == 1 && !any) {
            throw new AuthorizationException("Not authorized for any of " + list);
        }
    }

    private FndnAcctRequest request(String type, int status) throws FndnAcctException {
        if (sessionId == null) {
            throw new FndnAcctException("No session for accounting");
        }
        return new FndnAcctRequest(username, sessionId, type, status);
    }

    public FndnAcctRequest createAcctLogin(boolean success) throws FndnAcctException {
        return success ? request("login", 1) : new FndnAcctRequest(username, sessionId, "login-fail", 1);
    }

    public FndnAcctRequest createAcctLogout(int reason) throws FndnAcctException {
        FndnAcctRequest r = request("logout", 2);
        r.addAttribute(49, reason);
        return r;
    }

    public FndnAcctRequest createAcctConfigCommand() throws FndnAcctException {
        return request("config-command", 3);
    }

    public FndnAcctRequest createAcctExecCommand() throws FndnAcctException {
        return request("exec-command", 3);
    }
}

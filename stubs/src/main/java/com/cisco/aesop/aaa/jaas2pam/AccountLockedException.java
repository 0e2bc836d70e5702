// Stands in for the JAAS-to-PAM sign-in library's exception for a locked account.
package com.cisco.aesop.aaa.jaas2pam;

public class AccountLockedException extends javax.security.auth.login.LoginException {
    private long until;

    public AccountLockedException(String msg, long until) {
        super(msg);
        this.until = until;
    }

    /** when the lock ends (ms since 1970), 0 when it lasts until reset */
    public long lockedUntil() {
        return until;
    }
}

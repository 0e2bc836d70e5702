package com.cisco.aesop.usermanagement2.security;

import com.cisco.aesop.usermanagement2.exception.UMBaseException;

/**
 * Too many failed attempts; the account is locked until lockedUntil() (0: until reset).
 */
public class PasswordLockoutException extends UMBaseException {
    private long until;

    public PasswordLockoutException(String msg, long until) {
        super(msg);
        this.until = until;
    }

    public long lockedUntil() {
        return until;
    }
}

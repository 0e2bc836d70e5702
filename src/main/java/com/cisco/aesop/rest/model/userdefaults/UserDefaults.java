package com.cisco.aesop.rest.model.userdefaults;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Password or PIN policy defaults. Every field is a wrapper, so a request may leave any of them
 * null, and unboxing a null getter result throws NullPointerException. Nothing here checks ranges
 * or how fields relate to each other. For example, expiryDuration is kept even when enableExpiry
 * is false, and the tmp and perm lockout counts are kept whatever lockoutPolicy says. Any such
 * rule has to be applied by the code that reads this object.
 */
@XmlRootElement
@XmlType(namespace = "http://userdefaults.model.rest.aesop.cisco.com")
public class UserDefaults extends ManagedBaseElement {
    /**
     * Configures if the password will expiry after a certain time duration
     * (password policy only).
     */
    private Boolean enableExpiry;

    /**
     * Duration after which the password or PIN will expire (pw and pin
     * policies).
     */
    private Integer expiryDuration;

    /**
     * Number of passwords or pins stored in the user’s password history (pw and
     * pin policies).
     */
    private Integer historyDepth;

    /**
     * Minimum length of the password or PIN (pw and pin policies).
     */
    private Integer minLength;

    /**
     * Determines if the account is locked out (pw and pin policies).
     */
    private LockoutPolicy lockoutPolicy;

    /**
     * Number of login attempts allowed before lockout (in case of perm lockout)
     * or temporarily locked (in case of tmp lockout) (pw and pin policies).
     */
    private Integer tmpLockoutAttempts;

    /**
     * Duration for which lockout occurs (in case of tmp lockout)
     * (pw and pin policies).
     */
    private Integer tmpLockoutDuration;

    /**
     * Number of consecutive temporary account lockouts before permanent account
     * lockout is finally locked out ((in case of tmp and perm lockout)(pw and
     * pin policies).
     */
    private Integer tmpLockoutMaxFailures;

    /**
     * Number of consecutive password or PIN authentication failures before
     * Account is locked out (pw and pin policies).
     */
    private Integer permLockoutMaxFailures;

    public Boolean getEnableExpiry() {
        return enableExpiry;
    }

    public void setEnableExpiry(Boolean enableExpiry) {
        this.enableExpiry = enableExpiry;
    }

    public Integer getExpiryDuration() {
        return expiryDuration;
    }

    public void setExpiryDuration(Integer expiryDuration) {
        this.expiryDuration = expiryDuration;
    }

    public Integer getHistoryDepth() {
        return historyDepth;
    }

    public void setHistoryDepth(Integer historyDepth) {
        this.historyDepth = historyDepth;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public LockoutPolicy getLockoutPolicy() {
        return lockoutPolicy;
    }

    public void setLockoutPolicy(LockoutPolicy lockoutPolicy) {
        this.lockoutPolicy = lockoutPolicy;
    }

    public Integer getTmpLockoutAttempts() {
        return tmpLockoutAttempts;
    }

    public void setTmpLockoutAttempts(Integer tmpLockoutAttempts) {
        this.tmpLockoutAttempts = tmpLockoutAttempts;
    }

    public Integer getTmpLockoutDuration() {
        return tmpLockoutDuration;
    }

    public void setTmpLockoutDuration(Integer tmpLockoutDuration) {
        this.tmpLockoutDuration = tmpLockoutDuration;
    }

    public Integer getTmpLockoutMaxFailures() {
        return tmpLockoutMaxFailures;
    }

    public void setTmpLockoutMaxFailures(Integer tmpLockoutMaxFailures) {
        this.tmpLockoutMaxFailures = tmpLockoutMaxFailures;
    }

    public Integer getPermLockoutMaxFailures() {
        return permLockoutMaxFailures;
    }

    public void setPermLockoutMaxFailures(Integer permLockoutMaxFailures) {
        this.permLockoutMaxFailures = permLockoutMaxFailures;
    }

}

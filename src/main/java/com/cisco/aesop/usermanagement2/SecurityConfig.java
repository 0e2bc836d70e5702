package com.cisco.aesop.usermanagement2;

/**
 * Policy for one kind of secret (password or PIN).
 */
public interface SecurityConfig {
    /** shortest secret allowed */
    int getMinLength();

    /** days a secret is valid, when expiry is on */
    int getMaxAge();

    boolean expires();

    boolean lockoutEnabled();

    /** true: lockout ends after the lockout duration; false: until reset */
    boolean tempLock();

    /** failed attempts before a lockout (temporary or permanent) */
    int getLockoutAt();

    /** seconds of a temporary lockout */
    int getLockoutDuration();

    /** with temporary lockouts, failed attempts before the account is locked for good */
    int getMaxFailures();

    /** earlier secrets that may not be reused */
    int getHistoryDepth();
}

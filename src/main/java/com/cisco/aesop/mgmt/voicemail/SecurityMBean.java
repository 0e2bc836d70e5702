/*
 * Read-only management interface for voicemail security figures. Login and PIN activity is exposed
 * as long counters of attempts, successes, failures and PIN resets, alongside int thresholds and
 * String status values, plus one update status. Every getter may throw MgmtException.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

public interface SecurityMBean {
    long getLoginAttempts() throws MgmtException;
    long getLoginSuccesses() throws MgmtException;
    long getLoginUserFailures() throws MgmtException;
    long getLoginPasswordFailures() throws MgmtException;
    long getPINAttempts() throws MgmtException;
    long getPINSuccesses() throws MgmtException;
    long getPINUidFailures() throws MgmtException;
    long getPINPasswordFailures() throws MgmtException;
    long getPINResets() throws MgmtException;

    /**
     * The thresholds are int while the counters above are long, so comparing them widens the
     * threshold to long.
     */
    int getLoginUsernameThresh() throws MgmtException;
    int getLoginPasswordThresh() throws MgmtException;
    int getPINUidThresh() throws MgmtException;
    int getPINPasswordThresh() throws MgmtException;
    int getPINResetThresh() throws MgmtException;

    String getLoginUserStatus() throws MgmtException;
    String getLoginPasswordStatus() throws MgmtException;
    String getPINUidStatus() throws MgmtException;
    String getPINPasswordStatus() throws MgmtException;
    String getPINResetStatus() throws MgmtException;
    String getUpdateStatus() throws MgmtException;
}

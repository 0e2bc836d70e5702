package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

/**
 * Read-only management view of capability limits. Every getter may report failure with
 * MgmtException.
 */
public interface LimitsMBean {

    /**
     * Maximum number of Voice Mail mailbox subscribers supported.
     */
    int getMailboxCountMax() throws MgmtException;

    /**
     * Maximum number of Voice Mail Personal Mailbox subscribers that
     * the product is configured to support.
     */
    int getPersonalMailboxCountMax() throws MgmtException;

    /**
     * Maximum number of Voice Mail Group Mailbox subscribers that
     * the product is configured to support.
     */
    int getGroupMailboxCountMax() throws MgmtException;

    /**
     * Maximum number of messages that can be stored.
     */
    int getMessageCapacityMax() throws MgmtException;

    /**
     * Get the application mode - ITS or CCM.
     */
    String getApplicationMode() throws MgmtException;

    /**
     * Get the application mode, as an SNMP enum.
     */
    int getApplicationModeSNMPEnum() throws MgmtException;
}

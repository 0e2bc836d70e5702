/*
 * Declares the management attributes for voicemail statistics plus a mailbox table accessed one
 * cell at a time. The int getters cover message, greeting, mailbox, call and capacity figures, all
 * of which may throw MgmtException. The table pair reports a row count and returns a single cell
 * by row and column name.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.MgmtException;

public interface StatsMBean {

    // These options are exposed by the Stats Agent
    int getMessagesLeft() throws MgmtException;
    int getMessagesPlayed() throws MgmtException;
    int getMessagesDeleted() throws MgmtException;
    int getActiveCalls() throws MgmtException;
    int getPersonalMailboxCount() throws MgmtException;
    int getGroupMailboxCount() throws MgmtException;
    int getOrphanedMailboxCount() throws MgmtException;
    int getMailboxTimeUsed() throws MgmtException;
    int getPercentMailboxTimeUsed() throws MgmtException;
    int getMessageTime() throws MgmtException;
    int getMessageCount() throws MgmtException;
    int getAverageMessageLength() throws MgmtException;
    int getGreetingTime() throws MgmtException;
    int getGreetingCount() throws MgmtException;
    int getAverageGreetingLength() throws MgmtException;
    int getCapacityOfVoicemail() throws MgmtException;
    int getAllocatedCapacity() throws MgmtException;
    int getTotalTimeUsed() throws MgmtException;
    int getPercentTimeUsed() throws MgmtException;
    int getMailboxesAbove90PercentFull() throws MgmtException;

    // MboxStatsTable
    int MboxStatsTableRowCount() throws MgmtException;
    /**
     * The value is returned as Object because its type depends on the column: in Stats, an Integer
     * or a String.
     */
    Object MboxStatsTableValue(Integer row, String column)
        throws MgmtException;

}

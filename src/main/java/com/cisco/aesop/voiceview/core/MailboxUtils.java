/*
 * Holds mailbox limits and reads a mailbox's zero-out number from SysDB.
 */
package com.cisco.aesop.voiceview.core;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMOutcallException;

public class MailboxUtils
{
    public static final int MAXIMUM_SPOKEN_NAME_LENGTH = 10;

    public static final int MAXIMUM_SENT_RECEIVE_TIME_DIFFERENCE = 30;

    public static final int MINIMUM_MESSAGE_LENGTH = 1;

    public static final int MAXIMUM_MESSAGES = 150;

    public static void setMailboxZeroOutNumber( String nodeID, String number )
                    throws VVException, VMOutcallException, VMException
    {}

    /**
     * Reads attribute zeroOutNumber from the nodeID table under the mailboxes path; a SysDB error
     * is traced and yields the empty string instead of propagating.
     */
    public static String getMailboxZeroOutNumber( String nodeID )
    {
        String number = "";
        try
        {
            number = SysdbUtils.loadStringAttr( "/sw/apps/Voicemail/mailboxes", nodeID, "zeroOutNumber" );
        }
        catch ( sysdbException e )
        {
            Trace.log_str( Trace.ENT_SYSDB, 1, 0, "Error in MailboxUtils.getMailboxZeroOutNumber "
                            + e.getMessage() );
        }
        return number;
    }
}

package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;

public class Mailbox
    implements Serializable
{
    /**
     * Guards isMailboxSpace; the message and mailbox counters use totalsObject instead.
     */
    private static Object mbxLock = new Object();
    /**
     * Holds one Mailbox per mailbox id, filled by getMailbox.
     */
    private static Hashtable mbxCache = new Hashtable<>();
    private static boolean multiLogin = false;

    /**
     * Milliseconds; getTotalMessageTime reports it in seconds.
     */
    private int totalMsgTime = 0;
    private int bctExpiryTime = MailboxManager.DEFAULT_BCST_EXPIRY_TIME;
    private long taskId = 0;

    // Fields related to messages left count, played count. These should only
    // updated via the appropriate methods below to ensure that the data is
    // consistent.
    private static Object totalsObject = new Object();
    private static int messagesLeft = 0;
    private static int messagesPlayed = 0;
    private static int messagesDeleted = 0;

    private static int personalMailboxes = 0;
    private static int generalMailboxes = 0;
    private static int totalMailboxes = 0;
    private static int excessMailboxes = 0;
    private static int totalMailboxSize = 0;

    protected static long totalMessageTime = 0;
    protected static int totalMessageCount = 0; // Used to calculate average message time
    protected static long totalGreetingTime = 0;
    protected static int usedPercent = 0; // Percentage of storage being used

    /**
     * Total length of ids produced by createMailboxId, label included.
     */
    private static int MAILBOXID_SIZE = 32;
    private static int uniqueMbxId = 0;
    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MBX);
    private static int T_MTIME = 0x200;	// print message time
    private static int M_MSGTIME = 0x10;

    private static int tRef1 = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MWI);
    private static int T_REFRESH = 0x01;
    private static int M_REFMWI = 0x01;

    private DBNotification db_notification = null;

    // The default mailbox size in minutes that is used when there is no database parameter
    // DEFAULT_MAILBOX_SIZE stored
    public static int SYSTEM_DEFAULT_MAILBOX_SIZE =  10 * 60;	// 10 hours = 600 mins

    /**
     * Starts at the system default. Only a value that differs from it is persisted as a parameter.
     */
    public static int DEFAULT_MAILBOX_SIZE = SYSTEM_DEFAULT_MAILBOX_SIZE;

	// The default average message size in seconds to use when calculating how much free space there 
	// is.
    public static int DEFAULT_MESSAGE_SIZE = 240;

	// The default age in days where messages could be expired in order to free space
    public static int DEFAULT_EXPIRY_TIME = 30;

    public static int ANNOUNCEMENT_FLAG = 1;

    /**
     * Return true if the specified DN has a mailbox
     *
     * @param dn DN for which the test is to be applied
     * @return true if the owner has an enabled mailbox
     * @exception VMException Generic exception
     */
    public static boolean userHasMailbox(String dn)
        throws VMException
    {
        boolean hasMailbox = false;
        ResultSet results;
        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();
	        // Keeps only the text after the last '/'. With no '/', lastIndexOf gives -1, so the
	        // whole dn is used.
	        String userId = dn.substring(dn.lastIndexOf("/") +1);

            // Matches any enabled mailbox user whose userdn ends in "/" plus the user id. Single
            // quotes are doubled so the value stays inside the SQL literal. Any matching row is
            // enough.
            results = db.query("select vm_mbxusers.mailboxid, " +
                "enabled from vm_mbxusers, vm_mailbox where " +
                "userdn LIKE '%/" + userId.replace("'", "''") + "' and " +
                "vm_mbxusers.mailboxid=vm_mailbox.mailboxid and " +
                "enabled=true;");

            if (results != null && results.next())
                hasMailbox = true;
        }
        catch (Exception e)
        {
            throw new VMException(e);
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }

        return(hasMailbox);
    }

    /**
     * Return true if the specified DN has a non-Announcement only mailbox
     *
     * @param dn DN for which the test is to be applied
     * @return true if the owner has an enabled mailbox
     * @exception VMException Generic exception
     */
    public static boolean userHasNonAnnouncementOnlyMailbox(String dn)
        throws VMException
    {
        boolean hasMailbox = false;
        ResultSet results;
        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();
	        String userId = dn.substring(dn.lastIndexOf("/") +1);

            // mailboxflag=0 drops mailboxes with any nonzero flag, which includes
            // ANNOUNCEMENT_FLAG.
            results = db.query("select vm_mbxusers.mailboxid, " +
                "mailboxflag,enabled from vm_mbxusers, vm_mailbox where " +
                "userdn LIKE '%/" + userId.replace("'", "''") + "' and " +
                "vm_mbxusers.mailboxid=vm_mailbox.mailboxid and " +
                "enabled=true and mailboxflag=0;");

            if (results != null && results.next())
                hasMailbox = true;
        }
        catch (Exception e)
        {
            throw new VMException(e);
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }

        return(hasMailbox);
    }

    /**
     * Get the Mailbox object for a mailbox owned by the specified owner ID
     *
     * @param ownerId ID of mailbox owner
     * @return The Mailbox object
     * @exception VMException Mailbox doesn't exist or is not enabled.
     */
    public static Mailbox getMailboxByOwnerId(String ownerId)
        throws VMException
    {
        String mbxId = null;
        sysdbAccess ed = null;

        try
        {
			ed = new sysdbAccess("/sw/apps/Voicemail/mbxSubs");
            // Any failure, including a missing owner or attribute, becomes the same VMException,
            // and the cause is not attached.
            mbxId = ed.get(ownerId, "personalMbx", attrType.STR).str();
            return (getMailbox(mbxId));
        }
        catch (Exception e)
        {
            throw new VMException("Owner does not exist or does not have a mailbox");
        }
    }

    protected static void setDefaultMailboxSize (int size)
    {
        // Unchanged values return at once, with no database access.
        if (size == Mailbox.DEFAULT_MAILBOX_SIZE)
            return;

        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();

            // The system default is stored as the absence of the parameter, so reverting deletes
            // it rather than writing 600.
            if (size == Mailbox.SYSTEM_DEFAULT_MAILBOX_SIZE)
            {
                db.deleteParameter("DEFAULT_MAILBOX_SIZE");
            }
            else // use new value
            {
                db.putParameter("DEFAULT_MAILBOX_SIZE", new Integer(size).toString());
            }
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
            {
                VMDatabase.freeObject(db);
            }
        }

        // The in-memory value is set even when the database update threw, because that exception
        // is swallowed above.
        Mailbox.DEFAULT_MAILBOX_SIZE = size;
    }

    protected static void setDefaultMessageSize (int size)
    {
        if (size == Mailbox.DEFAULT_MESSAGE_SIZE)
            return;

        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();

            // 240 is the initial value of DEFAULT_MESSAGE_SIZE, so reverting to it deletes the
            // stored parameter.
            if (size == 240)
            {
                db.deleteParameter("DEFAULT_MESSAGE_SIZE");
            }
            else // use new value
            {
                db.putParameter("DEFAULT_MESSAGE_SIZE", new Integer(size).toString());
            }
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
            {
                VMDatabase.freeObject(db);
            }
        }

        // set in memory variable
        Mailbox.DEFAULT_MESSAGE_SIZE = size;
    }

    protected static void setDefaultExpiryTime (int age)
    {
        if (age == Mailbox.DEFAULT_EXPIRY_TIME)
            return;

        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject();

            // 30 is the initial value of DEFAULT_EXPIRY_TIME, so reverting to it deletes the
            // stored parameter.
            if (age == 30)
            {
                db.deleteParameter("DEFAULT_EXPIRY_TIME");
            }
            else // use new value
            {
                db.putParameter("DEFAULT_EXPIRY_TIME", new Integer(age).toString());
            }
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
            {
                VMDatabase.freeObject(db);
            }
        }

        // set in memory variable
        Mailbox.DEFAULT_EXPIRY_TIME = age;
    }

    public void setBroadcastExpiryTime(int expiryTime)
    {
        bctExpiryTime = expiryTime;
    }

    public static int getMessagesLeftCount()
    {
        return messagesLeft;
    }

    public static int getMessagesPlayedCount()
    {
        return messagesPlayed;
    }

    public static int getMessagesDeletedCount()
    {
        return messagesDeleted;
    }

    /**
     * Gets current mailbox count for the specified type
     *
     * @param mailboxType Type of mailbox we are counting
     * @return Mailbox count
     * @exception VMException SQL exception
     */
    private static int getMailboxCount(int mailboxType)
        throws VMException
    {
        // Obtained outside the try, so a failure here leaves no connection to free.
        VMDatabase db = VMDatabase.getObject();
        ResultSet results = null;
        int count = 0;

        try
        {
            results = db.query("select count(*) from vm_mailbox where " +
                "mailboxtype=" + mailboxType + ";");

            if (results.next())
            {
                // Relies on the database labelling the unnamed count(*) column "count".
                count = results.getInt("count");

                if (atraceLog.if_trace(VMDatabase.tRef, VMDatabase.T_RESULTS))
                    db.dumpResults(results);
            }
        }
        catch (Exception e)
        {
            throw new VMException("Mailbox count error", e);
        }
        finally
        {
            VMDatabase.freeObject(db);
        }

        return(count);
    }

    public static int getPersonalMailboxCount()
    {
        return personalMailboxes;
    }

    public static int getGeneralMailboxCount()
    {
            return generalMailboxes;
    }

    public static int getOrphanedMailboxCount()
    {
        sysdbDir orphanedDir = null;
        int count = 0;

        try
        {
            orphanedDir =
                new sysdbDir("/sw/apps/Voicemail/orphanedMailboxes");

            // Counts the child nodes. On error the count so far is logged and returned, so 0 can
            // mean either empty or unreadable.
            for (Iterator iter = orphanedDir.node_iterator(); iter.hasNext(); )
            {
                iter.next();
                count++;
            }
        }
        catch(Exception e)
        {
            Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
                "getOrphanedMailboxCount: " + e.getMessage());
        }
        finally
        {
            try
            {
                if(orphanedDir != null)
                    orphanedDir.relse();
            }
            catch(sysdbException e)
            {
            }
        }

        return(count);
    }

    public static int getExcessMailboxCount()
    {
        return(excessMailboxes);
    }

    /**
     * Return the system-wide number of messages or greetings in the database.
     */
    private static int getSystemMessageCount(int messageType)
    {
        VMDatabase        db = null;
        ResultSet         results;
        int               nMsg = 0;


        // count the messages

        String messageCountSQL = "select count(*) from " + (messageType == 100 ? "vm_message" : "vm_greeting") + " where " +
                            (messageType == 100 ? "messageid" : "greetingid") + " not like 'OID%'";
        // Greetings must also have a nonzero greetingOid to be counted.
        messageCountSQL += (messageType == 100) ? ";" : " and greetingOid != 0;";

        try
        {
            db = VMDatabase.getObject();
            results = db.query(messageCountSQL);

            if (results != null && results.next())
            {
                nMsg = results.getInt("count" );

                if (atraceLog.if_trace(VMDatabase.tRef,
                  VMDatabase.T_RESULTS))
                {
                    db.dumpResults(results);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        return nMsg;
    }

    /**
     * Update left count for new message.
     *
     */
    protected static void incrementMessagesLeft()
    {
        synchronized(totalsObject)
        {
            messagesLeft++;
        }
    }

    /**
     * Update played count when playing a message.
     *
     */
    public static void incrementMessagesPlayed()
    {
        synchronized(totalsObject)
        {
            messagesPlayed++;
        }
    }

    /**
     * Update Counts when deleting a message.
     *
     */
    protected static void incrementMessagesDeleted()
    {
        synchronized(totalsObject)
        {
            messagesDeleted++;
        }
    }

    /**
     * Update counts when a mailbox is created or deleted.
     *
     */
    protected static void updateMailboxCount(int type, int mailboxsize, boolean adding)
    {
        // Every counter change goes through totalsObject so the totals stay consistent. Type 0 is
        // personal and any other type is general.
        synchronized(totalsObject)
        {    
            if (type == 0)
            {
                if(adding)
                    personalMailboxes++;
                else
                    personalMailboxes--;
            }
            else
            {
                if (adding)
                    generalMailboxes++;
                else
                    generalMailboxes--;
            }
            // Recomputed on every change, not adjusted separately, so it always equals the sum of
            // the two counts.
            totalMailboxes = personalMailboxes + generalMailboxes;

            if (adding)
                totalMailboxSize = totalMailboxSize + mailboxsize;
            else
                totalMailboxSize = totalMailboxSize - mailboxsize;
        }
    }

    protected static void updateSystemMessageTime (int messageTime, boolean adding)
    {
        synchronized(totalsObject)
        {    
            // Count and time move together, so the count can serve as the divisor for an average
            // message time.
            if (adding)
            {
                totalMessageTime += messageTime;
                totalMessageCount++;
            }
            else
            {
                totalMessageTime -= messageTime;
                totalMessageCount--;
            }

            // Called inside the lock so usedPercent transitions are not interleaved.
            calculateStoragePercent();
        }

        if (atraceLog.if_trace(tRef, T_MTIME))
            atraceLog.log_str(tRef, Long.toString(totalMessageTime), M_MSGTIME);
    }
    
    /** 
     * Returns how much space is left in the system before the system runs out of message space or file system space.
     * This is the min(total remaining message space allocated, disk free space)
     * The default call returns how much space is left in milliseconds, 
     * the getSystemFreeSpaceSecs() function returns how much space you have left in whole seconds
     */
    protected static long getSystemFreeSpace()
    {
         //what's reported by the system
        long system_message_space_left = (MailboxManager.MAX_MESSAGE_SPACE * 60L  * 1000L) - getSystemUsedSpace(); // in milliseconds

        // If the disk lookup fails, this stays at Long.MAX_VALUE, so Math.min below returns the
        // message-space figure alone.
        long diskfree = Long.MAX_VALUE;
        sysdbDir dir = null;
	sysdbAttr attr = null;

        try
        {
            dir = new sysdbDir("/sw/info/filesys/dev/root");
            attr = new sysdbAttr(dir, "usage", "availBlocks");
            diskfree = 100L * attr.get( attrType.INT32).int32(); // in millisecs

        } catch (sysdbException e)
        {
            Debug.reportErr("mailbox", "management", 2, "Unable to get disk free space: " + e.getMessage());
        }
	finally
        {
	    try { if(dir != null) dir.relse(); } catch (sysdbException e) {}
	    try { if(attr != null) attr.relse(); } catch (sysdbException e) {}
	}

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "getSystemFreeSpace: " + system_message_space_left + ", " + diskfree);

        return Math.min(system_message_space_left,diskfree); // whichever is smaller
    }

    // Returns the number of whole seconds left on the system before the system runs out of space
    public static int getSystemFreeSpaceSecs()
    {
        // Rounds milliseconds to the nearest second, then subtracts one so the result never
        // overstates the space. For example, 12,400 ms gives 12 - 1 = 11 and 12,600 ms gives 13 -
        // 1 = 12. No free space gives -1.
        int space = ( Math.round( (float)getSystemFreeSpace() / 1000L) ) - 1 ; // round down so we don't over estimate time

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "getSystemFreeSpaceSecs: " + space);

        return space;
    }

    /** 
     * Returns how much space is used in the system in milliseconds.
     *
     */
    protected static long getSystemUsedSpace()
    {
         return (totalMessageTime + totalGreetingTime); // in milliseconds
    }

    /**
     * Returns how much space is used in the system as a percentage, 
     * rounded up to be on the safe side
     */
    protected static int getSystemUsedSpacePercent()
    {
         // Converts used milliseconds into a percentage of MAX_MESSAGE_SPACE minutes, then adds 1
         // so the figure errs high. If MAX_MESSAGE_SPACE were 600, the limit is 36,000,000 ms, and
         // 18,000,000 ms used gives round(50.0) + 1 = 51. An empty system reports 1, not 0.
         int percent = Math.round( (float) (getSystemUsedSpace() * 100L) / (MailboxManager.MAX_MESSAGE_SPACE * 60L * 1000L)) + 1; // so we report a percentage higher rather than lower 
         return percent;
    }

    /**
     * Alerts fire only when a threshold is crossed, not on every update. Moving up past 90% or
     * past 95% raises level 2. Dropping below 95% while still at 90% or more raises level 4.
     * Dropping below 90% also raises level 4. Callers hold totalsObject, so these transitions are
     * seen one at a time.
     */
    private static void calculateStoragePercent()
    {
        int errLevel = -1;
        int percent = getSystemUsedSpacePercent();

        //check thresholds and raise alerts when a threshold is crossed
        if(percent > 89)
        {
            if(usedPercent < 90)
            {
                errLevel = 2;
            }
            else
            {
                if(percent > 94 && usedPercent < 95)
                {
                    errLevel = 2;
                }
                else
                {
                    // dropped back below 95%
                    if(usedPercent > 94 && percent < 95)
                        errLevel = 4;
                }
            }
        }
        else
        {
            if(usedPercent > 89)
            {
                // raise CLEAR
                errLevel = 4;
            }
        }

        if(errLevel != -1)
        {
            Debug.reportErr("mailbox", "management", errLevel, "Message storage at " + percent + "%");
        }

        // Remembers this percentage so the next call can tell whether a threshold was crossed.
        usedPercent = percent;
    }


    /**
     * Update the number of new messages, old messages and the absolute message waiting
     * lamp status on the phone according to the message count from the specific mailbox.
     */
    public synchronized static void refreshMWI(int extension)
    {
        if (atraceLog.if_trace(tRef1, T_REFRESH))
            atraceLog.log_int(tRef1, M_REFMWI, extension, 0);

        Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
            "refreshMWI: " + extension);

        VMUser user = VMUser.getUserByPhoneNo(
	    Integer.toString(extension));

        // An unknown extension does nothing. Announcement-only mailboxes are skipped because they
        // take no message-waiting indication.
        if (user != null)
        {
            try
            {
                Mailbox mailbox=user.getPersonalMailbox();
                if (mailbox==null || mailbox.isAnnouncementOnly())
                {
                    if (atraceLog.if_trace(tRef1, T_REFRESH))
                        atraceLog.log_str(tRef1, "no mailbox for extn "+extension, M_REFMWI);
                    return;
                }
                else
                {
                    mailbox.refreshBroadcastCount();
                    mailbox.setMessageWaiting(null, -1);
                }
            }
            catch (Exception e)
            {
                Debug.reportErr("mailbox", "mwi",
		    3, "getmailbox, got exception: " + e);
            }
        }
    }

	/**
     * Refresh MWI status for all mailboxes.
     *
     * forceBroadcastRefresh: indicates if we should refresh the MWI status
     * even when the broadcast count has not changed.
     */
    public synchronized static void refreshMWIAll(boolean forceBroadcastRefresh)
    {
        if (atraceLog.if_trace(tRef1, T_REFRESH))
            atraceLog.log_str(tRef1, "all", M_REFMWI);

       Debug.log("com.cisco.aesop.voicemail.Mailbox", 3,
           "refreshMWIAll");

        VMDatabase db = null;
        ResultSet results;
        String mailboxId;

        try 
        {
            db = VMDatabase.getObject();

            // Fetch all non-orphaned, non-announcement mailboxes
            results = db.query("select mailboxid from vm_mailbox where " +
                "orphanedtime=0 and mailboxflag<>" + ANNOUNCEMENT_FLAG + ";");

            if (results != null)
            {
                // Iterate the results
                while (results.next() && VMDatabase.isShutdown() == false) 
                {
                    mailboxId = results.getString("mailboxid");

                    if (atraceLog.if_trace(VMDatabase.tRef,
                      VMDatabase.T_RESULTS))
                    {
                        db.dumpResults(results);
                    }
    
                    if (atraceLog.if_trace(tRef1, T_REFRESH))
                        atraceLog.log_str(tRef1, mailboxId, M_REFMWI);

                    Debug.log("com.cisco.aesop.voicemail.Mailbox",
                      3, "refreshMWIAll: mailboxid: " +
                        mailboxId);
    
                    // A failure on one mailbox is logged and the loop continues with the next one.
                    try 
                    {
                        Mailbox mailbox = getMailbox(mailboxId);

                        // If we are forcing broadcast refresh OR broadcast count has changed, then
                        // refresh the message waiting state.
                        if (!mailbox.isOrphaned() && mailbox.isEnabled() && (forceBroadcastRefresh || mailbox.refreshBroadcastCount()))
                        {
                          mailbox.setMessageWaiting(null, -1);
                        }

                    }
                    catch (Exception e)
                    {
                        Debug.reportErr("mailbox", "mwi",
                          2, "getmailbox, got exception: " + e);
                    }
                }
            }

        } catch (Exception e) 
        {
            Debug.reportErr("mailbox", "mwi", 2,
               "refreshMWIAll, got exception: " + e);
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }
    }

    protected static void setMultiLogin(boolean multi)
    {
        multiLogin = multi;
    }

    /**
     * Return the total size of all mailboxes
     */
    protected static int getTotalMailboxSize()
    {
        return (totalMailboxSize);
    }

    /**
     * Return true if adding this mailbox size would keep us under the limit
     * for total mailbox sizes
    */
    protected static boolean isMailboxSpace (int spaceReq)
    {
        synchronized (mbxLock)
        {
            // The mailbox fits when the new total is at most MAX_MESSAGE_SPACE * 60; equality
            // counts as fitting.
            return ((totalMailboxSize + spaceReq) <= (MailboxManager.MAX_MESSAGE_SPACE * 60));
        }
    }

    /**
     * Return the total length of messages or greetings on the system
     */
    private static long getSystemMessageTime(int messageType)
    {
        VMDatabase db = null;
        ResultSet results = null;
        long totalTime = 0;

        String messageCountSQL = "select sum(messageLength) from " +
            (messageType == 100 ? "vm_message" : "vm_greeting") + " where " +
            (messageType == 100 ? "messageid" : "greetingid") + " not like 'OID%';";

        try
        {
            db = VMDatabase.getObject();
            results = db.query(messageCountSQL);

            if (results != null && results.next())
            {
                // JDBC getLong returns 0 for a SQL NULL sum, so an empty table gives 0. Errors
                // also return 0.
                totalTime = results.getLong("sum");
                if (atraceLog.if_trace(VMDatabase.tRef,
                  VMDatabase.T_RESULTS))
                {
                    db.dumpResults(results);
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
        }
        return (totalTime);
    }

    /**
     * Return the total time of all voice messages in the mailbox in seconds.
     */
    public int getTotalMessageTime() throws VMException
    {
        // Rounds milliseconds up to whole seconds: 1 ms gives 1, 1000 gives 1, 1001 gives 2, and 0
        // gives 0.
        return (totalMsgTime + 999) / 1000;
    }

    /**
     * Update the total size of all voice messages in the vm_mailbox table.
     */
    public void updateMsgTime(int length) throws VMException
    {
        VMDatabase db = null;

        try
        {
            db = VMDatabase.getObject(taskId);

            updateMsgTime(db, length);

            return;
        }
        catch (VMException e)
        {
            db.rollback();
            throw new VMException("Error setting total message time", e);
        }
        finally
        {
            VMDatabase.freeObject(db);
        }
    }

     /**
     * Obtain the total time for a particular mailbox
     */
    private static int getMessageTime(String mailboxId) throws VMException
    {
        int totalTime = 0;
        VMDatabase db = null;
        ResultSet results = null;
        Statement statement = null;

        try
        {
            db = VMDatabase.getObject();

            // String.valueOf turns a null id into "null". Quotes are doubled so the id stays
            // inside the SQL literal.
            String quotedId = String.valueOf(mailboxId).replace("'", "''");

            // First messages
            results = db.query("select sum(totalmessagelength) from " +
                "vm_message, vm_usermsg where vm_usermsg.messageid=" +
                "vm_message.messageid and vm_usermsg.mailboxid='" +
                quotedId + "';");

            // getInt returns 0 when the sum is NULL, so a mailbox with no messages contributes 0.
            if (results != null && results.next())
                totalTime = results.getInt("sum");

            // Then add greetings
            results = db.query("select sum(messagelength) from " +
                "vm_greeting where " +
                "mailboxid='" + quotedId +
                "';");

            if (results != null && results.next())
            {
                int temp = results.getInt("sum");

                if (atraceLog.if_trace(VMDatabase.tRef,
                  VMDatabase.T_RESULTS))
                {
                    db.dumpResults(results);
                }

                totalTime += temp;
            }
        }
        catch (Exception e)
        {
            throw new VMException(e.getMessage());
        }
        finally
        {
            if (db != null)
                VMDatabase.freeObject(db);
            if (statement != null)
            {
                try
                {
                    statement.close();
                }
                catch (Exception e) {;}
            }
        }

        return(totalTime);
    }

    /**
     * Return the default vm_broadcast expiration time, in days
     */
    public static int getDefaultBroadcastExpiryTime()
        throws VMException
    {
        return(MailboxManager.DEFAULT_BCST_EXPIRY_TIME);
    }

    /**
     * Return the date that broadcast messages should expire
     */
    public MessageTime getBroadcastExpiryTime() throws VMException
    {
        Calendar calendar = Calendar.getInstance();
        // Expires at 23:59:59 on day bctExpiryTime - 1 after today. A value of 1 means the end of
        // today, and 7 the end of the sixth following day. Milliseconds keep the current value.
        calendar.add(Calendar.DATE, bctExpiryTime - 1);
                calendar.set( Calendar.HOUR_OF_DAY, 23 );
                calendar.set( Calendar.MINUTE, 59 );
                calendar.set( Calendar.SECOND, 59 );

        return(new MessageTime(calendar.getTime()));
    }

    /**
     * Create a unique mailbox id for the specified type
     *
     * @param type Mailbox type; 0 for personal, 1 for general
     * @return A unique mailbox ID for the specified mailbox type
     */
    private static synchronized String createMailboxId(int type)
    {
        String label = null;
        // Post-increment: this id uses the old counter value, and the stored UniqueMbxId is the
        // next value to hand out. The counter advances in memory even if the database write fails,
        // because that VMException is swallowed.
        String seqNoString = new Integer(uniqueMbxId++).toString();

        VMDatabase db = null;
        try
        {
            db = VMDatabase.getObject();

            // Sequence incremented above.
            // Update the database
            db.putParameter("UniqueMbxId", new Integer(uniqueMbxId).toString());
        }
        catch (VMException e)
        {
        }
        finally
        {
            // Make sure the db connection gets freed
            if (db != null)
                VMDatabase.freeObject(db);
        }

        // Set type mailbox type label according to mailbox type
        switch (type)
        {
            case 0:
                label = "PERSONAL_";
                break;

            case 1:
                label = "GENERAL_";
                break;
        }

        // Generate a big string of leading zeroes
        int zeroCount = MAILBOXID_SIZE - label.length() -
            seqNoString.length();

        for (int i = 0; i < zeroCount; i++)
            seqNoString = "0" + seqNoString;

        // Return the mailbox id
        return(label + seqNoString);
    }

    /**
     * Get a mailbox object
     *
     * @param mailboxId The id of the mailbox desired.
     */
    public static Mailbox getMailbox(String mailboxId)
        throws VMException
    {
        Mailbox mailbox = null;

        if (mailboxId != null)
        {
            // Check the cache to see if it's loaded.
            synchronized (mbxCache)
            {
                mailbox = (Mailbox) mbxCache.get(mailboxId);

                if (mailbox == null)
                {
                    // Create the object.
                    mailbox = new Mailbox(mailboxId);

					// Create monitor for receiving db notifications
					mailbox.db_notification = new DBNotification();

                    // Add to cache.
                    mbxCache.put(mailboxId, mailbox);
                }
            }

        }

        return(mailbox);
    }

    protected static String normalizeDN(String dn)
    {
        return(LdapAgent.normalizeDN(dn));
    }
}

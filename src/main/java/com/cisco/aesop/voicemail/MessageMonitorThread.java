/*
 * Runs a background thread that acts on broadcast messages (messagetype 50) as their start and end
 * times pass. When a broadcast starts, it refreshes message waiting indicators on all mailboxes
 * and sets mwion on that row. When one ends, it is made private with its endtime pushed 30 minutes
 * ahead, and the affected mailboxes' broadcast counts are refreshed; a later pass deletes it once
 * that new endtime passes. run sleeps until the nearest start or end, at most 5 minutes, and
 * wakeup() uses the shared lock and workToDo flag to force an immediate pass.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.smtp.client.SmtpClient;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

public class MessageMonitorThread extends Thread {

    private static LdapAgent ldap = MailboxManager.getLdapAgent();
    private static final int MINUTE = 60000;        // Milliseconds in one minute
    /**
     * Grace period added to an expired broadcast's endtime when it is made private; it is deleted
     * on a later pass once that new endtime has passed.
     */
    private static final int DELETE_ZOMBIE_PERIOD = 30 * MINUTE;                // 30 minutes
    /**
     * Guards workToDo and is the monitor that run waits on and that wakeup notifies.
     */
    private static Object lock = new Object();
    /**
     * Set by wakeup and cleared at the start of each database pass, so a wakeup that arrives
     * during a pass triggers another pass.
     */
    private static boolean workToDo = false;

    protected MessageMonitorThread() {
        super();
        // The constructor starts the thread, so creating an instance is enough to begin
        // monitoring.
        this.start();
    }

    public void run() {
        ResultSet rs = null;
        // Absolute time in ms of the next broadcast start or end; starting at 0 makes next_check
        // negative on the first iteration, which forces an immediate pass.
        long next_start_or_end = 0;
        long next_check = 0;
        long current_time, wait_time = 0;
        String messageid;
        LinkedList workList = new LinkedList();
        VMDatabase vmDB = null;

        // Wait for SMTP to finish initialization
        while (SmtpClient.isJobQueueInitialized() == false) {
            try {
                Thread.sleep(MINUTE);
            } catch (InterruptedException e) { }
            ;
        }

        while (true) {
            vmDB = null;
            current_time = System.currentTimeMillis();
            next_check = 0;
            wait_time = 0;
            workList.clear();

            // Time left until the next broadcast message starts or ends
            next_check = next_start_or_end - current_time;
            // Wait for database to get initialized
            while (VMDatabase.isShutdown()) {
                try {
                    Thread.sleep(MINUTE);
                } catch (InterruptedException e) {}
            }
            // With nothing due and no wakeup pending, only the sleep time is set, capped at 300000
            // ms; no database work happens in this iteration.
            if (next_check > 0 && !workToDo) {
                if (next_check > 300000) {
                    wait_time = 300000; // Check at least every 5 minutes
                } else {
                    wait_time = next_check;
                }
            } else {
                workToDo = false;
                try {
                    vmDB = VMDatabase.getObject();

                    // Check if any broadcast messages have started and if so,
                    // refresh the message waiting indicators.
                    rs = vmDB.query("select messageid from vm_message where messagetype=50 and starttime<=" +
                                    current_time + " and MWIOn=false;");
                    while ((rs != null) && rs.next()) {
                        messageid = rs.getString("messageid");
                        workList.add(messageid);
                    }
                    // MWI is refreshed once for all mailboxes, however many broadcasts started,
                    // before their rows are flagged.
                    if (workList.size() > 0) {
                        // Broadcast list has changed. Refresh MWI.
                        Mailbox.refreshMWIAll(false);
                    }
                    while (workList.size() > 0) {
                        messageid = (String) workList.removeFirst();
                        try {
                            // Each row is updated and committed on its own; a failure is rolled
                            // back and logged, and the remaining rows are still processed.
                            vmDB.execute("update vm_message set mwion=true where messageid='" + messageid + "';");
                            vmDB.commit();
                        } catch (VMException ex) {
                            Debug.reportErr(this, "dbquery", 2, ex);
                            vmDB.rollback();
                            continue;
                        }
                    }
                    deleteExpiredMessages(vmDB);

                    long next_start = 0, next_end = 0;
                    // The query yields the smallest positive offset in ms to a future start; with
                    // no such row MIN is SQL NULL, which JDBC getLong reads as 0.
                    rs = vmDB.query("select MIN(starttime-" +current_time + ") as firststarttime from vm_message where" +
                                    " messagetype=50 and starttime>" +
                                    current_time + ";");
                    if((rs != null) && rs.next()) {
                        next_start = rs.getLong("firststarttime");
                    }
                    rs = vmDB.query("select MIN(endtime-" + current_time + ") as firstendtime from vm_message where" +
                                    " messagetype=50 and endtime>" +
                                    current_time + ";");
                    if((rs != null) && rs.next()) {
                        next_end = rs.getLong("firstendtime");
                    }
                    // A next_start of 0 means no start is pending, so next_end is used instead;
                    // for example, next_start 90000 and next_end 600000 give 90000, and 0 and
                    // 600000 give 600000.
                    if ((next_start <= next_end) && (next_start != 0)) {
                        next_check = next_start;
                    } else {
                        next_check = next_end;
                    }
                } catch (Exception ex) {
                    // After any failure in the pass, the thread retries in 5 minutes.
                    next_check = 300000; // Retry in 5 minutes
                    Debug.reportErr(this, "" , 2, "MessageMonitorThread: Got exception: " + ex.getMessage());
                } finally {
                    if (vmDB != null) {
                        // The connection is returned to the pool on every path, including
                        // failures.
                        VMDatabase.freeObject(vmDB);
                    }
                    vmDB = null;
                }

                // A value of 0 means no future start or end was found; Long.MAX_VALUE keeps
                // next_check positive, so later iterations only sleep in 5-minute steps until
                // wakeup is called.
                if (next_check == 0) {
                    // No messages to check
                    next_start_or_end = Long.MAX_VALUE;
                } else {
                    // Add current time as msg start/end times are relative.
                    next_start_or_end = current_time + next_check;
                }
                if ((next_check > 300000) || (next_check == 0)) {
                    wait_time = 300000; // Check at least every 5 minutes
                } else {
                    wait_time = next_check;
                }
            }
            if (wait_time > 0) {
                synchronized (lock) {
                    try {
                        // workToDo is checked under the lock, so a wakeup that arrives before this
                        // point is not missed; a notify ends the wait early.
                        if (!workToDo) {
                            lock.wait(wait_time);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        } // Infinite loop forever
    }

    /**
     * Wakeup the message monitor thread to check the broadcast messages right away
     */
    public static void wakeup() {
        // Sets the flag before notifying so that a thread which is not yet waiting still skips its
        // sleep.
        synchronized (lock) {
            workToDo = true;
            lock.notify();
        }
    }
    
    /**
     * Runs in three phases: expired public broadcasts are made private, mailboxes that never heard
     * them get their broadcast count and MWI refreshed, and private broadcasts past their extended
     * endtime are deleted.
     */
    private void deleteExpiredMessages(VMDatabase vmDB) throws VMException {
        ResultSet rs=null;
        String mailbox_id = null;
        Mailbox mailbox = null;
        long currentTime = System.currentTimeMillis();
        long plus30ll = currentTime + DELETE_ZOMBIE_PERIOD; // 30 minutes
        LinkedList messages_to_delete = new LinkedList();
        String id;

        // Collect expired broadcast messages which are not yet private
        try {
            // If this query fails, the list stays empty and the later phases still run.
            rs = vmDB.query("select messageid from vm_message where messagetype=50 and private=false and " +
                            "endtime<=" + currentTime + ";");
            while ((rs != null) && rs.next()) {
                if (atraceLog.if_trace(vmDB.tRef, vmDB.T_RESULTS))
                    vmDB.dumpResults(rs);
                messages_to_delete.add(rs.getString("messageid"));
            }
        } catch (Exception ex) {
            Debug.reportErr(this, "dbquery", 2, "deleteExpiredMessages: Exception in getting expired msg list: " + ex.getMessage());
        }
        // Mailboxes whose message waiting indicator needs to be updated.
        LinkedList mailbox_to_mwi = new LinkedList();
        id = null;
        // Find all mailboxes which haven't read this broadcast message, then mark the message private
        while (messages_to_delete.size() > 0) {
            id = (String) messages_to_delete.removeFirst();
            try {
                // Lists non-orphaned mailboxes that have no vm_bcst_heard row for this message;
                // each mailbox is added once across all expired messages.
                rs = vmDB.query ("select mailboxid from vm_mailbox where orphanedtime=0 except select mailboxid from vm_bcst_heard where messageid='" + id + "';");
                while((rs !=null) && rs.next()) {
                    if (atraceLog.if_trace(vmDB.tRef, vmDB.T_RESULTS))
                        vmDB.dumpResults(rs);
                    mailbox_id = rs.getString("mailboxid");
                    if (!mailbox_to_mwi.contains(mailbox_id)) {
                        mailbox_to_mwi.add(mailbox_id);
                    }
                }
            } catch (Exception ex) {
                Debug.reportErr(this, "dbquery", 2, "deleteExpiredMessages: Exception getting mbox list." + ex.getMessage());
            }
            try {
                // For example, currentTime T sets endtime to T + 1800000, so the row matches the
                // final delete query only on a pass 30 minutes later.
                vmDB.execute("update vm_message set private=true,endtime=" + plus30ll + " where messageid='" + id +"';");
                vmDB.commit();
            } catch (Exception ex) {
                vmDB.rollback();
                Debug.reportErr(this, "dbquery", 2, "deleteExpiredMessages: Exception setting private flag to true" + ex.getMessage());
            }
        }
        while (mailbox_to_mwi.size() > 0) {
            mailbox_id = (String) mailbox_to_mwi.removeFirst();
            try {
                mailbox = Mailbox.getMailbox(mailbox_id);
                // MWI is reset only when the mailbox is active, its broadcast count changed, and
                // broadcast MWI is enabled; the call is made while holding the mailbox's monitor.
                if (!mailbox.isOrphaned() && mailbox.isEnabled()) {
                    // This broadcast messages changed, need to update.
                    if (mailbox.refreshBroadcastCount() && MailboxManager.isBroadcastMWIEnabled())
                        synchronized (mailbox){
                        mailbox.setMessageWaiting(null, -1);
                    }
                }
            } catch (Exception ex) {
                Debug.reportErr("this", "mwi", 2, "deleteExpiredMessages: getmailbox, got exception: " + ex);
            }
        }
        Statement stmt = null;
        try {
            // The result set comes from its own Statement while Message.delete and commit run on
            // vmDB inside the loop; the statement is closed in finally.
            stmt = vmDB.createStatement();
            rs = vmDB.query(stmt, "select messageid from vm_message where messagetype=50 and private=true and endtime<=" + currentTime + ";");
            while ((rs != null) && rs.next()) {
                if (atraceLog.if_trace(vmDB.tRef, vmDB.T_RESULTS))
                    vmDB.dumpResults(rs);
                id = rs.getString("messageid");
                // A return of 0 from Message.delete is logged as a successful deletion; each
                // deletion is committed before the next row is read.
                if (Message.delete(vmDB, id) == 0) {
                    Debug.reportErr(this, "voicemail" , 4, "Deleted Expired Broadcast Message: " + id);
                }
                vmDB.commit();
            }
        } catch (Exception ex) {
            // Any failure rolls back and stops the remaining deletions for this pass; they are
            // picked up again on a later pass.
            vmDB.rollback();
            Debug.reportErr(this, "dbquery", 2, "deleteExpiredMessages: Exception in getting delete expired msg list: " + ex.getMessage());
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    // Ignore error.
                }
            }
        }
    }
}

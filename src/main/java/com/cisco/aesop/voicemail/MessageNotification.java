package com.cisco.aesop.voicemail;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This is the Central Repository for creation of the Message Notification
 * Jobs. It delegates the responsibility of preparing the messages and sending
 * notifications to the dedicated threads backed by queues.
 * It maintains three different threads:
 * <ol>
 *      <li> Email notification sender thread </li>
 *      <li> Phone notification sender thread </li>
 *      <li> Cascade notification sender thread </li>
 * </ol>
 */
public class MessageNotification {

    private static int tRef = atraceLog.sysdb_lkup(Debug.T_VMSS, Debug.T_MNOT);

    private static MessageNotification msgNotif = null;

    private EmailNotificationSenderThread emNotifSenderThread = null;

    private PhoneNotificationSenderThread phNotifSenderThread = null;

    private CascadeNotificationSenderThread cNotifSenderThread = null;

    private MessageNotification() {
        Debug.log(this, 3, "Launching notification sender threads");
        emNotifSenderThread = new EmailNotificationSenderThread();
        emNotifSenderThread.start();
        phNotifSenderThread = new PhoneNotificationSenderThread();
        phNotifSenderThread.start();
        cNotifSenderThread = new CascadeNotificationSenderThread();
        cNotifSenderThread.start();
    }

    public static MessageNotification getInstance() {
        if (msgNotif == null) {
            // instantiates notifier and starts sender threads.
            msgNotif = new MessageNotification();
        }
        return msgNotif;
    }

    protected static void initialize() {
        Debug.log("MessageNotification", 3, "initialize()");
        getInstance();
    }

    /**
     * Serially inserts new message notification jobs into queues.
     *
     * @param vmDB The database instance
     * @param msg The message for which notification is to be sent
     * @param recipient mailbox owner to whom the message was delivered
     */
    // Make Synchronized to insure serialized access to system db from multiple threads
    protected synchronized void insertIntoMsgNotifQueue(VMDatabase vmDB,
                                                        Message msg, String recipient)
    throws VMException {
        insertIntoMsgNotifQueue(vmDB, msg, recipient, recipient, 2);
    }

    /**
     * Serially inserts new message notification jobs into queues.
     *
     * @param vmDB The database instance
     * @param msg The message for which notification is to be sent
     * @param recipient mailbox owner to whom the message was delivered
     * @param targetMailbox mailbox owner whose devices are notified
     * @param notifType the notification type stored with phone jobs
     */
    protected synchronized void insertIntoMsgNotifQueue(VMDatabase vmDB,
                                                        Message msg, String recipient, String targetMailbox, int notifType)
    throws VMException {

        String query3 = "";
        int hour, minute, tslot, day;
        ResultSet rs = null;
        // Strip off all the ldap stuff to get to just the name
        recipient = recipient.substring(recipient.lastIndexOf((int) '/') + 1);

        // Strip off all the ldap stuff to get to targetMailbox just the name
        targetMailbox = targetMailbox.substring
                        (targetMailbox.lastIndexOf((int) '/') + 1);


        if (atraceLog.if_trace(tRef, 1)) {
            atraceLog.log_str(tRef,
                              getString() +
                              "Enter insertIntoMsgNotifQueue(): " +
                              "msg recipient: " + recipient +
                              "notif target: " + targetMailbox,
                              0);
        }

        boolean enabled = checkInsertPreConditions(targetMailbox);
        if (!enabled) {
            return;
        }

        boolean notifyEmailThread = false;
        boolean notifyPhoneThread = false;
        boolean smtpLookupPending = true;
        String smtpAddress = null;

        String msg_priority = "A";
        if (msg.isUrgent())
            msg_priority = "U";

        Calendar cal = Calendar.getInstance();
        // Day of the week (1 = Sunday ... 7 = Saturday)
        day = cal.get(Calendar.DAY_OF_WEEK);
        hour = cal.get(Calendar.HOUR_OF_DAY); // Hour of the day (0-23)
        minute = cal.get(Calendar.MINUTE); // Minute within the hour (0-59)
        // map hour and minute data to one of 48 30-minute slots
        tslot = 2 * hour;
        if (minute >= 30)
            tslot++;
        tslot++; // make the time slot range = 1 to 48

        try {
            // Query to retrieve the existing notification phone jobs
            query3 = "";
            ArrayList existingJobs = new ArrayList();
            rs = vmDB.query(
                     "SELECT device_id FROM outcall_phone_job WHERE owner_id = '"
                     + recipient + "' AND target_id = '" + targetMailbox + "';");
            while (rs != null && rs.next()) {
                existingJobs.add(new Integer(rs.getInt("device_id")));
            }

            String msgNotifRestriction =
                MailboxManager.getMsgNotifRestrictionTable();
            if (msgNotifRestriction == null)
                msgNotifRestriction = ""; //explicitly convert null to empty string
            rs = vmDB.query(
                     "SELECT * FROM getDevicesToNotify('" +
                     targetMailbox + "', " + day+ ", " + tslot + ", '" +
                     msg_priority + "', '" + msgNotifRestriction.trim() +
                     "');");
            // remove the whitespace padding for comparison to work correctly

            // Adds Notification jobs in the notification queue for phone and
            // email notifications. The real work is done by the sender threads
            if (rs.first()) {
                do {
                    int device_type = rs.getInt("device_type");
                    String device_contact = rs.getString("contact");
                    int device_id = rs.getInt("device_id");
                    long currTime = cal.getTimeInMillis();

                    // See if this is phone or a email device; device types below 16 are phones.
                    if (device_type < 16) {// Phone device
                        if (!existingJobs.contains(new Integer(device_id))) {

                            query3 += "INSERT INTO outcall_phone_job VALUES ('"
                                      + recipient + "', " + device_id + ", " + currTime +
                                      ", 0, '" + targetMailbox + "'," + notifType + ");";

                            notifyPhoneThread = true;
                        } else {
                            if (atraceLog.if_trace(tRef, 1)) {
                                atraceLog.log_str(tRef,
                                                  getString() +
                                                  "Job already exists for notif target: " +
                                                  targetMailbox + ", Device id=" +
                                                  device_id + ", Device Type=" + device_type,
                                                  0);
                            }
                        }
                    } else {
                        // Email device: Check for valid smtp server

                        // Cache lookup attempt to avoid multiple function calls to read server address
                        if (smtpLookupPending) {
                            try {
                                smtpAddress = SmtpServer.getAddress();
                                smtpLookupPending = false;
                            } catch (ConfigManagerException ex) {
                                Debug.reportErr("msgnotif", "insertjob",
                                                1,
                                                "MessageNotification: ConfigManagerException: Error reading smtp server");
                                Debug.reportErr("msgnotif", "insertjob",
                                                1, ex);
                                if (atraceLog.if_trace(tRef, 1)) {
                                    atraceLog.log_str(tRef, getString() +
                                                      "Error reading smtp server: " + ex, 0);
                                }
                                continue;
                            }
                        }
                        if ((smtpAddress != null) && (!smtpAddress.equals(""))) {
                            //email job insertion for multiple devices
                            query3 += "INSERT INTO outcall_email_job VALUES ('" +
                                      recipient + "', " + device_id + ", " + currTime + ", "
                                      + msg.getMsgUID() + ", 0, '" + targetMailbox + "');";
                            notifyEmailThread = true;
                        } else {
                            Debug.reportErr("msgnotif", "insertjob",
                                            4,
                                            "MessageNotification: Smtp server not configured: Dropping notification");
                            if (atraceLog.if_trace(tRef, 1)) {
                                atraceLog.log_str(tRef,
                                                  getString() +
                                                  "Smtp server not configured: " +
                                                  "Dropping notification", 0);
                            }
                        } // end else - not ((smtpAddress != null) && (!smtpAddress.equals("")))
                    } // end of else - not phone but email
                } // end walking device list
                while (rs.next());

                if (atraceLog.if_trace(tRef, 1)) {
                    atraceLog.log_str(tRef, getString() +
                                      "query: "
                                      + query3, 0 );
                }

                // Insert all jobs in one transaction
                if (!query3.equals("")) {
                    vmDB.execute(query3);
                    vmDB.commit();
                }

                if (atraceLog.if_trace(tRef, 1)) {
                    atraceLog.log_str(tRef, getString() + "Notifying sender threads", 0);
                }
                synchronized (emNotifSenderThread) { // notify the sender thread
                    if (notifyEmailThread) {
                        emNotifSenderThread.notify();
                    }
                }
                synchronized (phNotifSenderThread) { // notify the sender thread
                    if (notifyPhoneThread) {
                        phNotifSenderThread.notify();
                    }
                }
            }
            if (atraceLog.if_trace(tRef, 1)) {
                atraceLog.log_str(tRef, getString() +
                                  "Exit insertIntoMsgNotifQueue():" +
                                  " notifyEmailThread=" + notifyEmailThread +
                                  ", notifyPhoneThread=" + notifyPhoneThread, 0);
            }

        } // end try
        catch (VMException ex) {
            Debug.reportErr("msgnotif", "insertjob", 1, "MessageNotification: VMException: Error inserting message notification job");
            Debug.reportErr("msgnotif", "insertjob", 1, ex);

            if (atraceLog.if_trace(tRef, 1)) {
                atraceLog.log_str(tRef, getString() + "Error inserting message notification job: " + ex, 0);

            }
            vmDB.rollback();

        } catch (Exception ex) {
            Debug.reportErr("msgnotif", "insertjob", 1, "MessageNotification: Exception: Error inserting message notification job");
            Debug.reportErr("msgnotif", "insertjob", 1, ex);

            if (atraceLog.if_trace(tRef, 1)) {
                atraceLog.log_str(tRef, getString() + "Error inserting message notification job: " + ex, 0);

            }
            vmDB.rollback();

        }
    } //end method insertIntoMsgNotifQueue

    /**
     * Serially inserts cascading notifications to all elements in the configured
     * rule list of the subscriber. The same message is referenced in all the rule
     * targets and will be stored in the cascading queue for subsequent processing.
     *
     * Rule targets which do not have message notification enabled are skipped.
     *
     * @param vmDB The database instance
     * @param msg The message for which notification is to be sent
     * @param mailBoxPath The recipient's mailbox path
     */
    protected synchronized void insertIntoCascadingQueue(VMDatabase vmDB,
                                                         Message msg, String mailBoxPath)
    throws VMException {

        String query = null;
        long currTime;
        ArrayList subsCRules = null;
        CascadeRule crule = null;

        // Strip off all the ldap stuff to get to just the name
        mailBoxPath = mailBoxPath.substring(mailBoxPath.lastIndexOf((int) '/') + 1);
        Mailbox sendingMailbox = Mailbox.getMailboxByOwnerId(mailBoxPath);

        if (atraceLog.if_trace(tRef, 1)) {
            atraceLog.log_str(tRef,
                              getString() +
                              "Enter insertIntoCascadingQueue(): " +
                              "msg recipient: " + mailBoxPath,
                              0);
        }

        // Get cascading rule list.
        subsCRules = sendingMailbox.getSubscriberCascadeConfig().getCascadeRules();
        query = null;
        crule = null;
        if ((subsCRules == null) || (subsCRules.size() == 0)) { // No cascading configured.
            if (atraceLog.if_trace(tRef, 1)) {
                atraceLog.log_str(tRef,
                                  getString() +
                                  "No cascading rules configured for: " +
                                  "msg recipient: " + mailBoxPath,
                                  0);
            }
            return;
        }

        for (int i = 0; i < subsCRules.size(); i++) {

            crule = (CascadeRule) subsCRules.get(i);

            if (!checkInsertPreConditions(crule.getTargetId())) {
                continue;
            }
            currTime = Calendar.getInstance().getTimeInMillis() + (crule.getCascadeTime() * 60 * 1000);

            query = "INSERT INTO cascading_queue VALUES('" + mailBoxPath +
                    "', '" + crule.getTargetId() + "', " + msg.getMsgUID() +
                    ", " + currTime + ");";

            vmDB.execute(query);
            vmDB.commit();
            query = null;
            crule = null;
        }

        query = null;
        crule = null;

        if (atraceLog.if_trace(tRef, 1)) {
            atraceLog.log_str(tRef, getString() + "Notifying cascading sender thread", 0);
        }
        synchronized (cNotifSenderThread) {
            cNotifSenderThread.notify();
        }
    }

    // Callback from the API handler. The API returned code in string format
    public synchronized void processPhoneResponse(String subscriber,
                                                  int deviceId,
                                                  String returnCode) {

        ResultSet rs = null;
        String query = null;
        VMDatabase vmDB = null;
        long currTime;
        int jobRetryCount = 0;

        if (atraceLog.if_trace(tRef, 3)) {
            atraceLog.log_str(tRef,
                              getString() +
                              "processPhoneResponse: " +
                              "Owner=" + subscriber +
                              "Device ID=" + deviceId +
                              "returnCode=" + returnCode,
                              0);
        }

        PhoneNotificationJob job = phNotifSenderThread.removeFromJobTable(
                                       subscriber, deviceId);

        if ((job != null) && returnCode.equalsIgnoreCase("noresource")) {

            if (!checkInsertPreConditions(job.getTargetId())) {
                return;
            }

            if (atraceLog.if_trace(tRef, 3)) {
                atraceLog.log_str(tRef,
                                  getString() +
                                  "processPhoneResponse: " +
                                  "No resource for processing job, reinserting. " +
                                  "Owner=" + subscriber +
                                  "Device ID=" + deviceId +
                                  "returnCode=" + returnCode,
                                  0);
            }

            try {
                vmDB = VMDatabase.getObject();
                // At this point there could be a matching job in the notification
                // queue for this subscriber and device. Avoid re-inserting in this case.
                rs = vmDB.query("SELECT * FROM outcall_phone_job WHERE " +
                                "device_id = " + deviceId + " AND " +
                                "owner_id = '" + subscriber + "' LIMIT 1;");
                if ((rs != null) && rs.first()) {
                    return;
                }
                rs = null;

                currTime = Calendar.getInstance().getTimeInMillis();
                jobRetryCount = job.getRetryCount();
                jobRetryCount++;

                if (jobRetryCount > 25) {
                    // Give up trying to send.
                    Debug.reportErr("msgnotif", "insertjob",
                                    4,
                                    "MessageNotification: Reached max retry count: Dropping job" +
                                    ", Owner=" + subscriber +
                                    " ,Device ID=" + deviceId);
                    if (atraceLog.if_trace(tRef, 1)) {
                        atraceLog.log_str(tRef,
                                          getString() +
                                          "Reached max retry count: " +
                                          "Dropping job" +
                                          ", Owner=" + subscriber +
                                          ", Device ID=" + deviceId,
                                          0);
                    }
                    job = null;
                    return;
                }
                query = "INSERT INTO outcall_phone_job VALUES ('" +
                        subscriber + "', " + deviceId + ", " + currTime + ", " +
                        jobRetryCount + ", '" + job.getTargetId() + "', " +
                        job.getNotifType() + ");";
                job = null;
                vmDB.execute(query);
                vmDB.commit();

                if (atraceLog.if_trace(tRef, 3)) {
                    atraceLog.log_str(tRef, getString() + "Notifying phone sender thread", 0);
                }

                synchronized (phNotifSenderThread) { // notify the sender thread
                    phNotifSenderThread.notify();
                }
            } catch (Exception ex) {
                Debug.reportErr("msgnotif", "insertjob", 1,
                                "MessageNotification: Exception: Error re-inserting message notification job");
                Debug.reportErr("msgnotif", "insertjob", 1, ex);

                if (atraceLog.if_trace(tRef, 1) ||
                        atraceLog.if_trace(tRef, 3)) {
                    atraceLog.log_str(tRef, getString() + "Error re-inserting message notification job: "
                                      + ex, 0);
                }
                if (vmDB != null) vmDB.rollback();
            } finally {
                if (vmDB != null) {
                    vmDB.freeObject(vmDB);
                }
                vmDB = null;
            }
        }
    }


    /**
     * Checks preconditions, like checking if subscriber config allows for
     * notifications, before inserting phone/email/cascading jobs.
     *
     * @param subscriber The subscriber to be checked.
     * @return true if precondition pass or false otherwise.
     */
    private boolean checkInsertPreConditions(String subscriber) {
        try {
            if (!MsgNotificationConfig.getUserMsgNotifEnabled(subscriber)) {
                if (atraceLog.if_trace(tRef, 1)) {
                    atraceLog.log_str(tRef, getString() + "Message Notification not enabled for " +
                                      "Owner=" + subscriber, 0);

                }
                return false;
            }
        } catch (MsgNotificationConfigException ex) {
            Debug.reportErr("msgnotif", "insertjob", 1,
                            "MessageNotification: Error determining message notification status: " +
                            "Owner=" + subscriber);
            Debug.reportErr("msgnotif", "insertjob", 1, ex);

            if (atraceLog.if_trace(tRef, 1)) {
                atraceLog.log_str(tRef, getString() + "Error determining message notification status: " +
                                  "Owner=" + subscriber + ex, 0);
            }
            return false;
        }
        return true;
    }

    /** Returns My Debug Component Name */
    private static String getString() {
        return "MessageNotification: ";
    }

} //end class MessageNotification

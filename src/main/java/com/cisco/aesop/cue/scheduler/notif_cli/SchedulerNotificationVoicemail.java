/*
 * Reports scheduled-backup status by asking a voicemail page on the local web server to leave a
 * message. The page gets three URL-encoded parameters: the notification target as owner, the host
 * name from the system database, and success or failure. The response is read to the end and
 * echoed to standard output. The error text and task details are not sent. Any failure is logged
 * to standard error and never thrown.
 */
package com.cisco.aesop.cue.scheduler.notif_cli;

import com.cisco.aesop.scheduler.SchedulerNotificationBase;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SchedulerNotificationVoicemail extends SchedulerNotificationBase {
    // display name shown as the sender of notifications
    public static final String FROM_DISPLAY_NAME = "Cisco Unity Express";

    public SchedulerNotificationVoicemail() {
        super();
    }

    public SchedulerNotificationVoicemail(String notifTarget,
                                          int notifTrigger,
                                          String notifTriggerString) {
        super(notifTarget, notifTrigger, notifTriggerString);
    }

    public String describe() {
        return getNotifTarget() + "(" + getNotifTriggerString() + ")";
    }

    public String getTypeString() {
        return "voicemail";
    }

    /**
     * Reads the host name from /sw/dns. It falls back to "UNKNOWN" if opening, reading or the
     * lookup fails, and releases the handle in finally only when it was opened.
     */
    private String getHostname() {
        String name = "UNKNOWN";
        sysdbAccess sys = null;
        try {
            sys = new sysdbAccess("/sw/dns");
            name = sys.get("host", "name", attrType.STR).str();
        } catch (Exception e) {
        } finally {
            if (sys != null) {
                try {
                    sys.relse();
                } catch (Exception e) {
                }
            }
        }
        return name;
    }

    /**
     * Asks the local voicemail server to leave a message for the
     * notification target, telling whether the backup succeeded.
     */
    public void sendNotification(boolean backupSucceeded,
                              String backupTaskId,
                              String scheduledTime,
                              String errorMsg) {
        System.err.println("Sending voice for status " + backupSucceeded + " Message " + errorMsg);
        BufferedReader in = null;
        try {
            // String.valueOf turns a null target or name into the text "null" before encoding, so
            // URLEncoder never receives null.
            String requestUrl = "http://localhost/voicemail/vxmlscripts/sendBackupStatusMessage.jsp" + "?owner=" + URLEncoder.encode(String.valueOf(getNotifTarget()), "UTF-8") + "&hostname=" + URLEncoder.encode(String.valueOf(getHostname()), "UTF-8") + "&status=";
            if (backupSucceeded)
                requestUrl += "success";
            else
                requestUrl += "failure";

            URL url = new URL(requestUrl);
            URLConnection conn = url.openConnection();
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String response = "";
            String inputLine;
            // The response is only gathered and printed; nothing here checks its content, so only
            // connection or read exceptions count as failure.
            while ((inputLine = in.readLine()) != null) {
                response += inputLine;
                System.out.println(inputLine);
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Error while sending Voicemail Notification for the scheduled backup : " + e.getMessage());
        } finally {
            // Closes the reader again on the error path; this is harmless after the close in the
            // try block.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}

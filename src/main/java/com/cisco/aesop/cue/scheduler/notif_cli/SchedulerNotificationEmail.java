/*
 * Sends scheduled-backup status notices by e-mail. sendNotification builds a subject and body from
 * the outcome, the host name, the task id and the scheduled time, then hands them to postMail.
 * postMail reads the SMTP server settings, builds a JavaMail session, and sends a plain-text
 * message to the notification target. The sender address is do-not-reply at the configured DNS
 * domain. The host name and domain come from the system database under /sw/dns, with fallback
 * values when the lookup fails. Send errors are logged or dropped, never thrown to the caller.
 */
package com.cisco.aesop.cue.scheduler.notif_cli;

import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.scheduler.SchedulerNotificationBase;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

import java.util.HashMap;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SchedulerNotificationEmail extends SchedulerNotificationBase {
    // display name shown as the sender of notification mails
    public static final String FROM_DISPLAY_NAME = "Cisco Unity Express";

    public SchedulerNotificationEmail() {
        super();
    }

    public SchedulerNotificationEmail(String notifTarget, int notifTrigger,
                                      String notifTriggerString) {
        super(notifTarget, notifTrigger, notifTriggerString);
    }

    public void sendNotification(boolean backupSucceeded,
                              String backupTaskId,
                              String scheduledTime,
                              String errorMsg) {
        // Goes to standard error whatever the outcome, so every notification attempt leaves a
        // trace even when mailing fails later.
        System.err.println("Sending email for status " + backupSucceeded + " Message " + errorMsg );
        String hostname2 = getHostname();
        String subject;
        String msg;
        // On failure the body gets the error text on a new line; on success it gets none, so
        // errorMsg is ignored in that case.
        if (backupSucceeded) {
            subject = "Successful scheduled back-up notification from " + hostname2;
            msg = "Back-up of " + backupTaskId + " on " + hostname2 + " scheduled for " + scheduledTime + " completed.";
        } else {
            subject = "Unsuccessful scheduled back-up notification from " + hostname2;
            msg = "There were errors detected on " + hostname2 + " during the " + "back-up of " + backupTaskId + " scheduled for " + scheduledTime + ".\n" + errorMsg;
        }
        // Anything postMail lets escape is dropped here, so a notification attempt never
        // interrupts the scheduler that calls it.
        try {
            postMail(getNotifTarget(), subject, msg);
        } catch( Exception e) {}
    }

    /**
     * This method is to send e-mail message to a target mail address
     * using a dynamically configured host.
     *
     * @param   mailTo  e-mail address
     * @param   subject subject line for the message
     * @param   message text message to be sent
     */
    public void postMail(String mailTo, String subject, String message) {
        boolean debug = false;
        Message msg = null;
        Session session = null;
	String smtpAuthUid = null;
	String smtpAuthPwd = null;
        int smtpAuth = 0;

        try {
            // The server settings are read on every call rather than cached, so changes to the
            // SMTP configuration apply to the next notification.
            HashMap att = SmtpServer.getAttributes();
            String address = (String)att.get("address");
            // With no SMTP server configured the method returns quietly: nothing is sent and
            // nothing is logged.
            if ((address == null) || (address.equals("")))
                return;

            String port = (String)att.get("port");
            // The cast unboxes the Boolean, so a missing authRequired entry raises an exception
            // that the catch below logs.
            boolean authRequired = (Boolean)att.get("authRequired");
            if (authRequired)
                smtpAuth = 1;

            if (smtpAuth == 1) {
                smtpAuthUid = (String)att.get("userid");
                smtpAuthPwd = (String)att.get("password");	
            }

            // create some properties and get the default Session
            Properties props = new Properties();
            props.put("mail.smtp.host", address);
            // An empty or absent port falls back to the standard SMTP port 25; for example, port
            // "" gives mail.smtp.port=25.
            if ((port != null) && (port.length() != 0))
                props.put("mail.smtp.port", port);
            else
                props.put("mail.smtp.port", "25");

            // Authentication needs both the mail.smtp.auth flag and an Authenticator, so they are
            // set together in the same branch.
            if (smtpAuth == 1) {
                props.put("mail.smtp.auth", "true");	
                session = Session.getInstance(props, 
				new SMTPAuthenticator(smtpAuthUid, smtpAuthPwd));	
            }
            else {
                props.put("mail.smtp.auth", "false");
                session = Session.getInstance(props, null);		
            }

            session.setDebug(debug);

            // create a message
            msg = new MimeMessage(session);
            // The message has exactly one TO recipient, the notification target, parsed strictly
            // by InternetAddress; a malformed address throws and is logged below.
            InternetAddress[] mailto = new InternetAddress[1];
            mailto[0] = new InternetAddress(mailTo);

            String mailFrom = getFromAddress();

            // Recipients see the display name as the sender, with the do-not-reply address behind
            // it.
            msg.setFrom(new InternetAddress(mailFrom, FROM_DISPLAY_NAME));
            msg.setRecipients(Message.RecipientType.TO, mailto);
            msg.setSubject(subject);
            msg.setContent(message, "text/plain");

            // send the thing off
            Transport.send(msg);
        }
        catch (Exception e) {
            // Every failure is reported only here, whether it comes from the settings lookup,
            // address parsing or sending.
            System.err.println("Error while sending Notification for the scheduled backup : " + e.getMessage());
        }
    } // postMail

    /**
     * Builds the sender address from the DNS domain in the system database, releasing the access
     * handle in finally even when the read fails.
     */
    private String getFromAddress() {
        String domainName = null;
        try {
            sysdbAccess sys = new sysdbAccess("/sw/dns");
            try {
                domainName = sys.get("host", "domain", attrType.STR).str();
            } finally {
                sys.relse();
            }
        } catch (Exception e) {}
        // If the lookup fails the domain becomes "invalid", giving do-not-reply@invalid rather
        // than a null address.
        if (domainName == null)
            domainName = "invalid";
        String emailAddr = "do-not-reply" + "@" + domainName;
        return emailAddr;
    }

    /**
     * Reads the configured host name the same way; any failure leaves the value "UNKNOWN", which
     * then appears in the subject and body.
     */
    private String getHostname() {
        String name = "UNKNOWN";
        try {
            sysdbAccess sys = new sysdbAccess("/sw/dns");
            try {
                name = sys.get("host", "name", attrType.STR).str();
            } finally {
                sys.relse();
            }
        } catch (Exception e) {}
        return name;
    }

    /**
     * Gives the target followed by its trigger text in parentheses, for example a target with
     * trigger text "failure" gives "target(failure)".
     */
    public String describe() {
        return getNotifTarget() + "(" + getNotifTriggerString() + ")";
    }

    public String getTypeString() {
        return "email";
    }

}

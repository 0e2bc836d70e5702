/*
 * Exposes voicemail message-notification settings to the GUI through the one shared instance that
 * getInstance returns. System-wide flags, texts and the hang-up timeout, per-owner enable flags,
 * and per-device enable, destination, extra text, preference, attach-voicemail and weekly schedule
 * each go through a static MsgNotificationConfig call. Most failures are traced and rethrown as
 * AVMException, often with a UI error code picked from the exception's numeric code. Most
 * per-device public methods take a single-bit device code (1, 2, 4, 8, 16 or 32) and switch to a
 * helper for that device, and every helper looks the device up again on each call. The user list
 * runs getUserList, then ReadByOwnerId, then ReadByMailboxId, which reads sysdb directly and asks
 * ownerNotificationEnabled for each owner's flag.
 */
package com.cisco.aesop.gui.notification;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.NotificationException;
import com.cisco.aesop.entity.notification.Schedule;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.Constants;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;
import com.cisco.aesop.voicemail.vmconfig.VMDevice;
import com.cisco.aesop.voicemail.vmconfig.VoicemailHelper;

import java.util.ArrayList;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * Provides methods to access and modify configured
 * message notification settings.
 */
public class NotificationManager
{
    /** Reference to singleton.*/
    private static NotificationManager m_notificationManagerSingleton = new NotificationManager();

    // sysdb paths
    static public String m_mailboxesPath = "/sw/apps/Voicemail/mailboxes/";
    /**
     * Nodes under m_mailboxesPath are keyed by mailbox id, and nodes under m_mbxSubsPath are keyed
     * by owner id, whose personalMbx attribute gives the mailbox id.
     */
    static public String m_mbxSubsPath = "/sw/apps/Voicemail/mbxSubs/";

    static public final String USER_TYPE = "0";
    static public final String GROUP_TYPE = "1";
    static public final String MYUSER_TYPE = "2";

    /**<p>Notification Enable Message Type</p> */
    static public final String PREFERENCE_ALL = "All Messages";
    /**
     * These labels are what callers pass in and get back. The configuration itself stores "A" for
     * all messages and "U" for urgent. The comparisons are exact and case-sensitive, so any other
     * spelling is treated as unknown by the getters and setters below.
     */
    static public final String PREFERENCE_URGENT = "Urgent Messages";

    /** <p>Notification allowed pattern Yes.</p> */
    static public final String PATTERN_ALLOWED = "Yes";
    /** <p>Notification not allowed pattern No.</p> */
    static public final String PATTERN_NOT_ALLOWED = "No";

    /** <p>On.</p> */
    static public final char SCHEDULE_ACTIVE = 'A';
    /** <p>Off.</p> */
    static public final char SCHEDULE_INACTIVE = 'I';
    /** <p>On.</p> */
    static public final int ON = 1;
    /** <p>Off.</p> */
    static public final int OFF = 0;

    /** <p> Constant, string representing PersonalMBX */
    static public final String PERSONAL_MBX = "personalMbx";

    /**
     * The instance is created eagerly when the class is initialised, and every call returns that
     * same object. Because of this, the synchronized lock in ReadByMailboxId is shared by all
     * callers.
     */
    static public NotificationManager getInstance()
    {
        // The field is assigned by the static initializer before any static method of the class
        // can run, so this hands back the already-built instance with no lazy check and no lock of
        // its own.
        return m_notificationManagerSingleton;
    }

    // Notification: System-Wide methods
    /**
     * Access value of enabled attribute from the system
     * wide notification configuration.
     *
     * @return boolean      true when it is set to true, otherwise false
     */
    public boolean getNotifEnable()
    {
        // default value when exception occur is false
        boolean enabled = false;

        // Errors are logged and reported as false. A caller cannot tell "disabled" from "could not
        // be read".
        try
        {
            // If the call throws, the assignment is skipped and enabled keeps the false it was
            // given above, because nothing else in the method changes it.
            enabled = MsgNotificationConfig.getMsgNotifEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            // The exception stops here. The other system-wide getters in this class rethrow as
            // AVMException, but this one returns normally after logging.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting system-wide notification enabled value." + e.getMessage());
        }

        return enabled;
    }

    /**
     * Set value of enabled attribute in the system wide notification config.
     *
     * @param enabled       true to set to true, false to set to false
     * @exception AVMException thrown when there is an error mapped from service space error
     */
    public void setNotifEnable(boolean enabled) throws AVMException
    {
        try
        {
            // This is the method's only step, so a failure cannot leave part of the change written
            // by this method.
            MsgNotificationConfig.setMsgNotifEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            // The code is read once and tested in a fixed order. The first match throws, so
            // exactly one AVMException leaves the catch whatever the code is.
            int errCode = e.getErrCode();

            // The same e.getMessage() text goes into the trace and into the AVMException, so the
            // UI message and the log line carry the same detail.
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting system-wide notification enabled value. " + e.getMessage());

            // Config error codes map to UI codes: 1 gives internal error, 8 gives SMTP not
            // configured, 5 gives invalid attribute, and anything else gives UNKNOWN_CODE. The
            // same pattern, with setter-specific UI codes, recurs in the system-wide setters
            // below.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INVALID_ATTRIBUTE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Access value of system wide notification config preference.
     *
     * @return String       "Urgent Messages" or "All Messages"
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public String getNotifEnableMsgType() throws AVMException
    {
        try
        {
            String msgType = PREFERENCE_URGENT;  //default value
            // equals is called on this result, so a null here would surface as
            // NullPointerException, which the catch below does not turn into AVMException.
            String msgNotifPreference = MsgNotificationConfig.getMsgNotifPreference();

            // Any stored value other than "A" or "U", including "", is reported as "Urgent
            // Messages" through the default above.
            if (msgNotifPreference.equals("A"))
                msgType = PREFERENCE_ALL;
            else if(msgNotifPreference.equals("U"))
                msgType = PREFERENCE_URGENT;

            // Worked values: a stored "A" returns "All Messages", while "U", "u" and "X" all
            // return "Urgent Messages", the last two through the default.
            return msgType;
        }
        catch(MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting system-wide notification preference value." + e.getMessage());
            // Only the message is kept. getErrCode is not consulted, so the caller receives an
            // AVMException built from text alone.
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Set value of system wide notification config preference.
     *
     * @param msgType       "Urgent Messages" or "All Messages"
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setNotifEnableMsgType(String msgType) throws AVMException
    {
        // msgType is dereferenced by equals, so null throws NullPointerException instead of being
        // ignored like an unknown label.
        try
        {
            // A msgType that matches neither constant exactly writes nothing and raises no error.
            if(msgType.equals(PREFERENCE_ALL))
                MsgNotificationConfig.setMsgNotifPreference("A");
            else if(msgType.equals(PREFERENCE_URGENT))
                MsgNotificationConfig.setMsgNotifPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting system-wide notification preference value." + e.getMessage());

            // The same three config codes as in setNotifEnable lead here to the ENABLE_PREFERENCE
            // UI codes, so the UI can tell which system-wide field failed to save even when the
            // config code is identical.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_INVALID_ATTRIBUTE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Accesses the configuration to see if notification retrieval
     * is supported.
     *
     * @return boolean      true if supported, otherwise false
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public boolean getNotifEnableRetrieve() throws AVMException
    {
        try
        {
            // Each call goes to the configuration. No value is cached in this singleton, so a
            // change made elsewhere shows on the next call.
            return MsgNotificationConfig.getMsgNotifAllowLogin();
        }
        catch(MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting system-wide notification allow login." + e.getMessage());
            // A read failure here is not folded into false as it is in getNotifEnable. The caller
            // gets an AVMException and must decide what to show.
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Sets system level notification configuration.
     *
     * @param enabled       true or false
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setNotifEnableRetrieve(boolean enabled) throws AVMException
    {
        try
        {
            // The boolean is handed over unchanged. The method neither reads the current value
            // first nor skips the write when the value already matches.
            MsgNotificationConfig.setMsgNotifAllowLogin(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting system-wide notification allow login." + e.getMessage());

            // The mapping uses the ENABLE_RETRIEVE UI codes for config codes 1, 8 and 5. Any other
            // code gives UNKNOWN_CODE.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_INVALID_ATTRIBUTE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Accesses the configuration determine if notification attaches
     * VM.
     *
     * @return boolean      true or false
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public boolean getNotifEnableAttachVM()throws AVMException
    {
        try
        {
            // This is the system-wide attach-voicemail flag. The per-owner flag is read separately
            // by getEmailInboxAttachVM through the device with code 32.
            return MsgNotificationConfig.getMsgNotifAttachVM();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting system-wide notification attach voicemail." + e.getMessage());
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Sets boolean determining whether notification attaches VM.
     *
     * @param attachVM      true or false
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setNotifEnableAttachVM(boolean attachVM) throws AVMException
    {
        try
        {
            MsgNotificationConfig.setMsgNotifAttachVM(attachVM);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting system-wide notification attach voicemail." + e.getMessage());

            // The UI codes here come from the ENABLE_ATTACH_VM family, which is distinct from the
            // NOTIF_DEVICE_ATTACH_VM codes used by the per-owner setter setEmailInboxAttachVM.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_INVALID_ATTRIBUTE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Access the timeout in minutes value for System
     * Wide notification configuration.
     *
     * @return String      number of minutes until hang up
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public String getHangUp() throws AVMException
    {
        // Returned as a decimal string; a timeout of 5 becomes "5".
        String hangUp = "";
        try
        {
            // The timeout comes back as an int and is not range-checked here, so 0 or a negative
            // value is reported as it is. For example, -1 becomes "-1".
            int msgNotifConnectTimeout = MsgNotificationConfig.getMsgNotifConnectTimeout();
            Integer i = new Integer(msgNotifConnectTimeout);
            hangUp = i.toString();
        }
        catch(MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting hang up." + e.getMessage());
            throw new AVMException(e.getMessage());
        }

        // The empty initial value is never returned: the try either assigns the converted text or
        // the catch throws.
        return hangUp;
    }

    /**
     * Set the timeout in minutes value to the System
     * Wide notification configuration.
     *
     * @param hangUp        number of minutes
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setHangUp(String hangUp) throws AVMException
    {
        try
        {
            // The string is parsed as a decimal int. A null, empty or non-numeric value throws
            // NumberFormatException, which is unchecked, is not mapped here, and reaches the
            // caller before the configuration is touched.
            MsgNotificationConfig.setMsgNotifConnectTimeout(new Integer(hangUp));
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting hang up." + e.getMessage());

            // The HANG_UP UI codes pair with the usual config codes 1, 8 and 5, the same three
            // that the other system-wide setters test.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_HANG_UP_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_HANG_UP_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_HANG_UP_INVALID_ATTRIBUTE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Accesses the configuration determine if live-record notification
     * is enabled.
     *
     * @return boolean      true or false
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public boolean getLiveRecordNotifEnabled() throws AVMException
    {
        try
        {
            // A read failure becomes an AVMException without a UI code. The live-record code 11 is
            // tested only by the setter below.
            return MsgNotificationConfig.getLiveRecordNotifEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting live-record notification enabled." + e.getMessage());
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Sets the property of live-record notification to the given
     * state.
     *
     * @param enabled       true or false
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setLiveRecordNotifEnabled(boolean enabled) throws AVMException
    {
        try
        {
            // When the configuration rejects the change with code 11, the caller gets the
            // LIVE_RECORD UI code that points at the system-wide flag, which is the one written by
            // setNotifEnable.
            MsgNotificationConfig.setLiveRecordNotifEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting live record notification to enabled. " + e.getMessage());

            // Code 11 is specific to live-record notification and means system-wide notification
            // is not enabled. Codes 1 and 5 reuse the system-wide enable UI codes. Code 8 has no
            // case here and becomes UNKNOWN_CODE.
            if (errCode == MsgNotificationConfigException.MSG_NOTIF_NOT_ENABLED)
                throw new AVMException(UIErrorCodes.LIVE_RECORD_NOTIFICATION_ENABLE_SYSTEM_WIDE_NOTIFICATON_NOT_ENABLED,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INVALID_ATTRIBUTE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    // Notification: Text-configuration methods
    /**
     * Gets the text that must precede the message in
     * notification messages.
     *
     * @return String       text that precedes message
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public String getPreTextMessage() throws AVMException
    {
        try
        {
            // Errors from the text getters and setters are rethrown with the message only, without
            // a UI error code.
            return MsgNotificationConfig.getPreNotificationText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting pre-text notification message." + e.getMessage());
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Sets the text that must precede the message in
     * notification messages.
     *
     * @param text      text that precedes message
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setPreTextMessage(String text) throws AVMException
    {
        try
        {
            // The text is passed on as given; any checks on its content happen in the
            // configuration layer.
            MsgNotificationConfig.setPreNotificationText(text);
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting pre-text notification message." + e.getMessage());
            // As in the getter, no UI code is set, so whatever code the configuration used is
            // dropped and only the message reaches the caller.
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Gets the text that must follow the message in
     * notification messages.
     *
     * @return String       text that follows the message
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public String getPostTextMessage() throws AVMException
    {
        try
        {
            // Pre-text and post-text are separate configuration values, so setting one through
            // this class never changes the other.
            return MsgNotificationConfig.getPostNotificationText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting post-text notification message." + e.getMessage());
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Sets the text that must follow the message in
     * notification messages.
     *
     * @param text      text that follows message
     * @exception AVMException when the is an error that is mapped from the service space error
     */
    public void setPostTextMessage(String text) throws AVMException
    {
        try
        {
            // The text is forwarded unchanged, null included, so whether null or an empty string
            // is accepted is decided by setPostNotificationText.
            MsgNotificationConfig.setPostNotificationText(text);
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting post-text notification message." + e.getMessage());
            throw new AVMException(e.getMessage());
        }
    }

    // other methods
    private synchronized NotificationUserObject ReadByMailboxId(String mailboxId)
        throws AVMException
    {
        // Builds one user row from a mailbox id: owner, mailbox type, primary extension and the
        // owner's notification flag. The method is synchronized on the singleton, so all
        // concurrent reads through getInstance() run one at a time.
        NotificationUserObject notificationUser = new NotificationUserObject();

        // The outer handler catches nativeSysdbException from any of the reads below, including
        // the owner, type and extension reads, and turns it into a message-only AVMException.
        try
        {
            // The unique id is the mailbox id, so a row reached through ReadByOwnerId is still
            // identified by its mailbox and not by the owner id the list was built from.
            notificationUser.setUniqueId(mailboxId);

            // owner

            String ownerDn = "";
            // space keeps the DN prefix in front of the owner. It is declared outside the inner
            // try because the primary-extension path below is rebuilt from it.
            String space = "";
            // This inner try catches only xactSysdbException. A nativeSysdbException from the
            // owner read skips the 1005 path and reaches the outer handler, which throws without
            // that code.
            try
            {
                // lastIndexOf is called on the returned value, so a null ownerDn would throw
                // NullPointerException rather than the 1005 AVMException below.
                ownerDn =  CommonSysdbOperations.loadStringAttr(m_mailboxesPath, mailboxId, "ownerDn");

                // Split the owner DN at its last separator
                int last = ownerDn.lastIndexOf("/");
                //set the 1st text ie the space
                space = ownerDn.substring(0,last+1);  // keep "/"
                // The part after the last "/" is the owner; everything up to and including it is
                // kept in space. For ownerDn "a/b/c", last is 3, space is "a/b/" and the owner is
                // "c". With no "/", last is -1, space is "" and the whole DN becomes the owner.
                notificationUser.setOwner(ownerDn.substring(last + 1));
            }
            catch (xactSysdbException e)
            {
                // Failing to read ownerDn aborts the whole read with code 1005, unlike the type
                // and the extension, which are allowed to fail.
                Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                    "VM SS returned null for owner for " + mailboxId);
                throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,
                            "VM SS returned null for owner for " + mailboxId);
            }

            // type

            try
            {
                // Only xactSysdbException is swallowed for the type. Other failures of this read
                // reach the outer nativeSysdbException handler or the caller.
                int mailboxType = CommonSysdbOperations.loadIntAttr(m_mailboxesPath, mailboxId, "mailboxType");
                // setType runs only when the read succeeds. Otherwise the object keeps whatever
                // type NotificationUserObject starts with.
                notificationUser.setType(mailboxType);
            }
            catch (xactSysdbException xe)
            {
                // the type is left unset when it cannot be read
            }

            // primary extension

            notificationUser.setPrimaryExtension("");

            // A failure here is only traced. The mailbox is still returned, with the empty primary
            // extension set just above.
            try
            {
                // space + owner rebuilds the full ownerDn, so the extension is read from the
                // owner's own node under "TelephoneNumbers".
                notificationUser.setPrimaryExtension(
                    CommonSysdbOperations.loadStringAttr(space + notificationUser.getOwner(),"TelephoneNumbers", "primaryExtension"));
            }
            catch (sysdbException e)
            {
                Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                    "Problem reading the Primary Extension for Mailbox " + mailboxId + ". " + e.getMessage());
            }

            // Get the notification user status
            notificationUser.setNotifEnabled(ownerNotificationEnabled(notificationUser.getOwner()));

            // On success the row carries unique id, owner, primary extension (possibly empty) and
            // the notification flag, plus a type only if its read succeeded.
            return notificationUser;

        }
        catch (nativeSysdbException nee)
        {
            // This handler covers every nativeSysdbException raised inside the method. The
            // AVMException it throws carries only a message, not the 1005 code used for the
            // ownerDn failure.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "VM SS returned null for owner for " + mailboxId);
            throw new AVMException("VM SS returned null for owner for " + mailboxId);
        }
    }

    /**
     * getUserList calls this once for each subscriber id the filter keeps. Both the mailbox-id
     * lookup here and the mailbox read must succeed, or the whole list fails.
     */
    private NotificationUserObject ReadByOwnerId(String ownerId) throws AVMException
    {
        // Maps an owner id to its personal mailbox id through the personalMbx attribute under
        // m_mbxSubsPath, then reads that mailbox.
        String mailboxId = null;
        try
        {
            // Reads the personalMbx attribute of the ownerId node under m_mbxSubsPath. The value
            // becomes the key used under m_mailboxesPath by ReadByMailboxId.
            mailboxId = CommonSysdbOperations.loadStringAttr(
                    m_mbxSubsPath, ownerId, PERSONAL_MBX);

        }
        catch (xactSysdbException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error while reading Mailbox by owner=" + ownerId + ". " + e.getMessage());
            // Both catch blocks throw the same 1005 code with the same wording. A transaction
            // failure and a native failure therefore differ only in the embedded exception
            // message.
            throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,
                "Error while reading Mailbox by owner=" + ownerId + ". " + e.getMessage());
        }
        catch (nativeSysdbException e1)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error while reading Mailbox by owner=" + ownerId + ". " + e1.getMessage());
            throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,
                "Error while reading Mailbox by owner=" + ownerId + ". " + e1.getMessage());
        }

        // An empty mailbox id is rejected with the same 1005 code as a failed read, so callers
        // cannot tell "no mailbox" from "read error" by code alone.
        if (mailboxId.length() == 0)
        {
            // Reaching here means the read succeeded but gave an empty id, as for an owner whose
            // personalMbx attribute is "". The trace and the exception word this case differently.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Mailbox Identifier is invalid.");
            throw new AVMException(Constants.E_AVM_MBXDOESNOTEXIST,
                        "Mailbox Identifier returned is empty.");
        }

        // The synchronized lock is taken only inside ReadByMailboxId, not during the mailbox id
        // lookup above.
        return ReadByMailboxId(mailboxId);
    }

    /**
     * Get the list of all voicemail users.
     *
     * @return the user list
     * @throws AVMException
     */
    public ArrayList getUserList() throws AVMException
    {
        // An empty filter means no filtering: every voicemail subscriber is returned.
        return getUserList("");
    }

    /**
     * Get the user list based on the given glob filter.
     *
     * @param globFilter
     * @return the user list
     * @throws AVMException
     */
    public ArrayList getUserList(String globFilter) throws AVMException
    {
        // Each matching subscriber becomes one NotificationUserObject, in the order the subscriber
        // array lists them.
        ArrayList userList = new ArrayList();
        // Every failure inside leaves through one of the two catches or as the AVMException from
        // ReadByOwnerId, so the caller gets either the full list or an exception.
        try
        {
            // The subscriber ids are owner ids, which are later resolved to mailboxes through
            // m_mbxSubsPath. This read can throw MsgNotificationConfigException, which the first
            // catch below handles.
            String [] vmSubscribers = VoicemailHelper.getVMSubscribers();

            // user is reassigned on every match and added straight away, so each list entry is the
            // distinct object that ReadByOwnerId returned for that id.
            NotificationUserObject user = null;
            // A null subscriber array yields an empty list rather than an error.
            if (vmSubscribers != null) {
                // A fresh compiler and matcher are built on every call, so no match state is
                // shared between callers of the singleton.
                GlobCompiler compiler = new GlobCompiler();
                // pattern stays null when globFilter is null. That case never reaches contains,
                // because the loop tests for null before the pattern branch.
                Perl5Pattern pattern = null;
                Perl5Matcher matcher = new Perl5Matcher();

                // case-insensitive, read-only glob pattern
                if (globFilter != null)
                    pattern = (Perl5Pattern) compiler.compile(globFilter, 9);

                // 9 is GlobCompiler.CASE_INSENSITIVE_MASK (1) ORed with READ_ONLY_MASK (8). The
                // pattern is compiled before the loop even when the filter is empty and will not
                // be used. A malformed filter therefore fails the whole call with
                // MalformedPatternException before any owner is read.
                for (int i = 0; i < vmSubscribers.length; i++) {
                    // An empty filter takes every subscriber id without consulting the pattern.
                    if (globFilter == null || globFilter.equals("")) {
                        // ReadByOwnerId failures are not caught in this method. A single owner
                        // that cannot be read aborts the whole list with its AVMException, and no
                        // partial list is returned.
                        user = ReadByOwnerId(vmSubscribers[i]);
                        // Each accepted subscriber costs four sysdb reads (personalMbx, ownerDn,
                        // mailboxType, primaryExtension) and one notification-flag lookup, so the
                        // call's cost grows with the number of subscribers kept.
                        userList.add(user);
                    } else if (matcher.contains(vmSubscribers[i], pattern)) {
                        // contains() succeeds when the compiled pattern is found anywhere in the
                        // id, not only when it spans the whole id.
                        user = ReadByOwnerId(vmSubscribers[i]);
                        // For example, the filter "jo*" compiled case-insensitively keeps "john"
                        // and "JoAnn", and also "bjorn", because contains finds "jo" inside it.
                        userList.add(user);
                    }
                }
            }
        }
        catch (MsgNotificationConfigException sysdbExp)
        {
            // This catch covers getVMSubscribers. ReadByOwnerId reports its failures as
            // AVMException, which passes through without being caught here.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                "Error getting list of Voicemail subscribers." + sysdbExp.getMessage());
            throw new AVMException(sysdbExp.getMessage());
        }
        catch (MalformedPatternException e)
        {
            // Reached when GlobCompiler rejects the filter. The parser's message is traced with no
            // added context and reused as the AVMException text.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                e.getMessage());
            throw new AVMException(e.getMessage());
        }

        // Without a filter the list has one entry per subscriber. With a filter it may be empty
        // when nothing matches, which is not treated as an error.
        return userList;
    }

    /**
     * Enables or disables notification for the given owner.
     *
     * @param ownerId
     * @param notifEnabled
     */
    public void setOwnerNotification(String ownerId, boolean notifEnabled)
            throws  AVMException
    {
        try
        {
            // Errors are rethrown with the message only, without a UI error code.
            MsgNotificationConfig.setUserMsgNotifEnabled(ownerId, notifEnabled);
        }
        catch ( MsgNotificationConfigException e )
        {
            // The trace includes the requested boolean, so a failed enable and a failed disable
            // can be told apart in the log.
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "Error setting user notification " + notifEnabled +
                " for ownerId=" + ownerId + "." + e.getMessage());
            // No UI code is set, so whatever code the configuration used is dropped and the UI
            // sees the message text only.
            throw new AVMException(e.getMessage());
        }
    }

    /**
     * Method to get notification user status for a particular owner
     *
     * @param ownerId
     * @return boolean, enabled or not
     */
    public boolean ownerNotificationEnabled(String ownerId)
    {
        // Errors are logged and reported as false, never thrown. ReadByMailboxId depends on this,
        // so one bad owner does not fail a whole user read.
        boolean notifEnabled = false;

        try
        {
            // This is the per-owner flag alone. This method does not combine it with the
            // system-wide flag from getNotifEnable.
            notifEnabled = MsgNotificationConfig.getUserMsgNotifEnabled(ownerId);
        }
        catch ( MsgNotificationConfigException e )
        {
            // The trace names the owner but leaves out the exception message, so the cause of the
            // failure is not logged here.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                    "Error getting user notification enabled value for ownerId= " + ownerId);
        }

        // ReadByMailboxId stores this value directly in the row, so a user shown as disabled may
        // also be one whose flag could not be read.
        return notifEnabled;
    }


    /**
     * Method to get notification Device list for a particular user
     *
     * @param ownerId - user or owner object
     * @return ArrayList of NotifDevices
     */
    public ArrayList<DeviceList> getNotifDevices( String ownerId)  throws AVMException
    {
        // The list is typed with DeviceList, unlike the raw ArrayList returned by getUserList and
        // getSchedule.
        ArrayList<DeviceList> devices = new ArrayList<DeviceList>();

        try
        {
            // Produces one DeviceList per VMDevice, in the order returned. An owner with no
            // devices yields an empty list.
            VMDevice [] tempDevices = MsgNotificationConfig.getVMDevicesByOwner(ownerId);

            // The loop reads tempDevices.length directly, so the array must be non-null. A
            // zero-length array skips the loop.
            for ( int x =0;x < tempDevices.length; x++)
            {
                VMDevice tempVMDevice = tempDevices[x];
                // The VMDevice wraps a Device. The enabled flag comes from the wrapper, while type
                // and contact come from the inner Device.
                Device tempDevice = tempVMDevice.getDevice();

                // A fresh DeviceList is built per VMDevice and gets three fields only. Extra text,
                // preference and schedule are not copied and need their own calls.
                DeviceList deviceList = new DeviceList();
                deviceList.setEnabled(tempVMDevice.getEnabled());
                deviceList.setDeviceType(tempDevice.getType());
                deviceList.setDestination(tempDevice.getContact());

                // This logs every device on the success path, not only on errors. The line shows
                // device type and enabled flag but not the destination.
                Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                    " Device: " + tempDevice.getType() + " Enabled: " + deviceList.getEnabled());

                devices.add(deviceList);
            }

            // The list keeps the order given by getVMDevicesByOwner. Nothing is sorted or
            // de-duplicated, so two entries of one type would both appear.
            return devices;
        }
        catch (MsgNotificationConfigException e)
        {
            // The device-list failure trace omits e.getMessage(), which survives only in the
            // AVMException text.
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                 "Error getting user notification device list for ownerId= " + ownerId);
            throw new AVMException(e.getMessage());
        }
    }

    ///////////////////////////////////////////////
    ////<editor-fold desc="NotificationDevice: Enabled">
    ///////////////////////////////////////////////
    private boolean getHomePhoneEnabled(String ownerId)  throws AVMException
    {
        // Private and reached only through case 1 of getNotificationDeviceEnabled, while its
        // setter is public. Outside code therefore reads this flag through the dispatcher but can
        // write it directly.
        boolean enabled = false;

        try
        {
            // Each call fetches the device afresh from the configuration. Nothing is cached
            // between getter and setter calls, so every call is a separate lookup.
            enabled = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).getEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting home phone notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());
            // The error code is dropped here. Readers get an AVMException with text only, while
            // the matching setter maps codes to NOTIF_DEVICE_ENABLED UI codes.
            throw new AVMException(e.getMessage());
        }

        // A lookup failure throws instead of falling back to the initial false, so a returned
        // false always came from the device.
        return enabled;
    }

    /**
     * The lookup and the write are chained in one expression. If getVMDeviceByOwner fails,
     * setEnabled is never called and nothing changes.
     */
    public void setHomePhoneEnabled(String ownerId, boolean enabled)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).setEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());

            // Device-enable error codes: 1 internal, 5 invalid attribute, 9 owner not found, 7
            // profile not found, 4 cannot enable device; anything else is unknown.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ENABLE_DEVICE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 2, the work phone. It is reached only through case 2 of
     * getNotificationDeviceEnabled and reads the flag as the home-phone getter does.
     */
    private boolean getWorkPhoneEnabled(String ownerId)  throws AVMException
    {
        boolean enabled = false;

        try
        {
            enabled =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).getEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting work phone notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return enabled;
    }

    /**
     * Device code 2. The mapping below uses the five NOTIF_DEVICE_ENABLED codes and has no SMTP
     * case, unlike the text-pager and email-inbox setters.
     */
    public void setWorkPhoneEnabled(String ownerId, boolean enabled)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).setEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ENABLE_DEVICE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 4, the cell phone, reached only through case 4 of getNotificationDeviceEnabled.
     */
    private boolean getCellPhoneEnabled(String ownerId)  throws AVMException
    {
        boolean enabled = false;

        try
        {
            enabled =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).getEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting cell phone notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return enabled;
    }

    /**
     * Device code 4. Config code 8 falls through to UNKNOWN_CODE here, as it does in the other
     * phone setters.
     */
    public void setCellPhoneEnabled(String ownerId, boolean enabled)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).setEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ENABLE_DEVICE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 8. The trace text calls this the numeric pager, which is a separate device from
     * the text pager at code 16.
     */
    private boolean getPagerEnabled(String ownerId)  throws AVMException
    {
        boolean enabled = false;

        try
        {
            enabled =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).getEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting numeric pager notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return enabled;
    }

    /**
     * Device code 8, mapped like the phone setters, with no SMTP case.
     */
    public void setPagerEnabled(String ownerId, boolean enabled)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).setEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ENABLE_DEVICE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 16, the text pager, reached only through case 16 of
     * getNotificationDeviceEnabled.
     */
    private boolean getTxtPagerEnabled(String ownerId)  throws AVMException
    {
        boolean enabled = false;

        try
        {
            enabled = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).getEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting text pager notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return enabled;
    }

    /**
     * Device code 16. Together with the email-inbox setter, it is one of the two enabled setters
     * with six mapped codes before UNKNOWN_CODE.
     */
    public void setTxtPagerEnabled(String ownerId, boolean enabled)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).setEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());

            // Only the text pager and email inbox setters map code 8 to SMTP not configured. In
            // the phone and numeric pager setters, code 8 becomes UNKNOWN_CODE.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ENABLE_DEVICE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 32. The same device also carries the attach-voicemail flag that
     * getEmailInboxAttachVM reads.
     */
    private boolean getEmailInboxEnabled(String ownerId)  throws AVMException
    {
        boolean enabled = false;

        try
        {
            enabled = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getEnabled();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting email inbox notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return enabled;
    }

    /**
     * Device code 32. A refusal to enable shows up as code 4 (cannot enable device) or code 8
     * (SMTP not configured), each with its own UI code.
     */
    public void setEmailInboxEnabled(String ownerId, boolean enabled)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).setEnabled(enabled);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device enabled for ownerId= " + ownerId + ". " +
                            e.getMessage());

            // Same mapping as the text pager, including code 8 for SMTP not configured.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ENABLE_DEVICE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_CANNOT_ENABLE_DEVICE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.SMTP_NOT_CONFIGURED)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ENABLED_SMTP_NOT_CONFIGURED,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * deviceType is a single-bit code: 1 home phone, 2 work phone, 4 cell phone, 8 numeric pager,
     * 16 text pager, 32 email inbox. Any other value, including a combination such as 3, returns
     * false without contacting the configuration.
     */
    public boolean getNotificationDeviceEnabled(String ownerId, int deviceType)  throws AVMException
    {
        // Each case hands off to a private getter that throws AVMException on failure. A false
        // from this method therefore means either a device reporting false or an unmatched code.
        boolean enabled = false;

        // Without the break after each case, a match would fall through and also run the lookups
        // for the device types below it.
        switch (deviceType)
        {
            case 1:
                enabled = getHomePhoneEnabled(ownerId);
                break;
            case 2:
                enabled = getWorkPhoneEnabled(ownerId);
                break;
            case 4:
                enabled = getCellPhoneEnabled(ownerId);
                break;
            case 8:
                enabled = getPagerEnabled(ownerId);
                break;
            case 16:
                enabled = getTxtPagerEnabled(ownerId);
                break;
            case 32:
                enabled = getEmailInboxEnabled(ownerId);
                break;
        }

        return enabled;
    }

    /**
     * An unrecognised deviceType, such as 0, 3 or 64, does nothing and raises no error, so the
     * caller sees success.
     */
    public void setNotificationDeviceEnabled(String ownerId, int deviceType, boolean enabled)  throws AVMException
    {
        // Each case calls a public setter that can also be called directly. This method only adds
        // the selection by deviceType.
        switch (deviceType)
        {
            case 1:
                setHomePhoneEnabled(ownerId, enabled);
                break;
            case 2:
                setWorkPhoneEnabled(ownerId, enabled);
                break;
            case 4:
                setCellPhoneEnabled(ownerId, enabled);
                break;
            case 8:
                setPagerEnabled(ownerId, enabled);
                break;
            case 16:
                setTxtPagerEnabled(ownerId, enabled);
                break;
            case 32:
                setEmailInboxEnabled(ownerId, enabled);
                break;
        }
    }
    ///////////////////////////////////////////////
    ////</editor-fold>
    ///////////////////////////////////////////////


    ///////////////////////////////////////////////
    ////<editor-fold desc="NotificationDevice: Destination">
    ///////////////////////////////////////////////
    private String getHomePhoneDestination(String ownerId)  throws AVMException
    {
        // Private and reached only through case 1 of getDestination. The contact is read from the
        // inner Device, while the enabled flag is held by the VMDevice wrapper.
        String destination = "";

        try
        {
            destination =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).getDevice().getContact();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting home phone notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        // A failure throws, so the initial "" is not a fallback. The value returned is whatever
        // getContact gave.
        return destination;
    }

    /**
     * Writing the contact can fail in three ways: the device lookup
     * (MsgNotificationConfigException), the device itself (NotificationException) or the contact's
     * syntax (BadSyntaxException). Each uses its own code numbering.
     */
    private void setHomePhoneDestination(String ownerId, String destination)  throws AVMException
    {
        // The lookup, getDevice and setContact run as one chain, so a failed lookup means
        // setContact never runs. Each of the three catches maps its own exception type.
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).getDevice().setContact(destination);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE, e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            // NotificationException codes are numbered separately from config codes. Here 7 means
            // the phone number is restricted, while config code 7 above means profile not found.
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device destination for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, ne.getMessage());
            else if (errCode == NotificationException.PHONE_NUMBER_RESTRICTED)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PHONE_NUMBER_RESTRICTED,
                    ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            // BadSyntaxException exposes its code through getErrorCode rather than getErrCode.
            // Only code 1 maps to invalid syntax.
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device destination for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 2, the work phone, reached only through case 2 of getDestination.
     */
    private String getWorkPhoneDestination(String ownerId)  throws AVMException
    {
        String destination = "";

        try
        {
            destination = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).getDevice().getContact();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting work phone notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return destination;
    }

    /**
     * Device code 2. It uses the same three-way mapping as the home-phone destination setter,
     * including PHONE_NUMBER_RESTRICTED for NotificationException code 7.
     */
    private void setWorkPhoneDestination(String ownerId, String destination)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).getDevice().setContact(destination);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE, e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device destination for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, ne.getMessage());
            else if (errCode == NotificationException.PHONE_NUMBER_RESTRICTED)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PHONE_NUMBER_RESTRICTED,
                    ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device destination for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX, bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 4, the cell phone, reached only through case 4 of getDestination.
     */
    private String getCellPhoneDestination(String ownerId)  throws AVMException
    {
        String destination = "";

        try
        {
            destination = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).getDevice().getContact();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting cell phone notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return destination;
    }

    /**
     * Device code 4, mapped like the home and work phone destination setters, so a restricted
     * number has its own UI code.
     */
    private void setCellPhoneDestination(String ownerId, String destination)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).getDevice().setContact(destination);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());


            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE, e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device destination for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, ne.getMessage());
            else if (errCode == NotificationException.PHONE_NUMBER_RESTRICTED)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PHONE_NUMBER_RESTRICTED,
                    ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device destination for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 8, the numeric pager, reached only through case 8 of getDestination.
     */
    private String getPagerDestination(String ownerId)  throws AVMException
    {
        String destination = "";

        try
        {
            destination = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).getDevice().getContact();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting numeric pager notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return destination;
    }

    /**
     * Device code 8. The numeric pager shares the phone mapping, so PHONE_NUMBER_RESTRICTED is
     * reported here as well.
     */
    private void setPagerDestination(String ownerId, String destination)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).getDevice().setContact(destination);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE, e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device destination for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, ne.getMessage());
            else if (errCode == NotificationException.PHONE_NUMBER_RESTRICTED)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PHONE_NUMBER_RESTRICTED,
                    ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device destination for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 16, the text pager. Its destination is read with getContact, like the phone
     * numbers.
     */
    private String getTxtPagerDestination(String ownerId)  throws AVMException
    {
        String destination = "";

        try
        {
            destination = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).getDevice().getContact();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting text pager notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return destination;
    }

    /**
     * Device code 16. The destination is still written with setContact, and the config and syntax
     * mappings match the phone setters.
     */
    private void setTxtPagerDestination(String ownerId, String destination)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).getDevice().setContact(destination);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE, e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device destination for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            // For the text pager, only NotificationException code 1 is mapped. Code 7, which means
            // restricted number for the phone and numeric pager destinations, becomes UNKNOWN_CODE
            // here.
            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device destination for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            // BadSyntaxException code 1 maps to the same NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX
            // code for all six device types, so the UI code alone does not say which device
            // rejected the value.
            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }


    /**
     * Device code 32, the email inbox, reached only through case 32 of getDestination.
     */
    private String getEmailInboxDestination(String ownerId)  throws AVMException
    {
        String destination = "";

        try
        {
            destination = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getDevice().getContact();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting email inbox notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return destination;
    }

    /**
     * Device code 32. Its config and syntax mappings match the other destination setters.
     */
    private void setEmailInboxDestination(String ownerId, String destination)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getDevice().setContact(destination);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device destination for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_ATTRIBUTE, e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device destination for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            // As with the text pager, only code 1 is mapped for the email destination.
            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device destination for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_DESTINATION_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Same device codes as getNotificationDeviceEnabled. An unmatched deviceType returns ""
     * without any lookup.
     */
    public String getDestination(String ownerId, int deviceType)  throws AVMException
    {
        // A matched code returns getContact's value and a failure throws. A result of "" can
        // therefore mean an unmatched code or an empty stored contact.
        String destination = "";

        switch (deviceType)
        {
            case 1:
                destination = getHomePhoneDestination(ownerId);
                break;
            case 2:
                destination = getWorkPhoneDestination(ownerId);
                break;
            case 4:
                destination = getCellPhoneDestination(ownerId);
                break;
            case 8:
                destination = getPagerDestination(ownerId);
                break;
            case 16:
                destination = getTxtPagerDestination(ownerId);
                break;
            case 32:
                destination = getEmailInboxDestination(ownerId);
                break;
        }

        return destination;
    }

    /**
     * An unrecognised deviceType writes nothing and reports no error.
     */
    public void setDestination(String ownerId, int deviceType, String destination)  throws AVMException
    {
        // Every case reaches a private setter, so this switch is the only route by which outside
        // code changes a destination through this class.
        switch (deviceType)
        {
            case 1:
                setHomePhoneDestination(ownerId, destination);
                break;
            case 2:
                setWorkPhoneDestination(ownerId, destination);
                break;
            case 4:
                setCellPhoneDestination(ownerId, destination);
                break;
            case 8:
                setPagerDestination(ownerId, destination);
                break;
            case 16:
                setTxtPagerDestination(ownerId, destination);
                break;
            case 32:
                setEmailInboxDestination(ownerId, destination);
                break;
        }
    }
    ///////////////////////////////////////////////
    ////</editor-fold>
    ///////////////////////////////////////////////


    ///////////////////////////////////////////////
    ////<editor-fold desc="NotificationDevice: Extra information">
    ///////////////////////////////////////////////
    private String getHomePhoneExtraInformation(String ownerId)  throws AVMException
    {
        // Private and reached only through case 1 of getExtraInformation. The value is read from
        // the inner Device with getExtraText.
        String extraInfo = "";

        try
        {
            extraInfo =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).getDevice().getExtraText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting home phone notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return extraInfo;
    }

    /**
     * Extra text follows the same three-exception pattern as the destination setters.
     * NotificationException maps only code 1 for every device type.
     */
    private void setHomePhoneExtraInformation(String ownerId, String extraInfo)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).getDevice().setExtraText(extraInfo);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());

            // Uses the NOTIF_DEVICE_EXTRA_INFO UI family. It parallels the destination mapping for
            // config codes 1, 5, 9 and 7.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device extra information for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device extra information for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 2, the work phone, reached only through case 2 of getExtraInformation.
     */
    private String getWorkPhoneExtraInformation(String ownerId)  throws AVMException
    {
        String extraInfo = "";

        try
        {
            extraInfo = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).getDevice().getExtraText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting work phone notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return extraInfo;
    }

    /**
     * Device code 2. Its mapping matches the home-phone extra-text setter code for code.
     */
    private void setWorkPhoneExtraInformation(String ownerId, String extraInfo)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).getDevice().setExtraText(extraInfo);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device extra information for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device extra information for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 4, the cell phone, reached only through case 4 of getExtraInformation.
     */
    private String getCellPhoneExtraInformation(String ownerId)  throws AVMException
    {
        String extraInfo = "";

        try
        {
            extraInfo = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).getDevice().getExtraText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting cell phone notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return extraInfo;
    }

    /**
     * Device code 4. Its extra text is written with setExtraText on the inner Device.
     */
    private void setCellPhoneExtraInformation(String ownerId, String extraInfo)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).getDevice().setExtraText(extraInfo);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device extra information for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device extra information for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 8, the numeric pager, reached only through case 8 of getExtraInformation.
     */
    private String getPagerExtraInformation(String ownerId)  throws AVMException
    {
        String extraInfo = "";

        try
        {
            extraInfo = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).getDevice().getExtraText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting numeric pager notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return extraInfo;
    }

    /**
     * Device code 8. Like every extra-text setter, it has no PHONE_NUMBER_RESTRICTED case.
     */
    private void setPagerExtraInformation(String ownerId, String extraInfo)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).getDevice().setExtraText(extraInfo);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device extra information for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device extra information for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 16, the text pager, reached only through case 16 of getExtraInformation.
     */
    private String getTxtPagerExtraInformation(String ownerId)  throws AVMException
    {
        String extraInfo = "";

        try
        {
            extraInfo = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).getDevice().getExtraText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting text pager notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return extraInfo;
    }

    /**
     * Device code 16. Its mapping is the same as for the other five devices.
     */
    private void setTxtPagerExtraInformation(String ownerId, String extraInfo)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).getDevice().setExtraText(extraInfo);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device extra information for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device extra information for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * Device code 32, the email inbox, reached only through case 32 of getExtraInformation.
     */
    private String getEmailInboxExtraInformation(String ownerId)  throws AVMException
    {
        String extraInfo = "";

        try
        {
            extraInfo = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getDevice().getExtraText();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting email inbox notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return extraInfo;
    }

    /**
     * Device code 32. The extra text of this device is kept apart from its destination and its
     * attach-voicemail flag.
     */
    private void setEmailInboxExtraInformation(String ownerId, String extraInfo)  throws AVMException
    {
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getDevice().setExtraText(extraInfo);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device extra information for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_PROFILE_NOT_FOUND,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
        catch( NotificationException ne )
        {
            int errCode = ne.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device extra information for ownerId= " + ownerId + ". " +
                            ne.getMessage());

            if (errCode == NotificationException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INTERNAL_ERROR, ne.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, ne.getMessage());
        }
        catch( BadSyntaxException bs )
        {
            int errCode = bs.getErrorCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device extra information for ownerId= " + ownerId + ". " +
                            bs.getMessage());

            if( errCode == BadSyntaxException.INVALID_SYNTAX )
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_EXTRA_INFO_INVALID_SYNTAX,
                    bs.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
        }
    }

    /**
     * An unmatched deviceType returns "" without any lookup.
     */
    public String getExtraInformation(String ownerId, int deviceType)  throws AVMException
    {
        // As with getDestination, a result of "" may mean an unmatched code or an empty stored
        // text.
        String extraInfo = "";

        switch (deviceType)
        {
            case 1:
                extraInfo = getHomePhoneExtraInformation(ownerId);
                break;
            case 2:
                extraInfo = getWorkPhoneExtraInformation(ownerId);
                break;
            case 4:
                extraInfo = getCellPhoneExtraInformation(ownerId);
                break;
            case 8:
                extraInfo = getPagerExtraInformation(ownerId);
                break;
            case 16:
                extraInfo = getTxtPagerExtraInformation(ownerId);
                break;
            case 32:
                extraInfo = getEmailInboxExtraInformation(ownerId);
                break;
        }

        return extraInfo;
    }

    /**
     * An unrecognised deviceType writes nothing and reports no error.
     */
    public void setExtraInformation(String ownerId, int deviceType, String extraInfo)  throws AVMException
    {
        // Like setDestination, this switch is the only route from outside the class to the private
        // extra-text setters.
        switch (deviceType)
        {
            case 1:
                setHomePhoneExtraInformation(ownerId, extraInfo);
                break;
            case 2:
                setWorkPhoneExtraInformation(ownerId, extraInfo);
                break;
            case 4:
                setCellPhoneExtraInformation(ownerId, extraInfo);
                break;
            case 8:
                setPagerExtraInformation(ownerId, extraInfo);
                break;
            case 16:
                setTxtPagerExtraInformation(ownerId, extraInfo);
                break;
            case 32:
                setEmailInboxExtraInformation(ownerId, extraInfo);
                break;
        }
    }
    ///////////////////////////////////////////////
    ////</editor-fold>
    ///////////////////////////////////////////////


    ///////////////////////////////////////////////
    ////<editor-fold desc="NotificationDevice: Notification Preference">
    ///////////////////////////////////////////////
    private String getHomePhoneNotifPref(String ownerId)  throws AVMException
    {
        // Private and reached only through case 1 of getNotifPref. The stored one-letter code is
        // turned into a label before it is returned.
        String notifPref = "";

        try
        {
            // preference must be non-null for the equals calls below. A null would throw
            // NullPointerException, which is not caught here.
            String preference =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 1)).getPreference();

            // A stored preference other than "A" or "U" is returned as "", unlike the system-wide
            // getter, which defaults to "Urgent Messages".
            if (preference.equals("A"))
                notifPref = PREFERENCE_ALL;
            else if (preference.equals("U"))
                notifPref = PREFERENCE_URGENT;
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting home phone notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        // Worked values: a stored "A" returns "All Messages", "U" returns "Urgent Messages", and
        // "a" or "" returns "".
        return notifPref;
    }

    private void setHomePhoneNotifPref(String ownerId, String notifPref)  throws AVMException
    {
        // notifPref is dereferenced by equals only after the lookup, so a null label throws
        // NullPointerException only once the device has been found.
        try
        {
            VMDevice device = MsgNotificationConfig.getVMDeviceByOwner(ownerId, 1);
            // The device is fetched before the label is checked. An owner or profile error
            // therefore still surfaces even when an unrecognised label would write nothing.
            if (notifPref.equals(PREFERENCE_ALL))
                device.setPreference("A");
            else if (notifPref.equals(PREFERENCE_URGENT))
                device.setPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting home phone notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());

            // Adds code 3, cannot set preference, to the usual 1/5/9/7 device mapping.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_SET_PREFERENCE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 2, the work phone. It uses the same letter-to-label translation as the
     * home-phone getter.
     */
    private String getWorkPhoneNotifPref(String ownerId)  throws AVMException
    {
        String notifPref = "";

        try
        {
            String preference = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 2)).getPreference();

            if (preference.equals("A"))
                notifPref = PREFERENCE_ALL;
            else if (preference.equals("U"))
                notifPref = PREFERENCE_URGENT;
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting work phone notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return notifPref;
    }

    /**
     * Device code 2. The label is checked against the two constants exactly, so "all messages"
     * writes nothing.
     */
    private void setWorkPhoneNotifPref(String ownerId, String notifPref) throws AVMException
    {
        try
        {
            // The lookup comes before the label check, as in the home-phone setter.
            VMDevice device = MsgNotificationConfig.getVMDeviceByOwner(ownerId, 2);
            if (notifPref.equals(PREFERENCE_ALL))
                device.setPreference("A");
            else if (notifPref.equals(PREFERENCE_URGENT))
                device.setPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting work phone notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_SET_PREFERENCE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 4, the cell phone, reached only through case 4 of getNotifPref.
     */
    private String getCellPhoneNotifPref(String ownerId)  throws AVMException
    {
        String notifPref = "";

        try
        {
            String preference =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 4)).getPreference();

            if (preference.equals("A"))
                notifPref = PREFERENCE_ALL;
            else if (preference.equals("U"))
                notifPref = PREFERENCE_URGENT;
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting cell phone notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return notifPref;
    }

    /**
     * Device code 4. Code 3, cannot set preference, has its own UI code, as in the other
     * preference setters.
     */
    private void setCellPhoneNotifPref(String ownerId, String notifPref) throws AVMException
    {
        try
        {
            VMDevice device = MsgNotificationConfig.getVMDeviceByOwner(ownerId, 4);
            if (notifPref.equals(PREFERENCE_ALL))
                device.setPreference("A");
            else if (notifPref.equals(PREFERENCE_URGENT))
                device.setPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting cell phone notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_SET_PREFERENCE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 8, the numeric pager, reached only through case 8 of getNotifPref.
     */
    private String getPagerNotifPref(String ownerId)  throws AVMException
    {
        String notifPref = "";

        try
        {
            String preference =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 8)).getPreference();

            if (preference.equals("A"))
                notifPref = PREFERENCE_ALL;
            else if (preference.equals("U"))
                notifPref = PREFERENCE_URGENT;
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting numeric pager notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return notifPref;
    }

    /**
     * Device code 8. Only "A" or "U" is ever written to the device.
     */
    private void setPagerNotifPref(String ownerId, String notifPref) throws AVMException
    {
        try
        {
            VMDevice device = MsgNotificationConfig.getVMDeviceByOwner(ownerId, 8);
            if (notifPref.equals(PREFERENCE_ALL))
                device.setPreference("A");
            else if (notifPref.equals(PREFERENCE_URGENT))
                device.setPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting numeric pager notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_SET_PREFERENCE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 16, the text pager, reached only through case 16 of getNotifPref.
     */
    private String getTxtPagerNotifPref(String ownerId)  throws AVMException
    {
        String notifPref = "";

        try
        {
            String preference =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 16)).getPreference();

            if (preference.equals("A"))
                notifPref = PREFERENCE_ALL;
            else if (preference.equals("U"))
                notifPref = PREFERENCE_URGENT;
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting text pager notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return notifPref;
    }

    /**
     * Device code 16. Its mapping is the same as for the other preference setters.
     */
    private void setTxtPagerNotifPref(String ownerId, String notifPref) throws AVMException
    {
        try
        {
            VMDevice device = MsgNotificationConfig.getVMDeviceByOwner(ownerId, 16);
            if (notifPref.equals(PREFERENCE_ALL))
                device.setPreference("A");
            else if (notifPref.equals(PREFERENCE_URGENT))
                device.setPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting text pager notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_SET_PREFERENCE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Device code 32, the email inbox, reached only through case 32 of getNotifPref.
     */
    private String getEmailInboxNotifPref(String ownerId)  throws AVMException
    {
        String notifPref = "";

        try
        {
            String preference =  (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getPreference();

            if (preference.equals("A"))
                notifPref = PREFERENCE_ALL;
            else if (preference.equals("U"))
                notifPref = PREFERENCE_URGENT;
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting email inbox notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return notifPref;
    }

    /**
     * Device code 32. An unknown label still costs one device lookup, which may throw.
     */
    private void setEmailInboxNotifPref(String ownerId, String notifPref) throws AVMException
    {
        try
        {
            VMDevice device = MsgNotificationConfig.getVMDeviceByOwner(ownerId, 32);
            if (notifPref.equals(PREFERENCE_ALL))
                device.setPreference("A");
            else if (notifPref.equals(PREFERENCE_URGENT))
                device.setPreference("U");
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error setting email inbox notification device notification preference for ownerId= " + ownerId + ". " +
                            e.getMessage());

            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_SET_PREFERENCE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_NOTIF_PREF_CANNOT_SET_PREFERENCE,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * An unmatched deviceType returns "" without any lookup.
     */
    public String getNotifPref(String ownerId, int deviceType)  throws AVMException
    {
        // No default label is supplied, unlike getNotifEnableMsgType. A result of "" comes back
        // both for an unmatched deviceType and for a stored code other than "A" or "U".
        String pref = "";

        switch (deviceType)
        {
            case 1:
                pref = getHomePhoneNotifPref(ownerId);
                break;
            case 2:
                pref = getWorkPhoneNotifPref(ownerId);
                break;
            case 4:
                pref = getCellPhoneNotifPref(ownerId);
                break;
            case 8:
                pref = getPagerNotifPref(ownerId);
                break;
            case 16:
                pref = getTxtPagerNotifPref(ownerId);
                break;
            case 32:
                pref = getEmailInboxNotifPref(ownerId);
                break;
        }

        return pref;
    }

    /**
     * An unrecognised deviceType writes nothing and reports no error.
     */
    public void setNotifPref(String ownerId, int deviceType, String pref)  throws AVMException
    {
        // The pref label must be exactly PREFERENCE_ALL or PREFERENCE_URGENT to change anything.
        // Any other text writes nothing, though the device lookup still runs and can throw.
        switch (deviceType)
        {
            case 1:
                setHomePhoneNotifPref(ownerId, pref);
                break;
            case 2:
                setWorkPhoneNotifPref(ownerId, pref);
                break;
            case 4:
                setCellPhoneNotifPref(ownerId, pref);
                break;
            case 8:
                setPagerNotifPref(ownerId, pref);
                break;
            case 16:
                setTxtPagerNotifPref(ownerId, pref);
                break;
            case 32:
                setEmailInboxNotifPref(ownerId, pref);
                break;
        }
    }
    ///////////////////////////////////////////////
    ////</editor-fold>
    ///////////////////////////////////////////////


    ///////////////////////////////////////////////
    ////<editor-fold desc="NotificationDevice: Attach Voicemail">
    ///////////////////////////////////////////////
    public boolean getEmailInboxAttachVM(String ownerId)  throws AVMException
    {
        // Attach-voicemail exists only for the email inbox device (code 32), so there is no
        // deviceType parameter.
        boolean attachVM = false;

        // This is the per-owner flag on the email device. It is separate from the system-wide
        // value returned by getNotifEnableAttachVM.
        try
        {
            // getAttachVM is read from the VMDevice wrapper, like getEnabled, and not from the
            // inner Device.
            attachVM = (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).getAttachVM();
        }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 2, Trace.T_NOTF_EMPTY,
                           "Error getting email inbox notification device attach voicemail for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }

        return attachVM;
    }

    public void setEmailInboxAttachVM(String ownerId, boolean attachVM)  throws AVMException
    {
        // The lookup and the write form one chain, so a failed lookup means setAttachVM never
        // runs.
        try
        {
            (MsgNotificationConfig.getVMDeviceByOwner(
                ownerId, 32)).setAttachVM(attachVM);
        }
        catch (MsgNotificationConfigException e)
        {
            int errCode = e.getErrCode();

            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error getting email inbox notification device attach voicemail for ownerId= " + ownerId + ". " +
                            e.getMessage());

            // Code 10 maps to cannot attach voicemail, in addition to the usual 1/5/9/7 device
            // mapping.
            if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_INTERNAL_ERROR,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_INVALID_ATTRIBUTE,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_OWNER_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_PROFILE_NOT_FOUND,
                    e.getMessage());
            else if (errCode == MsgNotificationConfigException.CANNOT_ATTACH_VM)
                throw new AVMException(UIErrorCodes.NOTIF_DEVICE_ATTACH_VM_CANNOT_ATTACH_VM,
                    e.getMessage());
            else
                throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
        }
    }
    ///////////////////////////////////////////////
    ////</editor-fold>
    ///////////////////////////////////////////////


    ///////////////////////////////////////////////
    ////<editor-fold desc="NotificationDevice: Schedule ">
    ///////////////////////////////////////////////
    public ArrayList getSchedule(String ownerId, int deviceType)  throws AVMException
    {

        // Returns a list of ScheduleTimeSlot rows built from the device's weekly schedule. On any
        // error it logs and throws, and no partial list is returned.
        ArrayList obtainedScheduleTimeSlots = new ArrayList();

        // Both MsgNotificationConfigException and NotificationException end in an AVMException
        // with text only. No code is mapped when a schedule is read.
        try
        {
            // deviceType goes straight to the service with no 1/2/4/8/16/32 switch. An unknown
            // value fails in the lookup instead of yielding an empty result as the other per-type
            // getters do.
            Schedule schedule = (MsgNotificationConfig.getVMDeviceByOwner(ownerId, deviceType)).
                getDevice().getSchedule();

            // Day indexes 0 through 6 run from Sunday to Saturday, the same order setSchedule uses
            // when writing.
            int[] sunday = getDayScheduleFromCharArray(schedule.getScheduleForDay(0).toCharArray());

            int[] monday = getDayScheduleFromCharArray(schedule.getScheduleForDay(1).toCharArray());

            int[] tuesday = getDayScheduleFromCharArray(schedule.getScheduleForDay(2).toCharArray());

            int[] wednesday = getDayScheduleFromCharArray(schedule.getScheduleForDay(3).toCharArray());

            int[] thursday = getDayScheduleFromCharArray(schedule.getScheduleForDay(4).toCharArray());

            int[] friday = getDayScheduleFromCharArray(schedule.getScheduleForDay(5).toCharArray());

            int[] saturday = getDayScheduleFromCharArray(schedule.getScheduleForDay(6).toCharArray());

            // Turns seven per-day arrays into 48 rows. Row i holds slot i for each day of the
            // week, so on success the list always has exactly 48 entries, whatever the stored
            // strings held.
            for (int i = 0; i < 48; i++)
            {
                // Row i covers slot i of every day. Row 0, for example, gets the first character
                // of each of the seven day strings, each turned into 1 or 0.
                ScheduleTimeSlot scheduleTimeSlot = new ScheduleTimeSlot();

                scheduleTimeSlot.setSunday(sunday[i]);
                scheduleTimeSlot.setMonday(monday[i]);
                scheduleTimeSlot.setTuesday(tuesday[i]);
                scheduleTimeSlot.setWednesday(wednesday[i]);
                scheduleTimeSlot.setThursday(thursday[i]);
                scheduleTimeSlot.setFriday(friday[i]);
                scheduleTimeSlot.setSaturday(saturday[i]);

                obtainedScheduleTimeSlots.add(scheduleTimeSlot);
            }
       }
        catch (MsgNotificationConfigException e)
        {
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error getting schedule for deviceType=" + deviceType + " for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }
        catch (NotificationException e)
        {
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                           "Error getting schedule for deviceType=" + deviceType + " for ownerId= " + ownerId + ". " +
                            e.getMessage());
            throw new AVMException(e.getMessage());
        }
        return obtainedScheduleTimeSlots;
    }

    /**
     * Turns one day's schedule string into 48 ON/OFF ints. Only 'A' (SCHEDULE_ACTIVE) becomes ON
     * (1); every other character, 'I' included, becomes OFF (0). The string must hold no more than
     * 48 characters. A shorter string leaves the trailing slots at 0, so "AAI" gives 1, 1, 0
     * followed by 45 zeros.
     */
    private int[] getDayScheduleFromCharArray(char[] dayArray)
    {
        int[] day = new int[48];

        // A 49th character would index past day and throw ArrayIndexOutOfBoundsException, which
        // getSchedule does not catch.
        for (int i = 0; i < dayArray.length; i++)
        {
            // The compare is on the exact char 'A', so a lower-case 'a' reads as OFF.
            if (dayArray[i] == SCHEDULE_ACTIVE)
                day[i] = ON;
            else
                day[i] = OFF;
        }

        return day;
    }

    /**
     * Inverse of getDayScheduleFromCharArray. Only ON (1) becomes 'A'; every other value, such as
     * 0, 2 or -1, is stored as 'I'. The array given must have at most 48 entries. The result
     * always has exactly 48 characters, so a shorter input is padded with 'I'.
     */
    private char[] getCharArrayFromDaySchedule(int[] day)
    {
        char[] dayArray = new char[48];

        // A day array longer than 48 would index past dayArray and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < day.length; i++)
        {
            // Example: a 48-entry array starting {1, 0, 1} with zeros after gives "AIA" followed
            // by 45 'I' characters.
            if (day[i] == ON)
                dayArray[i] = SCHEDULE_ACTIVE;
            else
                dayArray[i] = SCHEDULE_INACTIVE;
        }

        return dayArray;
    }

    /**
     * remoteIf is used only when it is passed to GUIAccounting.auditConfig. The schedule write
     * itself does not use it.
     */
    public void setSchedule(CueAaaIntf remoteIf, String ownerId, int deviceType, ArrayList scheduleTimeSlots) throws AVMException
   {

        // One array per day with 48 slots each. Java zero-fills them, so any slot the list does
        // not reach counts as OFF.
        int[] sunday = new int[48];
        int[] monday = new int[48];
        int[] tuesday = new int[48];
        int[] wednesday = new int[48];
        int[] thursday = new int[48];
        int[] friday = new int[48];
        int[] saturday = new int[48];

       // Entry i of the list fills slot i of every day at once, so the list must hold at most 48
       // entries. If it holds fewer, the remaining slots keep their initial 0 and are written as
       // inactive. For example, 10 entries give 38 trailing 'I' characters per day.
       for (int i = 0; i < scheduleTimeSlots.size(); i++)
       {
           // get(i) returns Object from the raw list, hence the cast. A null element throws
           // NullPointerException at the first getter below, and a list of 49 or more entries
           // throws ArrayIndexOutOfBoundsException at sunday[48]; both happen before anything is
           // written.
           ScheduleTimeSlot scheduleTime = (ScheduleTimeSlot) scheduleTimeSlots.get(i);

           // Every element must be a ScheduleTimeSlot; any other type ends the call with a
           // ClassCastException before anything is written.
           sunday[i] = scheduleTime.getSunday();
           monday[i] = scheduleTime.getMonday();
           tuesday[i] = scheduleTime.getTuesday();
           wednesday[i] = scheduleTime.getWednesday();
           thursday[i] = scheduleTime.getThursday();
           friday[i] = scheduleTime.getFriday();
           saturday[i] = scheduleTime.getSaturday();
       }

       // The seven strings are built before the try, so each already holds exactly 48 characters
       // of 'A' or 'I' when the device is looked up.
       String sundaySchedule = new String(getCharArrayFromDaySchedule(sunday));
       String mondaySchedule = new String(getCharArrayFromDaySchedule(monday));
       String tuesdaySchedule = new String(getCharArrayFromDaySchedule(tuesday));
       String wednesdaySchedule = new String(getCharArrayFromDaySchedule(wednesday));
       String thursdaySchedule = new String(getCharArrayFromDaySchedule(thursday));
       String fridaySchedule = new String(getCharArrayFromDaySchedule(friday));
       String saturdaySchedule = new String(getCharArrayFromDaySchedule(saturday));

       try
       {
           // The device is looked up before any write. If the lookup fails, nothing is written and
           // the matching error code below is raised.
           Device device = (MsgNotificationConfig.getVMDeviceByOwner(ownerId, deviceType)).getDevice();
           // Index k here is day k. For example, element 0 is the Sunday string built from every
           // row's getSunday().
           String[] dayScheduleArray = {
               sundaySchedule,
               mondaySchedule,
               tuesdaySchedule,
               wednesdaySchedule,
               thursdaySchedule,
               fridaySchedule,
               saturdaySchedule};

           // Element k here pairs with element k of dayScheduleArray. 0 is Sunday and 6 is
           // Saturday, the same order getSchedule reads with getScheduleForDay. Reordering either
           // array would write one day's slots into another day.
           int[] dayIndex = {0, 1, 2, 3, 4, 5, 6};

           // All seven days are handed over in a single call rather than one call per day.
           device.getSchedule().setSchedule(dayIndex, dayScheduleArray);
           // The audit runs only after setSchedule has returned, so a failed write never leaves an
           // audit entry. Each of the seven days gets its own entry, e.g. "... day 0: " followed
           // by the 48-character Sunday string.
           for (int i = 0; i < dayScheduleArray.length; i++)
           {
               // Audit config
               GUIAccounting.auditConfig(remoteIf, "Set notification schedule for " + ownerId +
                   " device " + deviceType + " day " + i + ": " + dayScheduleArray[i]);
           }
        }
       catch (MsgNotificationConfigException e)
       {
           int errCode = e.getErrCode();

           Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                          "Error setting schedule for deviceType=" + deviceType + " for ownerId= " + ownerId + ". " +
                           e.getMessage());

           // Config codes for the schedule follow the device mapping 1/5/9/7. Other codes,
           // including 3 and 4, become UNKNOWN_CODE.
           if (errCode == MsgNotificationConfigException.INTERNAL_ERROR)
               throw new AVMException(UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INTERNAL_ERROR,
                   e.getMessage());
           else if (errCode == MsgNotificationConfigException.INVALID_ATTRIBUTE)
               throw new AVMException(UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INVALID_ATTRIBUTE,
                   e.getMessage());
           else if (errCode == MsgNotificationConfigException.OWNER_NOT_FOUND)
               throw new AVMException(UIErrorCodes.NOTIF_DEVICE_SCHEDULE_OWNER_NOT_FOUND,
                   e.getMessage());
           else if (errCode == MsgNotificationConfigException.PROFILE_NOT_FOUND)
               throw new AVMException(UIErrorCodes.NOTIF_DEVICE_SCHEDULE_PROFILE_NOT_FOUND,
                   e.getMessage());
           else
               throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
       }
       catch (NotificationException e)
       {
           int errCode = e.getErrCode();

           Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                          "Error setting schedule for deviceType=" + deviceType + " for ownerId= " + ownerId + ". " +
                           e.getMessage());

           // Only NotificationException code 1 is mapped for schedules.
           if (errCode == NotificationException.INTERNAL_ERROR)
               throw new AVMException(UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INTERNAL_ERROR,
                   e.getMessage());
           else
               throw new AVMException(UIErrorCodes.UNKNOWN_CODE, e.getMessage());
       }
       catch (BadSyntaxException bs)
       {
           int errCode = bs.getErrorCode();

           Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                          "Error setting schedule for deviceType=" + deviceType + " for ownerId= " + ownerId + ". " +
                           bs.getMessage());

           // Only BadSyntaxException code 1 maps to invalid syntax, which covers a day string the
           // schedule rejects.
           if (errCode == BadSyntaxException.INVALID_SYNTAX)
               throw new AVMException(UIErrorCodes.NOTIF_DEVICE_SCHEDULE_INVALID_SYNTAX,
                   bs.getMessage());
           else
               throw new AVMException(UIErrorCodes.UNKNOWN_CODE, bs.getMessage());
       }
    }

    ///////////////////////////////////////////////
    ////</editor-fold>
    ///////////////////////////////////////////////

    /**
     * Checks whether IMAP is enabled in the platform capabilities.
     *
     * @return true if IMAP is enabled
     */
    public static boolean getIMAPEnabled()
    {
        // The attribute name is kept in a one-element array, and only its first element is read.
        String attrList[] = {
            "imap_enable"
        };
        // The value is read as an int from the "imap" node under "/sw/apps/platformCapabilities".
        // Like the user-list readers, it goes to sysdb directly and not through
        // MsgNotificationConfig.
        try
        {
            // Static, so it can be called without getInstance().
            int imap_enable = CommonSysdbOperations.loadIntAttr("/sw/apps/platformCapabilities", "imap", attrList[0] );
            // Only exactly 1 counts as enabled; 0, 2 or any other stored value reads as disabled.
            return (imap_enable == 1);
        }
        catch (sysdbException e)
        {
            // A failed read is reported as IMAP disabled rather than as an error.
            return false;
        }
    }

}

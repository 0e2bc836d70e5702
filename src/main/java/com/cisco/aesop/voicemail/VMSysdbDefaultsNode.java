/*
 * Exposes the engine's system-wide voicemail defaults as a sysdb node and routes reads and writes
 * to the Mailbox and MailboxManager statics. The constructor loads the node's XML description from
 * the classpath, attaches it to a producer and registers this object as the node's handler. get,
 * check and commit all start from value, whose result picks the path: an Integer makes the
 * attribute numeric, a String makes it text, and null marks a name with no engine copy. check
 * validates a proposed value, and commit passes it to the matching static setter, turning a
 * setter's VMException into a sysdb transaction error.
 */
package com.cisco.aesop.voicemail;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Sysdb provider for the system-wide voicemail settings, node "defaults" under
 * /sw/apps/Voicemail. A get returns the value in force in the engine; a commit hands the new
 * value to the MailboxManager or Mailbox setter, which also stores it in vm_config.
 * Attributes the engine keeps no copy of (dial-by-name limits) stay in sysdb as set.
 */
public class VMSysdbDefaultsNode implements sysdbProvider
{
    /**
     * Set only by the constructor and kept for the object's lifetime.
     */
    private VMSysdbProducer prod = null;
    private boolean handleRequests = false;

    protected VMSysdbDefaultsNode() throws VMException
    {
        // String.replace substitutes every occurrence of the literal <value>120</value> in the
        // resource, not only the first one. Any failure in reading, attaching or registering
        // surfaces as one VMException, so the constructor never completes with a half-built node.
        try
        {
            // the total message space defaults to what the platform allows, 120 where it names none
            String xml = Utils.readFile("com/cisco/aesop/voicemail/DefaultsNode.xml")
                .replace("<value>120</value>", "<value>" + MailboxManager.SYSTEM_MAX_MESSAGE_SPACE + "</value>");
            // The producer is created for the parent path with node name defaults, the same name
            // that node_handle registers below.
            prod = new VMSysdbProducer("/sw/apps/Voicemail", "defaults");
            prod.node_attach(xml);
            prod.node_handle("defaults", this);
        }
        catch (Exception e)
        {
            throw new VMException("Error creating sysdb defaults node", e);
        }
    }

    public void startup(sysdbProducer p)
    {
        handleRequests = true;
    }

    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException
    {
        String n = attr.name();
        Object v = value(n);
        // A null here means either a name the engine keeps no copy of, such as minDigitsLength, or
        // a text setting whose current value is null. Both cases return null instead of a value.
        if (v == null)
            return null;
        // The runtime type of v picks the attrValue form. Example: expiryTime yields an int
        // attrValue of Mailbox.DEFAULT_EXPIRY_TIME, while operatorNumber yields a string
        // attrValue.
        return v instanceof Integer ? new attrValue(((Integer) v).intValue()) : new attrValue((String) v);
    }

    /** The engine's current value of attribute n (Integer or String), or null when it keeps none. */
    protected static Object value(String n)
    {
        // Names are compared in order by exact, case-sensitive match. Each static is read at call
        // time rather than cached here.
        if (n.equals("mailboxSize")) return new Integer(Mailbox.DEFAULT_MAILBOX_SIZE);
        if (n.equals("messageSize")) return new Integer(Mailbox.DEFAULT_MESSAGE_SIZE);
        if (n.equals("expiryTime")) return new Integer(Mailbox.DEFAULT_EXPIRY_TIME);
        if (n.equals("totalMessageTime")) return new Integer(MailboxManager.MAX_MESSAGE_SPACE);
        if (n.equals("maxRecordingLength")) return new Integer(MailboxManager.MAX_RECORDING_LENGTH);
        if (n.equals("maxBroadcastLength")) return new Integer(MailboxManager.MAX_BROADCAST_LENGTH);
        if (n.equals("minPasswordLength")) return new Integer(MailboxManager.MIN_PASSWORD_LENGTH);
        if (n.equals("maxPasswordLength")) return new Integer(MailboxManager.MAX_PASSWORD_LENGTH);
        if (n.equals("broadcastExpiryTime")) return new Integer(MailboxManager.DEFAULT_BCST_EXPIRY_TIME);
        if (n.equals("playCallerId")) return new Integer(MailboxManager.DEFAULT_PLAY_CLID);
        if (n.equals("mandatoryMsgExpiry")) return new Integer(MailboxManager.DEFAULT_MANDATORY_MSG_EXPIRY);
        if (n.equals("msgNotifEnabled")) return new Integer(MailboxManager.MSG_NOTIF_ENABLED);
        if (n.equals("msgNotifAttachVmail")) return new Integer(MailboxManager.MSG_NOTIF_ATTACH_VMAIL);
        if (n.equals("msgNotifConnectTimeout")) return new Integer(MailboxManager.MSG_NOTIF_CONNECT_TIMEOUT);
        if (n.equals("msgNotifAllowLogin")) return new Integer(MailboxManager.MSG_NOTIF_ALLOW_LOGIN);
        if (n.equals("playCallerRecordingPrompt")) return new Integer(MailboxManager.PLAY_CALLER_RECORDING_PROMPT);
        if (n.equals("playGDMSummary")) return new Integer(MailboxManager.PLAY_GDM_SUMMARY);
        if (n.equals("msgPropertiesBrief")) return new Integer(MailboxManager.MSG_PROPERTIES_BRIEF);
        if (n.equals("msgPropertiesDofw")) return new Integer(MailboxManager.MSG_PROPERTIES_DOFW);
        if (n.equals("addressingMode")) return new Integer(MailboxManager.ADDRESSING_MODE);
        if (n.equals("leaveMultMsgsSameMbx")) return new Integer(MailboxManager.LEAVE_MULT_MSGS_SAME_MBX);
        if (n.equals("leaveMultMsgsDiffMbx")) return new Integer(MailboxManager.LEAVE_MULT_MSGS_DIFF_MBX);
        if (n.equals("cascadingEnabled")) return new Integer(MailboxManager.CASCADING_ENABLED);
        if (n.equals("liveReplyEnabled")) return new Integer(MailboxManager.LIVE_REPLY_ENABLE);
        if (n.equals("liveReplyNetworkPrecedence")) return new Integer(MailboxManager.LIVE_REPLY_NETWORK_PRECEDENCE);
        if (n.equals("liveReplyCallingNumberRule")) return new Integer(MailboxManager.LIVE_REPLY_CALLING_NUMBER_RULE);
        if (n.equals("liveRecordBeepDuration")) return new Integer(MailboxManager.LIVE_RECORD_BEEP_DURATION);
        if (n.equals("liveRecordBeepInterval")) return new Integer(MailboxManager.LIVE_RECORD_BEEP_INTERVAL);
        if (n.equals("liveRecordNotifEnabled")) return new Integer(MailboxManager.LIVE_RECORD_NOTIF_ENABLED);
        if (n.equals("operatorNumber")) return MailboxManager.DEFAULT_OPERATOR_NUMBER;
        if (n.equals("langId")) return MailboxManager.getDefaultLanguageId();
        if (n.equals("emailFromAddress")) return MailboxManager.EMAIL_FROM_ADDRESS;
        if (n.equals("mailboxSelection")) return MailboxManager.SYSTEM_MAILBOX_SELECTION;
        if (n.equals("msgNotifPreference")) return MailboxManager.MSG_NOTIF_PREFERENCE;
        if (n.equals("msgNotifPreText")) return MailboxManager.MSG_NOTIF_PRE_TEXT;
        if (n.equals("msgNotifPostText")) return MailboxManager.MSG_NOTIF_POST_TEXT;
        if (n.equals("msgNotifRestrictionTable")) return MailboxManager.MSG_NOTIF_RESTRICTION_TABLE;
        if (n.equals("faxRestrictionTableName")) return MailboxManager.FAX_RESTRICTION_TABLE;
        if (n.equals("nonSubscriberRestrictionTable")) return MailboxManager.NON_SUBSCRIBER_RESTRICTION_TABLE;
        if (n.equals("zeroOutRestrictionTable")) return MailboxManager.ZERO_OUT_RESTRICTION_TABLE;
        if (n.equals("liveReplyRestrictionTableName")) return MailboxManager.LIVE_REPLY_RESTRICTION_TABLE;
        if (n.equals("liveRecordPilotNumber")) return MailboxManager.LIVE_RECORD_PILOT_NUMBER;
        if (n.equals("currentBizSchedule")) return MailboxManager.CURRENT_BIZ_SCHEDULE;
        // Every other name yields null, including minDigitsLength, maxReturnResults and
        // installedLangIds, which check accepts anyway.
        return null;
    }

    /**
     * Sizes, times and lengths must be positive, flags 0 or 1; an attribute the node does not
     * declare is refused.
     */
    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException
    {
        String n = attr.name();
        Object v = value(n);
        // The three exempt names have no engine copy, so v is null for them and they pass straight
        // through with no range check. Any other name with a null value is refused. Example:
        // installedLangIds is accepted, while an unknown name such as mailboxSizes fails with
        // INVALID_ATTRIBUTE.
        if (v == null && !n.equals("minDigitsLength") && !n.equals("maxReturnResults")
            && !n.equals("installedLangIds"))
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.INVALID_ATTRIBUTE] + n,
                                         VMSysdbError.INVALID_ATTRIBUTE);
        // Only numeric attributes are range checked; text values are accepted as given.
        if (v instanceof Integer)
        {
            int i = val.int32();
            // A flag is recognised from its name alone: the play, leaveMult and msgProperties
            // prefixes, the Enabled suffix, or one of three fixed names. So playCallerId and
            // cascadingEnabled are flags, while addressingMode is not.
            boolean flag = n.startsWith("play") || n.startsWith("leaveMult") || n.endsWith("Enabled")
                || n.equals("mandatoryMsgExpiry") || n.equals("msgNotifAttachVmail")
                || n.equals("msgNotifAllowLogin") || n.startsWith("msgProperties");
            // Flags must be 0 or 1. Other numbers must not be negative, and 0 is refused only when
            // the name ends in Size, Time or Length. Traces: maxRecordingLength 0 fails,
            // msgNotifConnectTimeout 0 passes because Timeout does not end in Time, addressingMode
            // 0 passes, and playCallerId 2 fails.
            if (flag ? (i < 0 || i > 1) : (i < 0 || (i == 0 && (n.endsWith("Size") || n.endsWith("Time")
                                                               || n.endsWith("Length")))))
                throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_VALUE] + n,
                                             VMSysdbError.ATTRIBUTE_VALUE);
        }
        // Reaching here means the value is accepted. Refusals are reported by throwing, never by
        // returning false.
        return true;
    }

    public void commit(sysdbProducer p, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException
    {
        String n = attr.name();
        try
        {
            // value decides the type again, so int32 is read only for Integer-valued names. Text
            // names get an i of 0, which their branches never use.
            int i = value(n) instanceof Integer ? val.int32() : 0;
            String s = val.str();
            // Each name reaches at most one branch. The three names with no engine copy match
            // none, so commit does nothing for them. commit runs no range check of its own; a
            // setter's VMException is the only refusal here. currentBizSchedule is assigned
            // straight to the field with no setter call, so it cannot raise VMException.
            if (n.equals("mailboxSize")) Mailbox.setDefaultMailboxSize(i);
            else if (n.equals("messageSize")) Mailbox.setDefaultMessageSize(i);
            else if (n.equals("expiryTime")) Mailbox.setDefaultExpiryTime(i);
            else if (n.equals("totalMessageTime")) MailboxManager.setMaxMessageSpace(i);
            else if (n.equals("maxRecordingLength")) MailboxManager.setMaxRecordingLength(i);
            else if (n.equals("maxBroadcastLength")) MailboxManager.setMaxBroadcastLength(i);
            else if (n.equals("minPasswordLength")) MailboxManager.setMinPasswordLength(i);
            else if (n.equals("maxPasswordLength")) MailboxManager.setMaxPasswordLength(i);
            else if (n.equals("broadcastExpiryTime")) MailboxManager.setDefaultBroadcastExpiryTime(i);
            else if (n.equals("playCallerId")) MailboxManager.setPlayCallerId(i);
            else if (n.equals("mandatoryMsgExpiry")) MailboxManager.setMandatoryMsgExpiry(i);
            else if (n.equals("msgNotifEnabled")) MailboxManager.setMsgNotifEnabled(i);
            else if (n.equals("msgNotifAttachVmail")) MailboxManager.setMsgNotifAttachVmail(i);
            else if (n.equals("msgNotifConnectTimeout")) MailboxManager.setMsgNotifConnectTimeout(i);
            else if (n.equals("msgNotifAllowLogin")) MailboxManager.setMsgNotifAllowLogin(i);
            else if (n.equals("playCallerRecordingPrompt")) MailboxManager.setPlayCallerRecordingPrompt(i);
            else if (n.equals("playGDMSummary")) MailboxManager.setPlayGDMSummary(i);
            else if (n.equals("msgPropertiesBrief")) MailboxManager.setMsgPropertiesBrief(i);
            else if (n.equals("msgPropertiesDofw")) MailboxManager.setMsgPropertiesDofw(i);
            else if (n.equals("addressingMode")) MailboxManager.setAddressingMode(i);
            else if (n.equals("leaveMultMsgsSameMbx")) MailboxManager.setLeaveMultMsgsSameMbx(i);
            else if (n.equals("leaveMultMsgsDiffMbx")) MailboxManager.setLeaveMultMsgsDiffMbx(i);
            else if (n.equals("cascadingEnabled")) MailboxManager.setCascadingEnabled(i);
            else if (n.equals("liveReplyEnabled")) MailboxManager.setLiveReplyEnabled(i);
            else if (n.equals("liveReplyNetworkPrecedence")) MailboxManager.setLiveReplyNetworkPrecedence(i);
            else if (n.equals("liveReplyCallingNumberRule")) MailboxManager.setLiveReplyCallingNumberRule(i);
            else if (n.equals("liveRecordBeepDuration")) MailboxManager.setLiveRecordBeepDuration(i);
            else if (n.equals("liveRecordBeepInterval")) MailboxManager.setLiveRecordBeepInterval(i);
            else if (n.equals("liveRecordNotifEnabled")) MailboxManager.setLiveRecordNotifEnabled(i);
            else if (n.equals("operatorNumber")) MailboxManager.setDefaultOperatorNumber(s);
            else if (n.equals("langId")) MailboxManager.setDefaultLanguageId(s);
            else if (n.equals("emailFromAddress")) MailboxManager.setEmailFromAddress(s);
            else if (n.equals("mailboxSelection")) MailboxManager.setMailboxSelection(s);
            else if (n.equals("msgNotifPreference")) MailboxManager.setMsgNotifPreference(s);
            else if (n.equals("msgNotifPreText")) MailboxManager.setMsgNotifPreText(s);
            else if (n.equals("msgNotifPostText")) MailboxManager.setMsgNotifPostText(s);
            else if (n.equals("msgNotifRestrictionTable")) MailboxManager.setMsgNotifRestrictionTable(s);
            else if (n.equals("faxRestrictionTableName")) MailboxManager.setFaxRestrictionTableName(s);
            else if (n.equals("nonSubscriberRestrictionTable")) MailboxManager.setNonSubscriberRestrictionTableName(s);
            else if (n.equals("zeroOutRestrictionTable")) MailboxManager.setZeroOutRestrictionTableName(s);
            else if (n.equals("liveReplyRestrictionTableName")) MailboxManager.setLiveReplyRestrictionTableName(s);
            else if (n.equals("liveRecordPilotNumber")) MailboxManager.setLiveRecordPilotNumber(s);
            else if (n.equals("currentBizSchedule")) MailboxManager.CURRENT_BIZ_SCHEDULE = s;
        }
        catch (VMException e)
        {
            // The setter's message is appended to the ATTRIBUTE_SET_ERROR text, and that code sets
            // this failure apart from the INVALID_ATTRIBUTE and ATTRIBUTE_VALUE codes that check
            // raises.
            throw new xactSysdbException(VMSysdbError.Text[VMSysdbError.ATTRIBUTE_SET_ERROR] + e.getMessage(),
                                         VMSysdbError.ATTRIBUTE_SET_ERROR);
        }
    }
}

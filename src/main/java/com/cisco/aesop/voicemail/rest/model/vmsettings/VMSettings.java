/*
 * Holds voicemail settings as one JAXB root element in the vmsettings namespace: size and expiry
 * defaults, broadcast options, prompt language, greeting schedule, live-record and live-reply
 * options, and restriction tables. Every property is an object type, so each can be null. No
 * setter checks a value or touches another field. The enum fields use the three enums in this
 * package, while the language, schedule and restriction types come from the shared model.
 */
package com.cisco.aesop.voicemail.rest.model.vmsettings;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.bschedule.BusinessSchedule;
import com.cisco.aesop.rest.model.language.Language;
import com.cisco.aesop.rest.model.restriction.RestrictionTable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://vmsettings.model.rest.voicemail.platform.example")
public class VMSettings extends ManagedBaseElement {

    /**
     * Sizes and capacities are bare Integers, and this class fixes no unit and checks no range, so
     * zero, negative or null values reach callers exactly as set.
     */
    private Integer systemVMCapacity;
    private Integer defaultMailboxSize;
    /**
     * The caller and subscriber message limits are separate fields, with no rule between them or
     * against defaultMailboxSize here.
     */
    private Integer defaultMaxCallerMsgSize;
    private Integer defaultMaxSubMsgSize;
    /**
     * Set independently, so nothing here requires defaultMsgExpiry to have a value when
     * mandatoryMsgExpiry is true.
     */
    private Integer defaultMsgExpiry;
    private Boolean mandatoryMsgExpiry;
    /**
     * The broadcast limits stand apart from the per-message defaults above, and neither side
     * constrains the other here.
     */
    private Integer maxBroadcastMsgSize;
    private Integer broadcastMsgExpiry;
    /**
     * Mixed case as it stands. Under JAXB's default naming the property name becomes the element
     * name, so renaming it or its getter and setter changes the wire format.
     */
    private Boolean broadCastMsgMWI;
    private Boolean callerIdExternal;
    /**
     * Language, BusinessSchedule and RestrictionTable values are kept by reference. The getters
     * return the same object the setter received, so changing that object alters these settings
     * too.
     */
    private Language defaultPromptLanguage;
    private BusinessSchedule busScheduleForGreetings;
    /**
     * Stored as given, with no address format check here.
     */
    private String emailFromAddress;
    /**
     * Null when never set, which matches neither MailboxSelection constant.
     */
    private MailboxSelection mailboxSelection;
    private Boolean remoteUserInfoCache;
    /**
     * A String rather than a number, so leading zeros and symbols in the pilot number survive as
     * given.
     */
    private String liveRecordPilotNumber;
    /**
     * The duration and interval are independent Integers, and no check here keeps one below the
     * other or either above zero.
     */
    private Integer liveRecordBeepDuration;
    private Integer liveRecordBeepInterval;
    /**
     * This flag does not gate the other live-reply fields: the rule, precedence and restriction
     * can be set and read while it is false or null.
     */
    private Boolean liveReplyEnabled;
    private LiveReplyCallingNumberRule liveReplyCallingNumberRule;
    /**
     * A null here is distinct from the DISABLED constant, and this class treats neither one
     * specially.
     */
    private LiveReplyNetworkPrecedence liveReplyNetworkPrecedence;
    /**
     * Three separate tables, one per use. The same RestrictionTable object may be set on more than
     * one of them, and a change to it then shows in each.
     */
    private RestrictionTable liveReplyRestriction;
    private RestrictionTable callerCallflowRestriction;
    private RestrictionTable nonSubDeliveryRestriction;

    public Integer getSystemVMCapacity() {
        return systemVMCapacity;
    }

    public void setSystemVMCapacity(Integer systemVMCapacity) {
        this.systemVMCapacity = systemVMCapacity;
    }

    public Integer getDefaultMailboxSize() {
        return defaultMailboxSize;
    }

    public void setDefaultMailboxSize(Integer defaultMailboxSize) {
        this.defaultMailboxSize = defaultMailboxSize;
    }

    public Integer getDefaultMaxCallerMsgSize() {
        return defaultMaxCallerMsgSize;
    }

    public void setDefaultMaxCallerMsgSize(Integer defaultMaxCallerMsgSize) {
        this.defaultMaxCallerMsgSize = defaultMaxCallerMsgSize;
    }

    public Integer getDefaultMaxSubMsgSize() {
        return defaultMaxSubMsgSize;
    }

    public void setDefaultMaxSubMsgSize(Integer defaultMaxSubMsgSize) {
        this.defaultMaxSubMsgSize = defaultMaxSubMsgSize;
    }

    public Integer getDefaultMsgExpiry() {
        return defaultMsgExpiry;
    }

    public void setDefaultMsgExpiry(Integer defaultMsgExpiry) {
        this.defaultMsgExpiry = defaultMsgExpiry;
    }

    public Boolean getMandatoryMsgExpiry() {
        return mandatoryMsgExpiry;
    }

    public void setMandatoryMsgExpiry(Boolean mandatoryMsgExpiry) {
        this.mandatoryMsgExpiry = mandatoryMsgExpiry;
    }

    public Integer getMaxBroadcastMsgSize() {
        return maxBroadcastMsgSize;
    }

    public void setMaxBroadcastMsgSize(Integer maxBroadcastMsgSize) {
        this.maxBroadcastMsgSize = maxBroadcastMsgSize;
    }

    public Integer getBroadcastMsgExpiry() {
        return broadcastMsgExpiry;
    }

    public void setBroadcastMsgExpiry(Integer broadcastMsgExpiry) {
        this.broadcastMsgExpiry = broadcastMsgExpiry;
    }

    public Boolean getBroadCastMsgMWI() {
        return broadCastMsgMWI;
    }

    public void setBroadCastMsgMWI(Boolean broadCastMsgMWI) {
        this.broadCastMsgMWI = broadCastMsgMWI;
    }

    public Boolean getCallerIdExternal() {
        return callerIdExternal;
    }

    public void setCallerIdExternal(Boolean callerIdExternal) {
        this.callerIdExternal = callerIdExternal;
    }

    public Language getDefaultPromptLanguage() {
        return defaultPromptLanguage;
    }

    public void setDefaultPromptLanguage(Language defaultPromptLanguage) {
        this.defaultPromptLanguage = defaultPromptLanguage;
    }

    public BusinessSchedule getBusScheduleForGreetings() {
        return busScheduleForGreetings;
    }

    public void setBusScheduleForGreetings(BusinessSchedule busScheduleForGreetings) {
        this.busScheduleForGreetings = busScheduleForGreetings;
    }

    public String getEmailFromAddress() {
        return emailFromAddress;
    }

    public void setEmailFromAddress(String emailFromAddress) {
        this.emailFromAddress = emailFromAddress;
    }

    public MailboxSelection getMailboxSelection() {
        return mailboxSelection;
    }

    public void setMailboxSelection(MailboxSelection mailboxSelection) {
        this.mailboxSelection = mailboxSelection;
    }

    public Boolean getRemoteUserInfoCache() {
        return remoteUserInfoCache;
    }

    public void setRemoteUserInfoCache(Boolean remoteUserInfoCache) {
        this.remoteUserInfoCache = remoteUserInfoCache;
    }

    public String getLiveRecordPilotNumber() {
        return liveRecordPilotNumber;
    }

    public void setLiveRecordPilotNumber(String liveRecordPilotNumber) {
        this.liveRecordPilotNumber = liveRecordPilotNumber;
    }

    public Integer getLiveRecordBeepDuration() {
        return liveRecordBeepDuration;
    }

    public void setLiveRecordBeepDuration(Integer liveRecordBeepDuration) {
        this.liveRecordBeepDuration = liveRecordBeepDuration;
    }

    public Integer getLiveRecordBeepInterval() {
        return liveRecordBeepInterval;
    }

    public void setLiveRecordBeepInterval(Integer liveRecordBeepInterval) {
        this.liveRecordBeepInterval = liveRecordBeepInterval;
    }

    public Boolean getLiveReplyEnabled() {
        return liveReplyEnabled;
    }

    public void setLiveReplyEnabled(Boolean liveReplyEnabled) {
        this.liveReplyEnabled = liveReplyEnabled;
    }

    /**
     * Returns null until set, and a switch on a null enum throws NullPointerException, so callers
     * must handle null first.
     */
    public LiveReplyCallingNumberRule getLiveReplyCallingNumberRule() {
        return liveReplyCallingNumberRule;
    }

    public void setLiveReplyCallingNumberRule(LiveReplyCallingNumberRule liveReplyCallingNumberRule) {
        this.liveReplyCallingNumberRule = liveReplyCallingNumberRule;
    }

    public LiveReplyNetworkPrecedence getLiveReplyNetworkPrecedence() {
        return liveReplyNetworkPrecedence;
    }

    public void setLiveReplyNetworkPrecedence(LiveReplyNetworkPrecedence liveReplyNetworkPrecedence) {
        this.liveReplyNetworkPrecedence = liveReplyNetworkPrecedence;
    }

    public RestrictionTable getLiveReplyRestriction() {
        return liveReplyRestriction;
    }

    public void setLiveReplyRestriction(RestrictionTable liveReplyRestriction) {
        this.liveReplyRestriction = liveReplyRestriction;
    }

    public RestrictionTable getCallerCallflowRestriction() {
        return callerCallflowRestriction;
    }

    public void setCallerCallflowRestriction(RestrictionTable callerCallflowRestriction) {
        this.callerCallflowRestriction = callerCallflowRestriction;
    }

    public RestrictionTable getNonSubDeliveryRestriction() {
        return nonSubDeliveryRestriction;
    }

    public void setNonSubDeliveryRestriction(RestrictionTable nonSubDeliveryRestriction) {
        this.nonSubDeliveryRestriction = nonSubDeliveryRestriction;
    }
}

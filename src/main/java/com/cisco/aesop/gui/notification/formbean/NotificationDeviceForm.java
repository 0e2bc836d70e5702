/*
 * Carries one notification device's settings for a Struts page: the owning user id, the device
 * type and its label, system and user enable values, the enable checkbox, a notification
 * preference, schedule slots with quick-add and copy controls, an email address and text, an
 * attach-VM checkbox, and a phone number with extra digits. Most editable values have an old
 * counterpart with its own accessors, and several have display lists beside them. The class
 * extends ObjectListForm. Its reset prepares the checkboxes and the schedule list before Struts
 * copies request parameters in through the setters, after which the getters feed the page and the
 * action code.
 */
package com.cisco.aesop.gui.notification.formbean;

import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class NotificationDeviceForm extends ObjectListForm {

    /**
     * Starts as an empty string, so getUserId returns a non-null value until a caller sets null.
     */
    private String m_userId = "";

    /**
     * An int with no initializer, so it is 0 until set. The label in m_deviceTypeDisplay is stored
     * separately, and nothing here derives one from the other.
     */
    private int m_deviceType;
    private String m_deviceTypeDisplay = "";  // display label
    /**
     * A string whose default is "0". It is independent of the int m_deviceType, and this class
     * keeps no link between the two.
     */
    private String m_type = "0";
    private String m_title = "";

    /**
     * The system and user enable settings are ints that start at 0, while m_checkBoxEnable below
     * is a boolean. This class performs no conversion between the ints and the boolean.
     */
    private int m_systemNotifEnabled = 0;
    private String m_systemEnableMsgType = "";
    private int m_userNotifEnabled = 0;
    private boolean m_checkBoxEnable = false;
    private boolean m_oldCheckBoxEnable =false;

    private String m_notifPref = "";
    private String m_oldNotifPref = "";
    /**
     * Has no initializer, unlike the other display lists, so getNotifPrefDisplay returns null
     * until setNotifPrefDisplay is called.
     */
    private ArrayList m_notifPrefDisplay;

    // schedules
    private ArrayList m_scheduleSlots = new ArrayList();
    /**
     * A single string, held apart from the slot list; nothing in this class builds it from
     * m_scheduleSlots or parses it back.
     */
    private String m_finalScheduleSlots = "";
    /**
     * The quick-add and copy controls start with fixed defaults ("M - F", "16", "34", "Sunday" and
     * "All Weekdays"), while their old counterparts start empty. On a new form, each current value
     * therefore differs from its old value until a setter aligns them.
     */
    private String m_quickAddDay = "M - F";
    private String m_oldQuickAddDay = "";
    private ArrayList m_quickAddDayDisplay = new ArrayList();
    /**
     * The start and end times are kept as strings, not numbers. Each has separate name and value
     * lists, which start empty and are filled only through their setters; their lengths are never
     * checked against each other here.
     */
    private String m_quickAddStartTime = "16";
    private String m_oldQuickAddStartTime = "";
    private ArrayList m_quickAddStartTimeDisplayName = new ArrayList();
    private ArrayList m_quickAddStartTimeDisplayValue = new ArrayList();
    private String m_quickAddEndTime = "34";
    private String m_oldQuickAddEndTime = "";
    private ArrayList m_quickAddEndTimeDisplayName = new ArrayList();
    private ArrayList m_quickAddEndTimeDisplayValue = new ArrayList();
    private String m_copyFrom = "Sunday";
    private String m_oldCopyFrom = "";
    private ArrayList m_copyFromDisplay = new ArrayList();
    private String m_copyTo = "All Weekdays";
    private String m_oldCopyTo = "";
    /**
     * Backs getCopyToDisplay and setCopyToDisplay despite its old prefix; there is no other
     * copy-to display list.
     */
    private ArrayList m_oldCopyToDisplay = new ArrayList();

    // email
    private String m_emailAddress = "";
    /**
     * The address and text, together with their old values, all start as empty strings, so before
     * any setter runs each pair holds equal values.
     */
    private String m_oldEmailAddress = "";

    private String m_textForEmail = "";
    private String m_oldTextForEmail = "";

    // attach VM
    private boolean m_checkBoxAttachVM = false;
    private boolean m_oldCheckBoxAttachVM = false;
    /**
     * An int like the other system-level settings, kept separate from the boolean
     * m_checkBoxAttachVM.
     */
    private int m_systemAttachVM = 0;

    // telephony
    private String m_phoneNumber = "";
    private String m_oldPhoneNumber = "";
    private String m_extraDigits = "";
    /**
     * The phone number and extra digits are plain strings; this class checks neither their length
     * nor their characters.
     */
    private String m_oldExtraDigits = "";

    /**
     * Null until setEditTabList is called.
     */
    private ArrayList editTabList;

    /**
     * Clears the two current checkboxes, because a browser omits unchecked boxes from the request
     * and a stale true would otherwise survive, and it starts a new schedule list so that only
     * posted slots remain. It is an override that does not call super.reset, so it resets only
     * these three fields.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        m_checkBoxEnable = false;
        m_checkBoxAttachVM = false;
        m_scheduleSlots = new ArrayList();
    }

    public java.lang.String getUserId() {
        return m_userId;
    }

    public void setUserId(java.lang.String m_userId) {
        this.m_userId = m_userId;
    }

    public int getDeviceType() {
        return m_deviceType;
    }

    public void setDeviceType(int m_deviceType) {
        this.m_deviceType = m_deviceType;
    }

    public java.lang.String getDeviceTypeDisplay() {
        return m_deviceTypeDisplay;
    }

    public void setDeviceTypeDisplay(java.lang.String m_deviceTypeDisplay) {
        this.m_deviceTypeDisplay = m_deviceTypeDisplay;
    }

    public java.lang.String getType() {
        return m_type;
    }

    public void setType(java.lang.String m_type) {
        this.m_type = m_type;
    }

    public java.lang.String getTitle() {
        return m_title;
    }

    public void setTitle(java.lang.String m_title) {
        this.m_title = m_title;
    }

    public int getSystemNotifEnabled() {
        return m_systemNotifEnabled;
    }

    public void setSystemNotifEnabled(int m_systemNotifEnabled) {
        this.m_systemNotifEnabled = m_systemNotifEnabled;
    }

    public java.lang.String getSystemEnableMsgType() {
        return m_systemEnableMsgType;
    }

    public void setSystemEnableMsgType(java.lang.String m_systemEnableMsgType) {
        this.m_systemEnableMsgType = m_systemEnableMsgType;
    }

    public int getUserNotifEnabled() {
        return m_userNotifEnabled;
    }

    public void setUserNotifEnabled(int m_userNotifEnabled) {
        this.m_userNotifEnabled = m_userNotifEnabled;
    }

    public boolean getCheckBoxEnable() {
        return m_checkBoxEnable;
    }

    public void setCheckBoxEnable(boolean m_checkBoxEnable) {
        this.m_checkBoxEnable = m_checkBoxEnable;
    }

    public boolean getOldCheckBoxEnable() {
        return m_oldCheckBoxEnable;
    }

    public void setOldCheckBoxEnable(boolean m_oldCheckBoxEnable) {
        this.m_oldCheckBoxEnable = m_oldCheckBoxEnable;
    }

    public java.util.ArrayList getNotifPrefDisplay() {
        return m_notifPrefDisplay;
    }

    public void setNotifPrefDisplay(java.util.ArrayList m_notifPrefDisplay) {
        this.m_notifPrefDisplay = m_notifPrefDisplay;
    }

    public java.lang.String getNotifPref() {
        return m_notifPref;
    }

    public void setNotifPref(java.lang.String m_notifPref) {
        this.m_notifPref = m_notifPref;
    }

    public java.lang.String getOldNotifPref() {
        return m_oldNotifPref;
    }

    public void setOldNotifPref(java.lang.String m_oldNotifPref) {
        this.m_oldNotifPref = m_oldNotifPref;
    }

    
    // schedule
    public java.util.ArrayList getScheduleSlots() {
        return m_scheduleSlots;
    }

    public void setScheduleSlots(java.util.ArrayList m_scheduleSlots) {
        this.m_scheduleSlots = m_scheduleSlots;
    }

    public java.lang.String getFinalScheduleSlots() {
        return m_finalScheduleSlots;
    }

    public void setFinalScheduleSlots(java.lang.String m_finalScheduleSlots) {
        this.m_finalScheduleSlots = m_finalScheduleSlots;
    }

    public java.lang.String getQuickAddDay() {
        return m_quickAddDay;
    }

    public void setQuickAddDay(java.lang.String m_quickAddDay) {
        this.m_quickAddDay = m_quickAddDay;
    }

    public java.lang.String getOldQuickAddDay() {
        return m_oldQuickAddDay;
    }

    public void setOldQuickAddDay(java.lang.String m_oldQuickAddDay) {
        this.m_oldQuickAddDay = m_oldQuickAddDay;
    }

    public java.util.ArrayList getQuickAddDayDisplay() {
        return m_quickAddDayDisplay;
    }

    public void setQuickAddDayDisplay(java.util.ArrayList m_quickAddDayDisplay) {
        this.m_quickAddDayDisplay = m_quickAddDayDisplay;
    }

    public java.lang.String getQuickAddStartTime() {
        return m_quickAddStartTime;
    }

    public void setQuickAddStartTime(java.lang.String m_quickAddStartTime) {
        this.m_quickAddStartTime = m_quickAddStartTime;
    }

    public java.lang.String getOldQuickAddStartTime() {
        return m_oldQuickAddStartTime;
    }

    public void setOldQuickAddStartTime(java.lang.String m_oldQuickAddStartTime) {
        this.m_oldQuickAddStartTime = m_oldQuickAddStartTime;
    }

    public java.util.ArrayList getQuickAddStartTimeDisplayName() {
        return m_quickAddStartTimeDisplayName;
    }

    public void setQuickAddStartTimeDisplayName(java.util.ArrayList m_quickAddStartTimeDisplayName) {
        this.m_quickAddStartTimeDisplayName = m_quickAddStartTimeDisplayName;
    }

    public java.util.ArrayList getQuickAddStartTimeDisplayValue() {
        return m_quickAddStartTimeDisplayValue;
    }

    public void setQuickAddStartTimeDisplayValue(java.util.ArrayList m_quickAddStartTimeDisplayValue) {
        this.m_quickAddStartTimeDisplayValue = m_quickAddStartTimeDisplayValue;
    }

    public java.lang.String getQuickAddEndTime() {
        return m_quickAddEndTime;
    }

    public void setQuickAddEndTime(java.lang.String m_quickAddEndTime) {
        this.m_quickAddEndTime = m_quickAddEndTime;
    }

    public java.lang.String getOldQuickAddEndTime() {
        return m_oldQuickAddEndTime;
    }

    public void setOldQuickAddEndTime(java.lang.String m_oldQuickAddEndTime) {
        this.m_oldQuickAddEndTime = m_oldQuickAddEndTime;
    }

    public java.util.ArrayList getQuickAddEndTimeDisplayName() {
        return m_quickAddEndTimeDisplayName;
    }

    public void setQuickAddEndTimeDisplayName(java.util.ArrayList m_quickAddEndTimeDisplayName) {
        this.m_quickAddEndTimeDisplayName = m_quickAddEndTimeDisplayName;
    }

    public java.util.ArrayList getQuickAddEndTimeDisplayValue() {
        return m_quickAddEndTimeDisplayValue;
    }

    public void setQuickAddEndTimeDisplayValue(java.util.ArrayList m_quickAddEndTimeDisplayValue) {
        this.m_quickAddEndTimeDisplayValue = m_quickAddEndTimeDisplayValue;
    }

    public java.lang.String getCopyFrom() {
        return m_copyFrom;
    }

    public void setCopyFrom(java.lang.String m_copyFrom) {
        this.m_copyFrom = m_copyFrom;
    }

    public java.lang.String getOldCopyFrom() {
        return m_oldCopyFrom;
    }

    public void setOldCopyFrom(java.lang.String m_oldCopyFrom) {
        this.m_oldCopyFrom = m_oldCopyFrom;
    }

    public java.util.ArrayList getCopyFromDisplay() {
        return m_copyFromDisplay;
    }

    public void setCopyFromDisplay(java.util.ArrayList m_copyFromDisplay) {
        this.m_copyFromDisplay = m_copyFromDisplay;
    }

    public java.lang.String getCopyTo() {
        return m_copyTo;
    }

    public void setCopyTo(java.lang.String m_copyTo) {
        this.m_copyTo = m_copyTo;
    }

    public java.lang.String getOldCopyTo() {
        return m_oldCopyTo;
    }

    public void setOldCopyTo(java.lang.String m_oldCopyTo) {
        this.m_oldCopyTo = m_oldCopyTo;
    }

    public java.util.ArrayList getCopyToDisplay() {
        return m_oldCopyToDisplay;
    }

    public void setCopyToDisplay(java.util.ArrayList m_oldCopyToDisplay) {
        this.m_oldCopyToDisplay = m_oldCopyToDisplay;
    }


    // email
    public java.lang.String getEmailAddress() {
        return m_emailAddress;
    }

    public void setEmailAddress(java.lang.String m_emailAddress) {
        this.m_emailAddress = m_emailAddress;
    }

    public java.lang.String getOldEmailAddress() {
        return m_oldEmailAddress;
    }

    public void setOldEmailAddress(java.lang.String m_oldEmailAddress) {
        this.m_oldEmailAddress = m_oldEmailAddress;
    }

    public java.lang.String getTextForEmail() {
        return m_textForEmail;
    }

    public void setTextForEmail(java.lang.String m_textForEmail) {
        this.m_textForEmail = m_textForEmail;
    }

    public java.lang.String getOldTextForEmail() {
        return m_oldTextForEmail;
    }

    public void setOldTextForEmail(java.lang.String m_oldTextForEmail) {
        this.m_oldTextForEmail = m_oldTextForEmail;
    }

    // attach VM
    public boolean getCheckBoxAttachVM() {
        return m_checkBoxAttachVM;
    }

    public void setCheckBoxAttachVM(boolean m_checkBoxAttachVM) {
        this.m_checkBoxAttachVM = m_checkBoxAttachVM;
    }

    public boolean getOldCheckBoxAttachVM() {
        return m_oldCheckBoxAttachVM;
    }

    public void setOldCheckBoxAttachVM(boolean m_oldCheckBoxAttachVM) {
        this.m_oldCheckBoxAttachVM = m_oldCheckBoxAttachVM;
    }

    public int getSystemAttachVM() {
        return m_systemAttachVM;
    }

    public void setSystemAttachVM(int m_systemAttachVM) {
        this.m_systemAttachVM = m_systemAttachVM;
    }

    // telephony
    public java.lang.String getPhoneNumber() {
        return m_phoneNumber;
    }

    public void setPhoneNumber(java.lang.String m_phoneNumber) {
        this.m_phoneNumber = m_phoneNumber;
    }

    public java.lang.String getOldPhoneNumber() {
        return m_oldPhoneNumber;
    }

    public void setOldPhoneNumber(java.lang.String m_oldPhoneNumber) {
        this.m_oldPhoneNumber = m_oldPhoneNumber;
    }

    public java.lang.String getExtraDigits() {
        return m_extraDigits;
    }

    public void setExtraDigits(java.lang.String m_extraDigits) {
        this.m_extraDigits = m_extraDigits;
    }

    public java.lang.String getOldExtraDigits() {
        return m_oldExtraDigits;
    }

    public void setOldExtraDigits(java.lang.String m_oldExtraDigits) {
        this.m_oldExtraDigits = m_oldExtraDigits;
    }

    public ArrayList getEditTabList() {
        return editTabList;
    }

    public void setEditTabList(ArrayList editTabList) {
        this.editTabList = editTabList;
    }


}

/*
 * Holds the values of a Struts form for system-wide notification settings: a message type, enable,
 * retrieve and attach-VM checkboxes, a hang-up value, a restriction table, a cascading flag, a
 * live-record flag and text placed before and after a dial prompt. Most editable values sit beside
 * an old counterpart with its own getter and setter, but nothing in this class copies one into the
 * other or compares them. Struts calls reset before it fills the form from request parameters
 * through the setters, and the page and action code then read the results back through the
 * getters.
 */
package com.cisco.aesop.gui.notification.formbean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class NotificationAdministrationForm  extends ActionForm {

    private String m_submitType = "";
    private String m_enableMsgType = "";
    private String m_oldEnableMsgType = "";
    private boolean m_checkBoxEnable = false;
    private boolean m_oldCheckBoxEnable =false;
    /**
     * Display list kept beside m_enableMsgType. It has no initializer, so getEnableMsgTypeDisplay
     * returns null until setEnableMsgTypeDisplay runs, unlike the string fields above, which start
     * as empty strings.
     */
    private java.util.ArrayList m_enableMsgTypeDisplay;

    // retrieve
    private boolean m_checkBoxEnableRetrieve = false;
    private boolean m_oldCheckBoxEnableRetrieve = false;

    // attach VM
    private boolean m_checkBoxEnableAttachVM = false;
    private boolean m_oldCheckBoxEnableAttachVM = false;

    private String m_hangUp = "";
    private String m_oldHangUp = "";

    /**
     * A single selected table name, held apart from the two arrays further down; nothing here
     * checks that it appears in either of them.
     */
    private String m_restrictionTableName = "";

    private String m_minDigit = "";
    private String m_oldMinDigit = "";
    private String m_maxDigit = "";
    private String m_oldMaxDigit = "";
    private ArrayList m_callPatternBeans = new ArrayList();
    private ArrayList m_finalCallPatterns = new ArrayList();
    private ArrayList m_finalAllowed = new ArrayList();
    /**
     * Unlike the other flags, it has no m_ prefix and no old counterpart, yet reset clears it
     * along with the checkboxes.
     */
    private boolean cascadingEnable;

    // Live Record
    private boolean m_liveRecordNotifEnabled;
    private boolean m_oldLiveRecordNotifEnabled;

    /**
     * Both arrays stay null until their setters run. The getters return the stored arrays
     * themselves, so any change made through a returned reference changes the form.
     */
    private String[] restrictionTablesValues;
    private String[] restrictionTablesDisplay;
    
    // Telephony Dial Prompt Customization
    private String preTextMessage;
    /**
     * This field, preTextMessage and the post-text pair all start as null rather than as empty
     * strings, so reading any of them before a setter runs yields null.
     */
    private String oldPreTextMessage;
    private String postTextMessage;
    private String oldPostTextMessage;

    /**
     * Clears only the current boolean flags. A browser leaves unchecked checkboxes out of the
     * request, so without this step a flag that was true would stay true after the user unticks
     * it. The old flags and every string keep whatever they held, and they change only when the
     * request supplies a matching parameter.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        m_checkBoxEnable = false;
        m_checkBoxEnableRetrieve = false;
        m_checkBoxEnableAttachVM = false;
        cascadingEnable = false;

        m_liveRecordNotifEnabled = false;

    }

    /**
     * Starts as an empty string, so it is non-null until setSubmitType is given null.
     */
    public java.lang.String getSubmitType() {
        return m_submitType;
    }

    public void setSubmitType(java.lang.String m_submitType) {
        this.m_submitType = m_submitType;
    }

    public java.lang.String getEnableMsgType() {
        return m_enableMsgType;
    }

    public void setEnableMsgType(java.lang.String m_enableMsgType) {
        this.m_enableMsgType = m_enableMsgType;
    }
    public java.lang.String getOldEnableMsgType() {
        return m_oldEnableMsgType;
    }

    public void setOldEnableMsgType(java.lang.String m_oldEnableMsgType) {
        this.m_oldEnableMsgType = m_oldEnableMsgType;
    }

    public java.util.ArrayList getEnableMsgTypeDisplay() {
        return m_enableMsgTypeDisplay;
    }

    public void setEnableMsgTypeDisplay(java.util.ArrayList m_enableMsgTypeDisplay) {
        this.m_enableMsgTypeDisplay = m_enableMsgTypeDisplay;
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

    public boolean getCheckBoxEnableRetrieve() {
        return m_checkBoxEnableRetrieve;
    }

    public void setCheckBoxEnableRetrieve(boolean m_checkBoxEnableRetrieve) {
        this.m_checkBoxEnableRetrieve = m_checkBoxEnableRetrieve;
    }

    public boolean getOldCheckBoxEnableRetrieve() {
        return m_oldCheckBoxEnableRetrieve;
    }
    
    public void setOldCheckBoxEnableRetrieve(boolean m_oldCheckBoxEnableRetrieve) {
        this.m_oldCheckBoxEnableRetrieve = m_oldCheckBoxEnableRetrieve;
    }    
 
    public boolean getCheckBoxEnableAttachVM() {
        return m_checkBoxEnableAttachVM;
    }

    public void setCheckBoxEnableAttachVM(boolean m_checkBoxEnableAttachVM) {
        this.m_checkBoxEnableAttachVM = m_checkBoxEnableAttachVM;
    }

    public boolean getOldCheckBoxEnableAttachVM() {
        return m_oldCheckBoxEnableAttachVM;
    }

    public void setOldCheckBoxEnableAttachVM(boolean m_oldCheckBoxEnableAttachVM) {
        this.m_oldCheckBoxEnableAttachVM = m_oldCheckBoxEnableAttachVM;
    }


    public java.lang.String getHangUp() {
        return m_hangUp;
    }

    public void setHangUp(java.lang.String m_hangUp) {
        this.m_hangUp = m_hangUp;
    }
    public java.lang.String getOldHangUp() {
        return m_oldHangUp;
    }

    public void setOldHangUp(java.lang.String m_oldHangUp) {
        this.m_oldHangUp = m_oldHangUp;
    }


    public java.lang.String getRestrictionTableName() {
        return m_restrictionTableName;
    }

    public void setRestrictionTableName(java.lang.String m_restrictionTableName) {
        this.m_restrictionTableName = m_restrictionTableName;
    }

    public boolean getCascadingEnable() {
        return cascadingEnable;
    }

    public void setCascadingEnable(boolean cascadingEnable) {
        this.cascadingEnable = cascadingEnable;
    }

    public String[] getRestrictionTablesValues() {
        return restrictionTablesValues;
    }

    public void setRestrictionTablesValues(String[] restrictionTablesValues) {
        this.restrictionTablesValues = restrictionTablesValues;
    }

    public String[] getRestrictionTablesDisplay() {
        return restrictionTablesDisplay;
    }

    public void setRestrictionTablesDisplay(String[] restrictionTablesDisplay) {
        this.restrictionTablesDisplay = restrictionTablesDisplay;
    }

    public boolean getLiveRecordNotifEnabled() {
        return m_liveRecordNotifEnabled;
    }

    public void setLiveRecordNotifEnabled(boolean m_liveRecordNotifEnabled) {
        this.m_liveRecordNotifEnabled = m_liveRecordNotifEnabled;

    }

    public boolean getOldLiveRecordNotifEnabled() {
        return m_oldLiveRecordNotifEnabled;
    }

    public void setOldLiveRecordNotifEnabled(boolean m_oldLiveRecordNotifEnabled) {
        this.m_oldLiveRecordNotifEnabled = m_oldLiveRecordNotifEnabled;
    }

    public String getPreTextMessage() {
        return preTextMessage;
    }

    public String getOldPreTextMessage() {
        return oldPreTextMessage;
    }

    public void setPreTextMessage(String preTextMessage) {
        this.preTextMessage = preTextMessage;
    }

    public void setOldPreTextMessage(String oldPreTextMessage) {
        this.oldPreTextMessage = oldPreTextMessage;
    }

    public String getPostTextMessage() {
        return postTextMessage;
    }

    public String getOldPostTextMessage() {
        return oldPostTextMessage;
    }

    public void setPostTextMessage(String postTextMessage) {
        this.postTextMessage = postTextMessage;
    }

    public void setOldPostTextMessage(String oldPostTextMessage) {
        this.oldPostTextMessage = oldPostTextMessage;
    }
}

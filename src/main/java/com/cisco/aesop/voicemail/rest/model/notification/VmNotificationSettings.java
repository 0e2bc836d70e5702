/*
 * Holds notification settings as a flat JAXB bean in the notification namespace and reuses the
 * shared NotificationPreference type. The fields are independent: no setter checks or adjusts
 * another, so cascadingNotify can be true while enabled is false or null.
 */
package com.cisco.aesop.voicemail.rest.model.notification;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.notification.NotificationPreference;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.voicemail.platform.example")
public class VmNotificationSettings extends ManagedBaseElement {

    /**
     * The flags are Boolean objects that start null, so code that unboxes one to boolean gets a
     * NullPointerException until it is set.
     */
    private Boolean enabled;
    private NotificationPreference preference;
    private Boolean allowLogin;
    /**
     * Only a flag here; the cascade targets live in VmCascadeNotify on VmNotificationProfile, and
     * nothing in this class links the two.
     */
    private Boolean cascadingNotify;
    private Boolean emailAttachVM;
    private Boolean liveRecordNotify;
    /**
     * This class fixes no unit or range and stores any Integer, including null, zero or negative.
     */
    private Integer connectTimeout;
    /**
     * Free text is stored as given, with no length limit, trimming or escaping here.
     */
    private String msgPrecedingTxt;
    private String msgSignatureTxt;
    /**
     * Held as a plain String, whereas VMSettings keeps its restriction tables as RestrictionTable
     * objects.
     */
    private String restrictionTable;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public NotificationPreference getPreference() {
        return preference;
    }

    public void setPreference(NotificationPreference preference) {
        this.preference = preference;
    }

    public Boolean getAllowLogin() {
        return allowLogin;
    }

    public void setAllowLogin(Boolean allowLogin) {
        this.allowLogin = allowLogin;
    }

    public Boolean getCascadingNotify() {
        return cascadingNotify;
    }

    public void setCascadingNotify(Boolean cascadingNotify) {
        this.cascadingNotify = cascadingNotify;
    }

    public Boolean getEmailAttachVM() {
        return emailAttachVM;
    }

    public void setEmailAttachVM(Boolean emailAttachVM) {
        this.emailAttachVM = emailAttachVM;
    }

    public Boolean getLiveRecordNotify() {
        return liveRecordNotify;
    }

    public void setLiveRecordNotify(Boolean liveRecordNotify) {
        this.liveRecordNotify = liveRecordNotify;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getMsgPrecedingTxt() {
        return msgPrecedingTxt;
    }

    public void setMsgPrecedingTxt(String msgPrecedingTxt) {
        this.msgPrecedingTxt = msgPrecedingTxt;
    }

    public String getMsgSignatureTxt() {
        return msgSignatureTxt;
    }

    public void setMsgSignatureTxt(String msgSignatureTxt) {
        this.msgSignatureTxt = msgSignatureTxt;
    }

    public String getRestrictionTable() {
        return restrictionTable;
    }

    public void setRestrictionTable(String restrictionTable) {
        this.restrictionTable = restrictionTable;
    }
}

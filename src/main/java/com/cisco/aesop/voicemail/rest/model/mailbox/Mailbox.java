/*
 * Carries a mailbox's settings as a JAXB-bound bean: owner, description, flags, size and expiry
 * limits, a PinlessLogin mode and a nested MailboxUsage. Every field uses a wrapper type or
 * object, so each can be null to mean not supplied, and the getters return whatever was last set,
 * with no defaults or range checks.
 */
package com.cisco.aesop.voicemail.rest.model.mailbox;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://mailbox.model.rest.voicemail.platform.example")
public class Mailbox extends ManagedBaseElement {

    private String ownerId;
    /**
     * A Boolean, not boolean, so three states exist: true, false and null; callers that unbox it
     * must handle null or get a NullPointerException.
     */
    private Boolean enabled;
    private String description;
    private Boolean announcementOnly;
    /**
     * Integer rather than int, so absent is distinguishable from zero; nothing here limits the
     * range, so negative values are stored as given.
     */
    private Integer mailboxSize;
    private Integer messageSize;
    private Integer messageExpiry;
    private Boolean playTutorial;
    /**
     * One of AnyPhone, SubscribersPhone or Disabled, or null when never set.
     */
    private PinlessLogin pinlessLogin;
    private Boolean faxEnabled;
    /**
     * Nested object serialized inside the mailbox; it is stored by reference, so edits to it after
     * setUsage show in this mailbox.
     */
    private MailboxUsage usage;

    /*
     * getter and setter methods
     */

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getAnnouncementOnly() {
        return announcementOnly;
    }

    public void setAnnouncementOnly(Boolean announcementOnly) {
        this.announcementOnly = announcementOnly;
    }

    public Integer getMailboxSize() {
        return mailboxSize;
    }

    public void setMailboxSize(Integer mailboxSize) {
        this.mailboxSize = mailboxSize;
    }

    public Integer getMessageSize() {
        return messageSize;
    }

    public void setMessageSize(Integer messageSize) {
        this.messageSize = messageSize;
    }

    public Integer getMessageExpiry() {
        return messageExpiry;
    }

    public void setMessageExpiry(Integer messageExpiry) {
        this.messageExpiry = messageExpiry;
    }

    public Boolean getPlayTutorial() {
        return playTutorial;
    }

    public void setPlayTutorial(Boolean playTutorial) {
        this.playTutorial = playTutorial;
    }

    public PinlessLogin getPinlessLogin() {
        return pinlessLogin;
    }

    public void setPinlessLogin(PinlessLogin pinlessLogin) {
        this.pinlessLogin = pinlessLogin;
    }

    public Boolean getFaxEnabled() {
        return faxEnabled;
    }

    public void setFaxEnabled(Boolean faxEnabled) {
        this.faxEnabled = faxEnabled;
    }

    public MailboxUsage getUsage() {
        return usage;
    }

    public void setUsage(MailboxUsage usage) {
        this.usage = usage;
    }
}

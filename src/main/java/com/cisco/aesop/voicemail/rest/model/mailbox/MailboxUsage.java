/*
 * Holds a mailbox's usage figures as a JAXB-bound bean: time used, several message counts, a
 * last-access value and an in-use flag. It only stores values; nothing here computes them or keeps
 * them consistent with each other.
 */
package com.cisco.aesop.voicemail.rest.model.mailbox;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://mailbox.model.rest.voicemail.platform.example")
public class MailboxUsage extends ManagedBaseElement {

    /**
     * The unit is not set by this class; any Integer, including null or a negative value, is kept
     * as given.
     */
    private Integer timeUsed;
    /**
     * Not derived from the other counts; setting newMessagesCount or savedMessagesCount leaves it
     * unchanged, so a caller filling this bean must set it too.
     */
    private Integer totalMessagesCount;
    private Integer newMessagesCount;
    private Integer savedMessagesCount;
    /**
     * A String rather than a date type, so no parsing or format check happens here; the text is
     * passed through to XML as given.
     */
    private String lastAccessed;
    private Integer deletedMessagesCount;
    private Integer faxMessagesCount;
    private Integer futureMessagesCount;
    private Integer broadcastMessagesCount;
    /**
     * Boolean wrapper, so null is possible and means not supplied; unboxing it without a check can
     * throw a NullPointerException.
     */
    private Boolean inUse;

    /*
     * getter and setter methods
     */
    public Integer getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(Integer timeUsed) {
        this.timeUsed = timeUsed;
    }

    public Integer getTotalMessagesCount() {
        return totalMessagesCount;
    }

    public void setTotalMessagesCount(Integer totalMessagesCount) {
        this.totalMessagesCount = totalMessagesCount;
    }

    public Integer getNewMessagesCount() {
        return newMessagesCount;
    }

    public void setNewMessagesCount(Integer newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }

    public Integer getSavedMessagesCount() {
        return savedMessagesCount;
    }

    public void setSavedMessagesCount(Integer savedMessagesCount) {
        this.savedMessagesCount = savedMessagesCount;
    }

    public String getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(String lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public Integer getDeletedMessagesCount() {
        return deletedMessagesCount;
    }

    public void setDeletedMessagesCount(Integer deletedMessagesCount) {
        this.deletedMessagesCount = deletedMessagesCount;
    }

    public Integer getFaxMessagesCount() {
        return faxMessagesCount;
    }

    public void setFaxMessagesCount(Integer faxMessagesCount) {
        this.faxMessagesCount = faxMessagesCount;
    }

    public Integer getFutureMessagesCount() {
        return futureMessagesCount;
    }

    public void setFutureMessagesCount(Integer futureMessagesCount) {
        this.futureMessagesCount = futureMessagesCount;
    }

    public Integer getBroadcastMessagesCount() {
        return broadcastMessagesCount;
    }

    public void setBroadcastMessagesCount(Integer broadcastMessagesCount) {
        this.broadcastMessagesCount = broadcastMessagesCount;
    }

    public Boolean getInUse() {
        return inUse;
    }

    public void setInUse(Boolean inUse) {
        this.inUse = inUse;
    }
}

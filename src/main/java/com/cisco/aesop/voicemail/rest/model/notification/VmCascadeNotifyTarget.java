/*
 * Names one mailbox to notify in a cascade, together with a notifyAfter number, and binds the pair
 * through JAXB in the notification namespace.
 */
package com.cisco.aesop.voicemail.rest.model.notification;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.voicemail.platform.example")
public class VmCascadeNotifyTarget extends ManagedBaseElement {

    private String targetMailboxId;
    /**
     * Boxed, so it can be null, and no unit or range check happens here, so zero or negative
     * values pass through unchanged.
     */
    private Integer notifyAfter;

    public String getTargetMailboxId() {
        return targetMailboxId;
    }

    public void setTargetMailboxId(String targetMailboxId) {
        this.targetMailboxId = targetMailboxId;
    }

    public Integer getNotifyAfter() {
        return notifyAfter;
    }

    public void setNotifyAfter(Integer notifyAfter) {
        this.notifyAfter = notifyAfter;
    }
}

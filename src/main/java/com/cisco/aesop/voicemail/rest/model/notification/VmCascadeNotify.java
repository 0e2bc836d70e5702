/*
 * Wraps the list of cascade targets so JAXB can marshal it as its own root element in the
 * notification namespace.
 */
package com.cisco.aesop.voicemail.rest.model.notification;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.voicemail.platform.example")
public class VmCascadeNotify extends ManagedBaseElement {

    /**
     * Stored and returned by reference, not copied, and a null list marshals no target elements.
     */
    private List<VmCascadeNotifyTarget> vmCascadeNotifyTargets;

    public List<VmCascadeNotifyTarget> getVmCascadeNotifyTargets() {
        return vmCascadeNotifyTargets;
    }

    public void setVmCascadeNotifyTargets(List<VmCascadeNotifyTarget> vmCascadeNotifyTargets) {
        this.vmCascadeNotifyTargets = vmCascadeNotifyTargets;
    }
}

/*
 * Groups a named, switchable set of notification devices with an optional cascade as one JAXB root
 * element. VmCascadeNotify and its targets hang below it, so marshalling a profile writes the
 * whole tree.
 */
package com.cisco.aesop.voicemail.rest.model.notification;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.notification.NotificationDevice;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.voicemail.platform.example")
public class VmNotificationProfile extends ManagedBaseElement {

    private String profileName;
    /**
     * A Boolean rather than boolean, so it has three states: true, false, and null when never set.
     */
    private Boolean enabled;
    /**
     * The device list and the cascade are kept by reference, so edits made through a getter change
     * this profile.
     */
    private List<NotificationDevice> devices;
    private VmCascadeNotify cascade;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public List<NotificationDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<NotificationDevice> devices) {
        this.devices = devices;
    }

    public VmCascadeNotify getCascade() {
        return cascade;
    }

    public void setCascade(VmCascadeNotify cascade) {
        this.cascade = cascade;
    }
}

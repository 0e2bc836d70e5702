package com.cisco.aesop.rest.model.notification;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.aesop.cisco.com")
public class NotificationProfile extends ManagedBaseElement {
    private String profileName;
    /**
     * Typed as the abstract NotificationDevice, so entries are subclass instances such as Phone.
     */
    private List<NotificationDevice> devices;

    /**
     * Get the profile name.
     * @return the profile name (String)
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * Set the profile name.
     * @param profileName - the profile name
     */
    public void setProfileName(final String profileName) {
        this.profileName = profileName;
    }

    /**
     * Get devices.
     * @return devices - <code>NotificationDevice</code>s (List)
     */
    public List<NotificationDevice> getDevices() {
        // Returns the stored list itself, null until set; edits through it change this profile.
        return devices;
    }

    /**
     * Set devices.
     * @param devices - <code>NotificationDevice</code>s (List)
     */
    public void setDevices(final List<NotificationDevice> devices) {
        this.devices = devices;
    }
}

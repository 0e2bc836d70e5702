package com.cisco.aesop.rest.model.notification;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.schedule.Schedule;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract class for POJO <code>NotificationDevice</code> of Notification
 * Support. See also <code>Phone</code> for example of a subclass which can be
 * used.
 */
@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.aesop.cisco.com")
public abstract class NotificationDevice extends ManagedBaseElement {
    /** <code>NotificationDevice</code> name. */
    protected DeviceName name;

    /** <code>NotificationDevice</code> enabled flag. */
    protected Boolean enabled;

    /** <code>NotificationDevice</code> preference flag. */
    protected NotificationPreference preference;

    /** <code>NotificationDevice</code> schedule. */
    protected Schedule schedule;
    
    /**
     * Get enabled flag.
     * @return enabled flag (Boolean)
     */
    public Boolean getEnabled() {
        // Boolean rather than boolean, so this is null when never set. Test it with
        // Boolean.TRUE.equals instead of unboxing.
        return enabled;
    }

    /**
     * Set enabled flag.
     * @param enabled flag (Boolean)
     */
    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get preference flag.
     * @return preference flag (<code>NotificationPreference</code>)
     */
    public NotificationPreference getPreference() {
        // May be null; no default between AllMessages and UrgentMessages is applied here.
        return preference;
    }

    /**
     * Set preference flag.
     * @param preference flag (<code>NotificationPreference</code>)
     */
    public void setPreference(final NotificationPreference preference) {
        this.preference = preference;
    }

    /**
     * Get schedule.
     * @return schedule (<code>Schedule</code>)
     */
    public Schedule getSchedule() {
        // Returns the stored Schedule itself, not a copy, so edits made through it alter this
        // device.
        return schedule;
    }

    /**
     * Set schedule.
     * @param schedule (<code>Schedule</code>)
     */
    public void setSchedule(final Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Get device name.
     * @return name (<code>DeviceName</code>)
     */
    public DeviceName getName() {
        // The name is stored as given; nothing here stops two devices in a profile from sharing
        // one.
        return name;
    }

    /**
     * Set device name.
     * @param name (<code>DeviceName</code>)
     */
    public void setName(final DeviceName name) {
        this.name = name;
    }
}

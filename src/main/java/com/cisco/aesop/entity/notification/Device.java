package com.cisco.aesop.entity.notification;

import com.cisco.aesop.entity.BadSyntaxException;

import java.util.HashMap;

/**
 * One notification device of a profile (a device_table row). Types below 16 are phones, whose
 * contact is a number of digits; the others are e-mail and text pagers, whose contact is an
 * address. An empty contact clears it.
 */
public class Device implements NotificationConstants {

    private int deviceId;
    private int type;
    private String contact;
    private String extraText;
    private int scheduleId;

    protected Device(int deviceId, int type, NotificationProfile profile, String contact,
                     String extraText, int scheduleId) {
        this.deviceId = deviceId;
        this.type = type;
        this.contact = contact;
        this.extraText = extraText;
        this.scheduleId = scheduleId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }

    public String getContact() {
        return contact;
    }

    public String getExtraText() {
        return extraText;
    }

    /** The device's schedule; the default one when the stored one cannot be read. */
    public Schedule getSchedule() {
        try {
            return NotificationDB.getSchedule(scheduleId, this);
        } catch (NotificationException e) {
            return new Schedule(this);
        }
    }

    public void setContact(String contact) throws NotificationException, BadSyntaxException {
        if (contact != null && contact.length() > 0
                && !contact.matches(type < 16 ? "[0-9]+" : "[^@\\s]+@[^@\\s]+"))
            throw new BadSyntaxException(BadSyntaxException.INVALID_SYNTAX,
                (type < 16 ? "Invalid phone number: " : "Invalid address: ") + contact);
        set(DEVICE_CONTACT, contact);
        this.contact = contact;
    }

    /** For a phone, the extra digits dialled after the call connects. */
    public void setExtraText(String extraText) throws NotificationException, BadSyntaxException {
        if (type < 16 && extraText != null && !extraText.matches("[0-9*#,]*"))
            throw new BadSyntaxException(BadSyntaxException.INVALID_SYNTAX, "Invalid extra digits: " + extraText);
        set(DEVICE_EXTRA, extraText);
        this.extraText = extraText;
    }

    private void set(String key, String value) throws NotificationException {
        HashMap h = new HashMap();
        h.put(key, value);
        NotificationDB.setDeviceAttributes(deviceId, h);
    }
}

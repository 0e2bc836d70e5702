package com.cisco.aesop.rest.model.notification;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Concrete device; name, enabled flag, preference and schedule come from NotificationDevice.
 */
@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.aesop.cisco.com")
public class Phone extends NotificationDevice {
    /**
     * Both values are Strings, so leading zeros and non-digit characters survive; nothing here
     * validates either one.
     */
    private String extraDigits;
    private String phoneNumber;

    /**
     * Get extra digits.
     * @return extra digits (String)
     */
    public String getExtraDigits() {
        return extraDigits;
    }

    /**
     * Set extra digits.
     * @param extraDigits - extra digits
     */
    public void setExtraDigits(final String extraDigits) {
        this.extraDigits = extraDigits;
    }

    /**
     * Get phone number.
     * @return phone number (String)
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Set phone number.
     * @param phoneNumber - phone number
     */
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

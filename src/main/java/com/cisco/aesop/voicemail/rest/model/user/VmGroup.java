/*
 * Extends the shared Group model with three phone numbers for the voicemail REST API, marshalled
 * by JAXB as its own root element.
 */
package com.cisco.aesop.voicemail.rest.model.user;

import com.cisco.aesop.rest.model.user.Group;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://user.model.rest.voicemail.platform.example")
public class VmGroup extends Group {

    private String phoneNumber;
    /**
     * Kept apart from phoneNumber; neither setter derives or checks the other, so the two can
     * disagree, and no E.164 format check happens here.
     */
    private String phoneNumberE164;
    private String faxNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberE164() {
        return phoneNumberE164;
    }

    public void setPhoneNumberE164(String phoneNumberE164) {
        this.phoneNumberE164 = phoneNumberE164;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }
}

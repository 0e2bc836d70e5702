/*
 * Holds one distribution-list entry for the REST model, a type with a member id and a phone
 * number, and binds it through JAXB as a root element in the distribution-list namespace.
 */
package com.cisco.aesop.voicemail.rest.model.distributionlist;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://distributionlist.model.rest.voicemail.platform.example")
public class ListElement extends ManagedBaseElement {

    /**
     * Nothing here ties type to which of memberId or phoneNumber is filled, so both can be set, or
     * both null, whatever the type.
     */
    private ListElementType type;
    private String memberId;
    private String phoneNumber;

    public ListElementType getType() {
        return type;
    }

    public void setType(ListElementType type) {
        this.type = type;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

/*
 * A NotificationDevice subtype with only an address and a text, bound by JAXB as a root element in
 * the notification namespace; unlike Email it has no attachVM flag.
 */
package com.cisco.aesop.rest.model.notification;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.aesop.cisco.com")
public class TextPager extends NotificationDevice {

    private String address;
    private String text;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

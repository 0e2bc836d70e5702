/*
 * Names which kind of device a notification entry is. NotificationDevice holds one of these in its
 * name field, and JAXB writes it as the constant name.
 */
package com.cisco.aesop.rest.model.notification;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.aesop.cisco.com")
public enum DeviceName {

    /** Devices in the Notification Profile. */
    CELLPHONE,
    EMAIL,
    HOMEPHONE,
    NUMPAGER,
    TXTPAGER,
    WORKPHONE

}

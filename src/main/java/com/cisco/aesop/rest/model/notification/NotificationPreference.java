/*
 * Choices for the preference field of a NotificationDevice. JAXB writes the mixed-case constant
 * names exactly as declared.
 */
package com.cisco.aesop.rest.model.notification;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://notification.model.rest.aesop.cisco.com")
public enum NotificationPreference {

    /** Possible notification preferences. */
    AllMessages,
    UrgentMessages
}

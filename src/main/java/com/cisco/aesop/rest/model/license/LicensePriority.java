/*
 * License priority levels, declared in the order HIGH, MEDIUM, LOW, which sets their ordinals and
 * compareTo order.
 */
package com.cisco.aesop.rest.model.license;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://license.model.rest.aesop.cisco.com")
public enum LicensePriority {

    HIGH,
    MEDIUM,
    LOW
}

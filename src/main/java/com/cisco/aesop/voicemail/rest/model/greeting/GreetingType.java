/*
 * Eight greeting kinds, such as standard, vacation and busy, serialized by JAXB under their
 * constant names.
 */
package com.cisco.aesop.voicemail.rest.model.greeting;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://greeting.model.voicemail.rest.platform.example")
public enum GreetingType {

    STANDARD, ALTERNATE, MEETING, VACATION, EXTENDEDABSENCE, BUSY, CLOSED, INTERNAL
}

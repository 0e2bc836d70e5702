/*
 * Which recording a greeting uses: the system one, the user's own, or none.
 */
package com.cisco.aesop.voicemail.rest.model.greeting;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://greeting.model.voicemail.rest.platform.example")
public enum RecordingType {

    SYSTEM, USER, NONE
}

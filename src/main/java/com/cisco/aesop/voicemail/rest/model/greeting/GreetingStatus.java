/*
 * Three greeting states, bound to the greeting XML namespace: disabled, enabled, or enabled until
 * a time.
 */
package com.cisco.aesop.voicemail.rest.model.greeting;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://greeting.model.voicemail.rest.platform.example")
public enum GreetingStatus {

    DISABLED, ENABLED, ENABLED_UNTIL
}

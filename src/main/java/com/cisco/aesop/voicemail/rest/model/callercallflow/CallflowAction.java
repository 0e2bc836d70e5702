package com.cisco.aesop.voicemail.rest.model.callercallflow;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Used to identify the action to perform for the key.
 * 
 */
@XmlRootElement
@XmlType(namespace = "http://callercallflow.model.rest.voicemail.platform.example")
public enum CallflowAction {

    /**
     * JAXB writes these by constant name, so renaming one changes the XML value clients send.
     */
    IGNORE, SKIP_GREETING, REPEAT_GREETING, TRANSFER_TO, TRANSFER_OPERATOR, SAY_GOODBYE, SUBSCRIBER_SIGNIN, KEY_DEFAULT
}

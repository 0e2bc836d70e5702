/*
 * The choices for VMSettings.liveReplyNetworkPrecedence; JAXB maps each constant by its name.
 */
package com.cisco.aesop.voicemail.rest.model.vmsettings;

import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "http://vmsettings.model.rest.voicemail.platform.example")
public enum LiveReplyNetworkPrecedence {
    DISABLED,
    CALLING_NUMBER,
    E164_NUMBER,
    E164_CALLING_NUMBER
}

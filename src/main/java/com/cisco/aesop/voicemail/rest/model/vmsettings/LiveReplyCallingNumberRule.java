/*
 * JAXB writes each constant by its name, so renaming one changes the value clients send and
 * receive.
 */
package com.cisco.aesop.voicemail.rest.model.vmsettings;

import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "http://vmsettings.model.rest.voicemail.platform.example")
public enum LiveReplyCallingNumberRule {
    EXTENSION,
    PREFIX_EXTENSION,
    LOCATION_EXTENSION,
    LOCATIION_PREFIX_EXTENSION,
    PREFIX_LOCATION_EXTENSION
}

/*
 * The two choices for VMSettings.mailboxSelection, which JAXB marshals under their constant names.
 */
package com.cisco.aesop.voicemail.rest.model.vmsettings;

import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "http://vmsettings.model.rest.voicemail.platform.example")
public enum MailboxSelection {
    LAST_REDIRECT,
    ORIGINAL_CALLED
}

/*
 * Three pinless login modes; JAXB writes the mixed-case constant names, such as AnyPhone, as the
 * XML values.
 */
package com.cisco.aesop.voicemail.rest.model.mailbox;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://mailbox.model.rest.voicemail.platform.example")
public enum PinlessLogin {

    AnyPhone, SubscribersPhone, Disabled
}

/*
 * Lists the three MWINotify choices that MWINotifyList collects for SubsystemSIP, and the constant
 * names are the XML values.
 */
package com.cisco.aesop.rest.model.subsystem.sip;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://sip.subsystem.model.rest.aesop.cisco.com")
public enum MWINotify {
	NOTIFY_OUTCALL,
	NOTIFY_UNSOLICITED,
	NOTIFY_SUBSCRIBE
}

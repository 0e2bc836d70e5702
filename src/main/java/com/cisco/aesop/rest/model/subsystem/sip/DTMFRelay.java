/*
 * Lists the four DTMFRelay choices that DTMRelayList collects for SubsystemSIP, and the constant
 * names are the XML values.
 */
package com.cisco.aesop.rest.model.subsystem.sip;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://sip.subsystem.model.rest.aesop.cisco.com")
public enum DTMFRelay {
	INFO,
	RTP_NTE,
	SIP_NOTIFY,
	SUB_NOTIFY
}

/*
 * Lists the four transfer modes that SubsystemSIP can hold in its single transferMode field, and
 * JAXB writes each constant's name as its XML value.
 */
package com.cisco.aesop.rest.model.subsystem.sip;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://sip.subsystem.model.rest.aesop.cisco.com")
public enum TransferMode {
	REFER_ATTENDED,
	REFER_SEMI_ATTENDED,
	REFER_BLIND,
	BLIND_BYE_ALSO
}

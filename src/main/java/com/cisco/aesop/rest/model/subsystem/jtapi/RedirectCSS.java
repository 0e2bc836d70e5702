/*
 * Lists the three choices used by the ctiPortCSS and routePointCSS fields of SubsystemJTAPI, and
 * JAXB writes the constant names as XML values.
 */
package com.cisco.aesop.rest.model.subsystem.jtapi;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://jtapi.subsystem.model.rest.aesop.cisco.com")
public enum RedirectCSS {
	CALLING_PARTY,
	REDIRECTING_PARTY,
	CCM
}

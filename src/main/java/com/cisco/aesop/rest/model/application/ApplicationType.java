/*
 * Lists the two application kinds, and JAXB writes each constant's name as its XML value.
 */
package com.cisco.aesop.rest.model.application;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://application.model.rest.aesop.cisco.com")
public enum ApplicationType {
	AA,
	IVR
}

/*
 * Holds the same two constants as ApplicationType, but bound to the script namespace.
 */
package com.cisco.aesop.rest.model.script;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://script.model.rest.aesop.cisco.com")
public enum ScriptType {
	AA,
	IVR
}

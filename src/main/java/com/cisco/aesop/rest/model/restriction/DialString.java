/*
 * Describes one dial pattern entry with a preference and an allowed flag, as a JAXB-bound bean
 * extending ManagedBaseElement.
 */
package com.cisco.aesop.rest.model.restriction;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://restriction.model.rest.aesop.cisco.com")
public class DialString extends ManagedBaseElement {
	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them without going through the accessors.
	 */
	Integer preference;
	String dialPattern;
	Boolean allowed;
	public Boolean getAllowed() {
		return allowed;
	}
	public void setAllowed(Boolean allowed) {
		this.allowed = allowed;
	}
	public String getDialPattern() {
		return dialPattern;
	}
	public void setDialPattern(String dialPattern) {
		this.dialPattern = dialPattern;
	}
	public Integer getPreference() {
		return preference;
	}
	public void setPreference(Integer preference) {
		this.preference = preference;
	}
	
	

}

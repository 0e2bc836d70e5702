/*
 * Pairs a site name with a number for fax printing, as a JAXB-bound bean that extends BaseElement
 * rather than ManagedBaseElement. Both values are unchecked strings that may be null.
 */
package com.cisco.aesop.rest.model.settings.fax;

import com.cisco.aesop.rest.model.base.BaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://fax.settings.model.rest.aesop.cisco.com")
public class FaxPrintNumber extends BaseElement {
	
	private String siteName;
	private String number;
	
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

}

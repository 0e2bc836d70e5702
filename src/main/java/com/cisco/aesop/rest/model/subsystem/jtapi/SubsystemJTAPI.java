/*
 * Carries the JTAPI subsystem settings as a JAXB-bound bean extending ManagedBaseElement. It holds
 * a StringList of addresses, a user name, a password, an encoded credential, an IntegerList of CTI
 * ports, an MWI port number and two RedirectCSS choices. Lists come wrapped in StringList and
 * IntegerList rather than as bare collections. Every accessor only reads or writes its field, with
 * no validation.
 */
package com.cisco.aesop.rest.model.subsystem.jtapi;

import com.cisco.aesop.rest.model.base.IntegerList;
import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.base.StringList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://jtapi.subsystem.model.rest.aesop.cisco.com")
public class SubsystemJTAPI extends ManagedBaseElement{
	
	private StringList ccmAddressList;
	private String ccmUserName;
	/**
	 * ccmPassword and ccmEncodedCredential are independent fields, so setting one leaves the other
	 * unchanged.
	 */
	private String ccmPassword;
	private String ccmEncodedCredential;
	private IntegerList ccmCTIPortList;
	private Integer mwiPortNumber;
	/**
	 * ctiPortCSS and routePointCSS share the RedirectCSS type but are set separately, and either
	 * may be null.
	 */
	private RedirectCSS ctiPortCSS;
	private RedirectCSS routePointCSS;
	
	public StringList getCcmAddressList() {
		return ccmAddressList;
	}

	public void setCcmAddressList(StringList ccmAddressList) {
		this.ccmAddressList = ccmAddressList;
	}

	public IntegerList getCcmCTIPortList() {
		return ccmCTIPortList;
	}

	public void setCcmCTIPortList(IntegerList ccmCTIPortList) {
		this.ccmCTIPortList = ccmCTIPortList;
	}
	
	public String getCcmUserName() {
		return ccmUserName;
	}

	public void setCcmUserName(String ccmUserName) {
		this.ccmUserName = ccmUserName;
	}

	public String getCcmPassword() {
		return ccmPassword;
	}

	public void setCcmPassword(String ccmPassword) {
		this.ccmPassword = ccmPassword;
	}
	
	public String getCcmEncodedCredential() {
		return ccmEncodedCredential;
	}

	public void setCcmEncodedCredential(String ccmEncodedCredential) {
		this.ccmEncodedCredential = ccmEncodedCredential;
	}

	public Integer getMwiPortNumber() {
		return mwiPortNumber;
	}

	public void setMwiPortNumber(Integer mwiPortNumber) {
		this.mwiPortNumber = mwiPortNumber;
	}

	public RedirectCSS getCtiPortCSS() {
		return ctiPortCSS;
	}

	public void setCtiPortCSS(RedirectCSS ctiPortCSS) {
		this.ctiPortCSS = ctiPortCSS;
	}

	public RedirectCSS getRoutePointCSS() {
		return routePointCSS;
	}

	public void setRoutePointCSS(RedirectCSS routePointCSS) {
		this.routePointCSS = routePointCSS;
	}


}

/*
 * Gathers fax settings into one JAXB-bound bean: incoming gateways wrapped in IncomingFaxGWList,
 * one outgoing gateway string, a RestrictionTable, print numbers per site and a default sender
 * address. Nested objects are held by reference, so a caller that reads one and edits it changes
 * this object's state.
 */
package com.cisco.aesop.rest.model.settings.fax;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;
import com.cisco.aesop.rest.model.restriction.RestrictionTable;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://fax.settings.model.rest.aesop.cisco.com")
public class FaxSettings extends ManagedBaseElement{

	/**
	 * Incoming gateways sit inside a wrapper object rather than a bare list, so both a null
	 * wrapper and a wrapper holding a null list can occur.
	 */
	private IncomingFaxGWList incomingFaxGWList;
	private String outgoingFaxGW;
	private RestrictionTable restrictionTable;
	private ArrayList<FaxPrintNumber> printNumber;
	private String defaultEmailFrom;
	
	public void setIncomingFaxGWList(IncomingFaxGWList incomingFaxGWList) {
		this.incomingFaxGWList = incomingFaxGWList;
	}
	public IncomingFaxGWList getIncomingFaxGWList() {
		return incomingFaxGWList;
	}
	public String getOutgoingFaxGW() {
		return outgoingFaxGW;
	}
	public void setOutgoingFaxGW(String outgoingFaxGW) {
		this.outgoingFaxGW = outgoingFaxGW;
	}
	public RestrictionTable getRestrictionTable() {
		return restrictionTable;
	}
	public void setRestrictionTable(RestrictionTable restrictionTable) {
		this.restrictionTable = restrictionTable;
	}
	public ArrayList<FaxPrintNumber> getPrintNumber() {
		return printNumber;
	}
	public void setPrintNumber(ArrayList<FaxPrintNumber> printNumber) {
		this.printNumber = printNumber;
	}
	public String getDefaultEmailFrom() {
		return defaultEmailFrom;
	}
	public void setDefaultEmailFrom(String defaultEmailFrom) {
		this.defaultEmailFrom = defaultEmailFrom;
	}


}

/*
 * Carries the SIP subsystem settings as a JAXB-bound bean extending ManagedBaseElement. It covers
 * CSTA keep-alive and session server id, gateway address and port, DTMF relay and MWI notify
 * choices, and transfer and compliance flags. Multi-valued settings go through the DTMRelayList
 * and MWINotifyList wrappers, while TransferMode is a single enum value. Each accessor just reads
 * or writes its field.
 */
package com.cisco.aesop.rest.model.subsystem.sip;

import com.cisco.aesop.rest.model.base.ManagedBaseElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://sip.subsystem.model.rest.aesop.cisco.com")
public class SubsystemSIP extends ManagedBaseElement{
	
	private Integer cstaKeepAlive;
	/**
	 * JAXB derives XML names from these properties, so renaming cstaSessionSeverId or its
	 * accessors can change the element name that clients send and receive.
	 */
	private String cstaSessionSeverId;
	private String sipGWIPAddress;
	/**
	 * sipGWPortNumber is an Integer with no range check, so any value, including null, is stored
	 * as given.
	 */
	private Integer sipGWPortNumber;
	private DTMRelayList dtmfRelayList;
	private MWINotifyList mwiNotifyList;
	private Boolean includeMWIEnvelopeInfo;
	private TransferMode transferMode;
	private Boolean fullRFC3261Compliance;
	
	public Integer getCstaKeepAlive() {
		return cstaKeepAlive;
	}
	public void setCstaKeepAlive(Integer cstaKeepAlive) {
		this.cstaKeepAlive = cstaKeepAlive;
	}
	public String getCstaSessionSeverId() {
		return cstaSessionSeverId;
	}
	public void setCstaSessionSeverId(String cstaSessionSeverId) {
		this.cstaSessionSeverId = cstaSessionSeverId;
	}
	public Integer getSipGWPortNumber() {
		return sipGWPortNumber;
	}
	public void setSipGWPortNumber(Integer sipGWPortNumber) {
		this.sipGWPortNumber = sipGWPortNumber;
	}
	public String getSipGWIPAddress() {
		return sipGWIPAddress;
	}
	public void setSipGWIPAddress(String sipGWIPAddress) {
		this.sipGWIPAddress = sipGWIPAddress;
	}
	public DTMRelayList getDtmfRelayList() {
		return dtmfRelayList;
	}
	public void setDtmfRelayList(DTMRelayList dtmfRelayList) {
		this.dtmfRelayList = dtmfRelayList;
	}
	public MWINotifyList getMwiNotifyList() {
		return mwiNotifyList;
	}
	public void setMwiNotifyList(MWINotifyList mwiNotifyList) {
		this.mwiNotifyList = mwiNotifyList;
	}
	
	public Boolean getIncludeMWIEnvelopeInfo() {
		return includeMWIEnvelopeInfo;
	}
	public void setIncludeMWIEnvelopeInfo(Boolean includeMWIEnvelopeInfo) {
		this.includeMWIEnvelopeInfo = includeMWIEnvelopeInfo;
	}

	public TransferMode getTransferMode() {
		return transferMode;
	}
	public void setTransferMode(TransferMode transferMode) {
		this.transferMode = transferMode;
	}
	public Boolean getFullRFC3261Compliance() {
		return fullRFC3261Compliance;
	}
	public void setFullRFC3261Compliance(Boolean fullRFC3261Compliance) {
		this.fullRFC3261Compliance = fullRFC3261Compliance;
	}
	
}

/*
 * Wraps a list of DTMFRelay values so that SubsystemSIP can hold them as one JAXB-bound element.
 */
package com.cisco.aesop.rest.model.subsystem.sip;

import com.cisco.aesop.rest.model.base.BaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://sip.subsystem.model.rest.aesop.cisco.com")
public class DTMRelayList extends BaseElement{
	private ArrayList<DTMFRelay> dtmfRelay; 
	
	/**
	 * This constructor is kept because declaring the list constructor removes the implicit
	 * no-argument one that JAXB needs for unmarshalling.
	 */
	public DTMRelayList(){
		
	}
	
	public DTMRelayList(ArrayList<DTMFRelay> dtmfRelay){
		this.dtmfRelay = dtmfRelay;
	}

	public ArrayList<DTMFRelay> getDtmfRelay() {
		return dtmfRelay;
	}

	public void setDtmfRelay(ArrayList<DTMFRelay> dtmfRelay) {
		this.dtmfRelay = dtmfRelay;
	}
	

}

/*
 * Wraps the list of incoming fax gateway strings in its own JAXB-bound element.
 */
package com.cisco.aesop.rest.model.settings.fax;

import com.cisco.aesop.rest.model.base.BaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://fax.settings.model.rest.aesop.cisco.com")
public class IncomingFaxGWList extends BaseElement{

	private ArrayList<String> incomingFaxGW;
	
	/**
	 * This constructor is declared because the list constructor below removes the implicit
	 * no-argument one, and JAXB needs a no-argument constructor to unmarshal.
	 */
	public IncomingFaxGWList(){
		
	}
	
	public IncomingFaxGWList(ArrayList<String> incomingFaxGW){
		setIncomingFaxGW(incomingFaxGW);
	}
	public void setIncomingFaxGW(ArrayList<String> incomingFaxGW) {
		this.incomingFaxGW = incomingFaxGW;
	}
	public ArrayList<String> getIncomingFaxGW() {
		return incomingFaxGW;
	}

}

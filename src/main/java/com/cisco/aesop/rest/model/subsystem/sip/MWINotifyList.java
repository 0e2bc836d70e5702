/*
 * Wraps a list of MWINotify values so that SubsystemSIP can hold them as one JAXB-bound element.
 */
package com.cisco.aesop.rest.model.subsystem.sip;

import com.cisco.aesop.rest.model.base.BaseElement;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace="http://sip.subsystem.model.rest.aesop.cisco.com")
public class MWINotifyList extends BaseElement{
	private ArrayList<MWINotify> mwiNotify; 
	
	public MWINotifyList() {
		
	}
	
	/**
	 * Stores the given list itself, not a copy, so later changes to that list show up here, and
	 * null is accepted.
	 */
	public MWINotifyList(ArrayList<MWINotify> list) {
		this.mwiNotify = list;
	}

	public ArrayList<MWINotify> getMwiNotify() {
		return mwiNotify;
	}

	public void setMwiNotify(ArrayList<MWINotify> mwiNotify) {
		this.mwiNotify = mwiNotify;
	}
	
	

}

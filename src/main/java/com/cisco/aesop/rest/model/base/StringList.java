/*
 * JAXB wrapper that lets a list of strings be marshalled as one root element; the list is stored
 * as the given reference and stays null after the no-argument constructor until set.
 */
package com.cisco.aesop.rest.model.base;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://base.model.rest.aesop.cisco.com")
public class StringList extends BaseElement {
	private ArrayList<String> stringElement;
	
	/**
	 * Needed by JAXB to create the object when unmarshalling.
	 */
	public StringList() {
		
	}

	public StringList(ArrayList<String> stringElement) {
		this.stringElement = stringElement;
	}

	/**
	 * @return the stringElement
	 */
	public ArrayList<String> getStringElement() {
		return stringElement;
	}

	/**
	 * @param stringElement the stringElement to set
	 */
	public void setStringElement(ArrayList<String> stringElement) {
		this.stringElement = stringElement;
	}

	

}

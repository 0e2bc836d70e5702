/*
 * JAXB wrapper that lets a list of integers be marshalled as one root element; the list is stored
 * as the given reference and stays null after the no-argument constructor until set.
 */
package com.cisco.aesop.rest.model.base;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(namespace = "http://base.model.rest.aesop.cisco.com")
public class IntegerList extends BaseElement {
	private ArrayList<Integer> integerElement;

	/**
	 * Needed by JAXB to create the object when unmarshalling.
	 */
	public IntegerList() {
		
	}
	
	public IntegerList(ArrayList<Integer> integerElement) {
		this.integerElement = integerElement;
	}
	
	/**
	 * @return the integerElement
	 */
	public ArrayList<Integer> getIntegerElement() {
		return integerElement;
	}

	/**
	 * @param integerElement the integerElement to set
	 */
	public void setIntegerElement(ArrayList<Integer> integerElement) {
		this.integerElement = integerElement;
	}
	
	

}

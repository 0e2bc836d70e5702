package com.cisco.aesop.psinfra.phone;

import java.util.ArrayList;

/**
 * 
 * An XML representation of asking the user for information.
 * 
 * 
 */

public class CiscoIPPhoneInput extends CiscoIPPhoneObject {

	/**
	 * CiscoIPPhoneInput constructor. Just set the name of the object.
	 */
	public CiscoIPPhoneInput() {
		super("CiscoIPPhoneInput");
	}

	/**
	 * Return the URL.
	 * 
	 * @return The url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Set the URL.
	 * 
	 * @param url
	 *            The url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Return the input items.
	 * 
	 * @return The inputItems
	 */
	public ArrayList getInputItems() {
		return (inputItems == null) ? (new ArrayList()) : inputItems;
	}

	/**
	 * Set the input items.
	 * 
	 * @param inputItems
	 *            The inputItems to set
	 */
	public void setInputItems(ArrayList inputItems) {
		this.inputItems = inputItems;
	}

	/* *********************** */
	/* *** Private data. *** */
	/* *********************** */

	/** The URL. */
	private String url;

	/** The input items. */
	private ArrayList inputItems;

}

package com.cisco.aesop.psinfra.phone;

import java.util.ArrayList;

/**
 * A list of responses - the results of sending an array of X/HTML Objects to the IP phone.
 */ 
public class CiscoIPPhoneResponse {
	/**
	 * Stays null until addResponseItem or setResponseItems runs, so getter callers must check for
	 * null.
	 */
	private ArrayList responseItems;
	
	/**
	 * @return an ArrayList of ResponseItem(s).  null is a possible return value.
	 */
	public ArrayList getResponseItems() {
		return responseItems;
	}

	public void setResponseItems(ArrayList responseItems) {
		this.responseItems = responseItems;
	}	

	/**
	 * @return the size of the contained ResponseItems ArrayList.  This value will be >= 0.
	 */	
	public int size() {
		return responseItems == null ? 0 : responseItems.size();
	}
	
	public void addResponseItem(ResponseItem ri) {
		if (responseItems == null) {
			responseItems = new ArrayList();
		}
		
		responseItems.add(ri);
	}
	
	public void dump() {
		if (responseItems != null) {
			for (int i = 0; i < responseItems.size(); ++i) {
				((ResponseItem) responseItems.get(i)).dump();
			}
		}
	}
}

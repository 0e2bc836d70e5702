/*
 * Adds an item list to the shared phone object base; subclasses may pass their own name.
 */
package com.cisco.aesop.psinfra.phone;

import java.util.ArrayList;

public class CiscoIPPhoneMenu extends CiscoIPPhoneObject {
	private ArrayList menuItems;	
	
	public CiscoIPPhoneMenu() {
		super("CiscoIPPhoneMenu");
	}
	
	protected CiscoIPPhoneMenu(String objectName) {
		super(objectName);
	}	

	public ArrayList getMenuItems() {
		// When no list is set, each call returns a new empty list, so anything added to it is not
		// stored.
		return menuItems != null ? menuItems : new ArrayList();
	}

	public void setMenuItems(ArrayList menuItems) {
		this.menuItems = menuItems;
	}
}

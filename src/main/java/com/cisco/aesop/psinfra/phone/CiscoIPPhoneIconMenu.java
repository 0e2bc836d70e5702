package com.cisco.aesop.psinfra.phone;

import java.util.ArrayList;

/**
 * 
 * A class for modeling an icon menu object displayed on the phone set.
 * 
 * 
 */

public class CiscoIPPhoneIconMenu extends CiscoIPPhoneMenu {

	/**
	 * CiscoIPPhoneIconMenu constructor. Set the name of the object.
	 */
	public CiscoIPPhoneIconMenu() {
		super("CiscoIPPhoneIconMenu");
	}

    /**
	 * CiscoIPPhoneIconMenu constructor. Set the name of the object.
	 */
	protected CiscoIPPhoneIconMenu(String name) {
		super(name);
	}

	public ArrayList getIconItems() {
		return iconItems;
	}

	public void setIconItems(ArrayList iconItems) {
		this.iconItems = iconItems;
	}
    
	private ArrayList iconItems;
}

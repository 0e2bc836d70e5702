package com.cisco.aesop.psinfra.phone;

/**
 * 
 * Same as CiscoIPPhoneIconMenu
 * 
 * 
 */

public class CiscoIPPhoneIconFileMenu extends CiscoIPPhoneIconMenu {

   	/**
	 * CiscoIPPhoneIconFileMenu constructor. Set the name of the object.
	 */
	public CiscoIPPhoneIconFileMenu() {
		super("CiscoIPPhoneIconFileMenu");
	}
    
}

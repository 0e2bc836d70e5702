/*
 * Adapts a WebappProfile to the table-row interface the list page uses, exposing the name, session
 * count and display text by property name. Status reads and writes go through to the wrapped
 * profile, while the display text lives only in the row.
 */
package com.cisco.aesop.gui.ivr.webapp;

import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.webapp.WebappProfile;

/**
 * Webapp table row.
 */
public class WebappRow implements AesopSystemObject {

	private WebappProfile 	webapp;
	/**
	 * Localized status text, kept apart from the numeric status; setStatus does not update it, so
	 * callers set both.
	 */
	private String			status;
	
	/**
	 * Constructor
	 */
	public WebappRow(WebappProfile webapp) {
		this.webapp = webapp;
	}
	
	/**
	 * Does nothing.
	 */
	public void dump() {
		
	}
	
    public Object getProperty(String name) {
    	// Property names match case-insensitively, and any other name returns null.
    	if (name.equalsIgnoreCase("name")) {
    		return webapp.getName();
    	} else if (name.equalsIgnoreCase("sessions")) {
    		return webapp.getSessions();
    	} else if (name.equalsIgnoreCase("statusDisplay")) {
    		return 	getStatusDisplay();
    	}
        return null;    	
    }
	
    public String getName() {
    	return webapp.getName();
    }
    
    public String getSessions() {
    	return webapp.getSessions();
    }
    
    public int getStatus() {
    	return webapp.getStatus();
    }
    
    public void setStatus(int s) {
    	webapp.setStatus(s);
    }
    
    public String getStatusDisplay() {
    	return status;
    }
    
    public void setStatusDisplay(String s) {
    	status = s;
    }
}

/*
 * Base for phone display objects: it keeps the object name fixed at construction and holds the
 * title, prompt and softkeys that subclasses share, clipping title and prompt to 31 characters.
 */
package com.cisco.aesop.psinfra.phone;

import java.util.ArrayList;

public abstract class CiscoIPPhoneObject {
	protected String objectName;
	protected String title;
	protected String prompt;	
	protected ArrayList softkeys;
	
	protected CiscoIPPhoneObject(String objectName) {
		this.objectName = objectName;
	}
	
	public String getObjectName() {
		return objectName;
	}		

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		// only allow up to 31 characters in a title
		if (title.length() > 31) {
			title = title.substring(0, 31);
		}
		
		this.title = title;
	}

	public String getPrompt() {
		return prompt;
	}
	
	public void setPrompt(String prompt) {
		// only allow up to 31 characters in a prompt
		if (prompt.length() > 31) {
			prompt = prompt.substring(0, 31);
		}
		
		this.prompt = prompt;
	}

	public ArrayList getSoftkeys() {
		return softkeys != null ? softkeys : new ArrayList();
	}

	public void setSoftkeys(ArrayList softkeys) {
		this.softkeys = softkeys;		
	}	
}

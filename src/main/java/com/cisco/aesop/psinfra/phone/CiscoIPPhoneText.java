package com.cisco.aesop.psinfra.phone;

public class CiscoIPPhoneText extends CiscoIPPhoneObject {
	/**
	 * Not length-limited, unlike the inherited title and prompt.
	 */
	private String text;

	public CiscoIPPhoneText() {
		super("CiscoIPPhoneText");
	}
	
	
	/**
	 * @return the body of the Text object - the actual text that gets displayed.
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * @param text - text to be sent to the phone within the CiscoIPPhoneText body.  
	 */
	public void setText(String text) {
		this.text = text;
	}
}

package com.cisco.aesop.psinfra.phone;

/**
 * A soft key shown under a phone object: its label, position and URL.
 */
public class CiscoIPPhoneSoftKey {
	private String name;
	private int position;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// only allow up to 15 characters in a soft key name
		if (name != null && name.length() > CiscoIPPhoneConstants.MAX_SOFTKEY_NAME) {
			name = name.substring(0, CiscoIPPhoneConstants.MAX_SOFTKEY_NAME);
		}
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

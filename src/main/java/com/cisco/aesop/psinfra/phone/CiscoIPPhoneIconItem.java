package com.cisco.aesop.psinfra.phone;

/**
 * An icon of an icon file menu: its index and the URL of its image.
 */
public class CiscoIPPhoneIconItem {
	private int index;
	private String url;

	public CiscoIPPhoneIconItem(int index, String url) {
		this.index = index;
		this.url = url;
	}

	public int getIndex() {
		return index;
	}

	public String getUrl() {
		return url;
	}
}

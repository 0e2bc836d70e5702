package com.cisco.aesop.psinfra.phone;

/**
 * A menu entry: its name, URL and, in an icon menu, the index of its icon.
 */
public class CiscoIPPhoneMenuItem {
	private String name;
	private String url;
	private int iconIndex = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIconIndex() {
		return iconIndex;
	}

	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}
}

package com.cisco.aesop.psinfra.phone;

/**
 * One ResponseItem of a CiscoIPPhoneResponse: the status, data and URL of an executed item.
 */
public class ResponseItem {
	private String status;
	private int data;
	private String URL;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void dump() {
		System.out.println("Status=" + status + " Data=" + data + " URL=" + URL);
	}
}

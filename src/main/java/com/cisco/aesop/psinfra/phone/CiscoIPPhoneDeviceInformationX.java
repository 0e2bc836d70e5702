/*
 * Holds a phone's MAC address, directory number and model number. The fields are set either all at
 * once through the three-argument constructor or one at a time through the setters, as a parser
 * does per element.
 */
package com.cisco.aesop.psinfra.phone;

public class CiscoIPPhoneDeviceInformationX {

	public CiscoIPPhoneDeviceInformationX() {
		super();
	}

	public CiscoIPPhoneDeviceInformationX(String modelNumber, String MACAddress,
			String phoneDN) {
		super();
		this.modelNumber = modelNumber;
		this.MACAddress = MACAddress;
		this.phoneDN = phoneDN;
	}

	public String getMACAddress() {
		return MACAddress;
	}

	public void setMACAddress(String MACAddress) {
		this.MACAddress = MACAddress;
	}

	public String getPhoneDN() {
		return phoneDN;
	}

	public void setPhoneDN(String phoneDN) {
		this.phoneDN = phoneDN;
	}

	/**
	 * Prints only the MAC address and the directory number, one per line, and leaves out the model
	 * number.
	 */
	public void dump() {
		System.out.println(MACAddress);
		System.out.println(phoneDN);
	}

    public String getModelNumber() {
		return modelNumber;
	}

    public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
    
	private String MACAddress;
	private String phoneDN;
	private String modelNumber;
}

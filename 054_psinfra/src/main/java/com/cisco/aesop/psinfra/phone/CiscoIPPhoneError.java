package com.cisco.aesop.psinfra.phone;

/**
 * The CiscoIPPhoneError element a phone answers with, thrown as an exception.
 */
public class CiscoIPPhoneError extends Exception {
	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMessage() {
		return "CiscoIPPhoneError Number=" + number;
	}
}

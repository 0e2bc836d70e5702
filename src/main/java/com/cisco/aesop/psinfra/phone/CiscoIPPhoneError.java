package com.cisco.aesop.psinfra.phone;

/**
 * The CiscoIPPhoneError element a phone answers with, thrown as an exception.
 */
public class CiscoIPPhoneError extends Exception {
	private int number;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getMessage() {
		return "CiscoIPPhoneError Number=" + number;
	}
}

/*
 * Holds one user entry with its identity given to the constructor, plus optional location details
 * and three free value strings set afterwards through setters.
 */
package com.cisco.aesop.voiceview.core;

/**
 * A sender or mailbox as a phone list shows it. The type is 1 for an unknown caller, 2 for a
 * caller known only by number, 8 for a general-delivery mailbox; value1..value3 carry counts.
 */
public class VoiceMailUser {
	/**
	 * A plain int with no check, so the constructor and setType accept any value.
	 */
	private int type;
	/**
	 * Has no setter, so the id passed to the constructor stays for the object's whole life, and it
	 * may still be null.
	 */
	private String uniqueId;
	private String firstname;
	private String lastname;
	/**
	 * A String, so leading zeros in the extension are kept.
	 */
	private String extension;
	/**
	 * The location fields and value1 to value3 are not constructor arguments, so they start null
	 * until a setter fills them.
	 */
	private String locationName;
	private String locationAbbr;
	private String locationNumber;
	/**
	 * Kept as Strings, and nothing here parses or checks them.
	 */
	private String value1;
	private String value2;
	private String value3;

	/**
	 * Declaring this constructor removes Java's default no-argument one, so every instance must
	 * supply the type, id, names and extension here.
	 */
	public VoiceMailUser(int type, String uniqueId, String firstname, String lastname, String extension) {
		this.type = type;
		this.uniqueId = uniqueId;
		this.firstname = firstname;
		this.lastname = lastname;
		this.extension = extension;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getLocationAbbr() {
		return locationAbbr;
	}
	public void setLocationAbbr(String locationAbbr) {
		this.locationAbbr = locationAbbr;
	}
	public String getLocationNumber() {
		return locationNumber;
	}
	public void setLocationNumber(String locationNumber) {
		this.locationNumber = locationNumber;
	}
	public String getValue1() {
		return value1;
	}
	public void setValue1(String value1) {
		this.value1 = value1;
	}
	public String getValue2() {
		return value2;
	}
	public void setValue2(String value2) {
		this.value2 = value2;
	}
	public String getValue3() {
		return value3;
	}
	public void setValue3(String value3) {
		this.value3 = value3;
	}
}

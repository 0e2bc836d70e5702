/*
 * Wraps a site name and an optional ITSConnection as a list row that answers property lookups by
 * name. getProperty maps six property names to their getters. Each IOS and ITS getter reads from
 * the connection, or returns a fixed "Unknown" marker when there is no connection.
 */
package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

/**
 * 
 * ITS site row.
 * 
 */
public class CMESiteRow implements AesopSystemObject {
	/**
	 * Returned by every connection-backed getter when the connection is null; the value contains
	 * HTML italic tags.
	 */
	private String unknown = "<i>Unknown</i>";
	private String siteName;
	private ITSConnection cmeConnection;

	public CMESiteRow(String sitename, ITSConnection cmeconnection) {
		siteName = sitename;
		cmeConnection = cmeconnection;
	}

	/**
	 * 
	 * Does nothing.
	 * 
	 * @see com.cisco.aesop.vmgui.core.AesopSystemObject#dump()
	 */
	public void dump() {
	}

	/**
	 * 
	 * Obtain value based on property passed in
	 * 
	 * @see com.cisco.aesop.vmgui.core.AesopSystemObject#getProperty(java.lang.String)
	 */
	public Object getProperty(String property) {
		// A property name that is not one of the six exact, case-sensitive matches gets an empty
		// string, not null.
		Object retval = "";

		if (property.equals("siteName")) {
			retval = getSiteName();
		} else if (property.equals("IOSSysFamily")) {
			retval = getIOSSysFamily();
		} else if (property.equals("IOSSysImage")) {
			retval = getIOSSysImage();
		} else if (property.equals("IOSSysFeature")) {
			retval = getIOSSysFeature();
		} else if (property.equals("IOSSysVersion")) {
			retval = getIOSSysVersion();
		} else if (property.equals("ITSVersion")) {
			retval = getITSVersion();
		}

		return retval;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getIOSSysFamily() {
		// A null connection gives the Unknown marker instead of a NullPointerException; the same
		// pattern repeats in the other four version getters.
		return (cmeConnection == null ? unknown : cmeConnection.getIOSSysFamily());
	}

	public String getIOSSysImage() {
		return (cmeConnection == null ? unknown : cmeConnection.getIOSSysImage());
	}

	public String getIOSSysFeature() {
		return (cmeConnection == null ? unknown : cmeConnection.getIOSSysFeature());
	}

	public String getIOSSysVersion() {
		return (cmeConnection == null ? unknown : cmeConnection.getIOSSysVersion());
	}

	public String getITSVersion() {
		return (cmeConnection == null ? unknown : cmeConnection.getITSVersion());
	}
}

package com.cisco.aesop.psinfra.phone;

/**
 * 
 * A class for modeling an input item.
 * 
 * 
 */

public class CiscoIPPhoneInputItem {

	/* ********************** */
	/* *** Parser calls *** */
	/* ********************** */

	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName
	 *            The displayName to set.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return Returns the inputFlags.
	 */
	public String getInputFlags() {
		return inputFlags;
	}

	/**
	 * @param inputFlags
	 *            The inputFlags to set.
	 */
	public void setInputFlags(String inputFlags) {
		this.inputFlags = inputFlags;
	}

	/**
	 * @return Returns the queryStringParam.
	 */
	public String getQueryStringParam() {
		return queryStringParam;
	}

	/**
	 * @param queryStringParam
	 *            The queryStringParam to set.
	 */
	public void setQueryStringParam(String queryStringParam) {
		this.queryStringParam = queryStringParam;
	}

	/* *********************** */
	/* *** Private data *** */
	/* *********************** */

	/** The string that to be displayed on phone. */
	private String displayName;

	/** The parameter name for the query string. */
	private String queryStringParam;

	/** The default value for the input. */
	private String defaultValue;

	/** The input flags. */
	private String inputFlags;

}

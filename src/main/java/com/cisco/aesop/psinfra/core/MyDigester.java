package com.cisco.aesop.psinfra.core;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneDeviceInformationX;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneResponse;

import java.io.StringReader;

import org.apache.commons.digester.Digester;
import org.xml.sax.InputSource;

/**
 * 
 * Digester sub-class that keeps the parsed XML object and reports a parsed
 * CiscoIPPhoneError as an exception.
 * 
 */
public class MyDigester extends Digester {

	/* ********************** */
	/* *** Constructor *** */
	/* ********************** */

	/**
	 * Constructor. Validation is set to false, the default is
	 * CiscoIPPhoneError. It pushes a callee to allow for callbacks.
	 */
	public MyDigester() {
		super();

		setDebug(0);

		setValidating(false);
		
		addObjectCreate("CiscoIPPhoneError",
				"com.cisco.aesop.psinfra.phone.CiscoIPPhoneError");
		addSetNext("CiscoIPPhoneError", "setXMLError");

		addSetProperties("CiscoIPPhoneError");

		push(this);
		axlObject = null;
	}

	/* ****************************** */
	/* *** XML object routines *** */
	/* ****************************** */

	/**
	 * Return the current XML object.
	 * 
	 * @return The XML Object
	 * @throws CiscoIPPhoneError
	 *             If the parsed object is an error element.
	 */
	public Object getXMLObject() throws CiscoIPPhoneError {
		if (axlObject instanceof CiscoIPPhoneError)
			throw (CiscoIPPhoneError) axlObject;
		return axlObject;
	}

	/**
	 * Resolve external entities and DTDs referenced by a document to empty
	 * content, so that nothing outside the parsed stream is read.
	 * 
	 * @param publicId
	 *            The public identifier of the entity
	 * @param systemId
	 *            The system identifier of the entity
	 * @return An empty input source
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	/* ************************** */
	/* *** Callback routines *** */
	/* ************************* */

	/**
	 * Callback method for Response object parsing.
	 * 
	 * @param response
	 *            The response parsed from XML document.
	 */
	public void setCiscoIPPhoneResponse(
			CiscoIPPhoneResponse response) {
		axlObject = response;
	}

	/**
	 * Callback method for DeviceInformation object parsing.
	 * 
	 * @param di
	 *            The Device Information parsed from XML document.
	 */
	public void setCiscoIPPhoneDeviceInformationX(CiscoIPPhoneDeviceInformationX di) {
		axlObject = di;
	}

	/**
	 * Callback method for CiscoIPPhoneError object parsing.
	 * 
	 * @param error
	 *            The error parsed from XML document.
	 */
	public void setXMLError(CiscoIPPhoneError error) {
		axlObject = error;
	}

	/* *********************** */
	/* *** Private data *** */
	/* *********************** */

	/** The XML Object of interest. */
	private Object axlObject;

}

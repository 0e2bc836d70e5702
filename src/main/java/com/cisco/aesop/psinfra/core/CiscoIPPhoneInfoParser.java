package com.cisco.aesop.psinfra.core;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneDeviceInformationX;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xml.sax.SAXException;

/**
 *
 * Parser/client for DeviceInformationX
 *
 *
 */

public class CiscoIPPhoneInfoParser {

	/* ********************** */
	/* *** Constructor *** */
	/* ********************** */

	public CiscoIPPhoneInfoParser(String phonehostname) {
		this.phonehostname = phonehostname;
	}

	/* ****************************** */
	/* *** Parse functions *** */
	/* ****************************** */

	/**
	 * Parse the input stream for DeviceInformation
	 * 
	 * @param is
	 *            The input stream to parse.
	 * @return The Device Information.
	 * @throws IOException
	 *             If an I/O error occurs in the stream.
	 * @throws SAXException
	 *             If a parsing error occurs.
	 * @throws CiscoIPPhoneError
	 *             If error element exists.
	 */
	private static CiscoIPPhoneDeviceInformationX parseGetPhoneDeviceInformationX(
			InputStream is) throws IOException, SAXException,
			CiscoIPPhoneError {

		MyDigester digester = new MyDigester();

		digester.addObjectCreate("DeviceInformation",
				"com.cisco.aesop.psinfra.phone.CiscoIPPhoneDeviceInformationX");
		digester
				.addSetNext("DeviceInformation", "setCiscoIPPhoneDeviceInformationX");

		digester
				.addCallMethod("DeviceInformation/MACAddress", "setMACAddress", 0);
		digester.addCallMethod("DeviceInformation/phoneDN", "setPhoneDN", 0);
		digester.addCallMethod("DeviceInformation/modelNumber",
				"setModelNumber", 0);

		digester.parse(is);

		return (CiscoIPPhoneDeviceInformationX) digester.getXMLObject();
	}

	/* ********************** */
	/* *** Client calls *** */
	/* ********************** */

	/**
	 * Get Phone's device information. It first opens the browser input stream
	 * over the connection, create an instance of the digester, feed the
	 * digester with the input stream, then use the custom callback see if the
	 * response obtained is CiscoIPPhoneDeviceInformationX. An exception is
	 * thrown if anything goes wrong or nothing was found. Otherwise the
	 * CiscoIPPhoneDeviceInformationX is returned.
	 * 
	 * @return The phone's device information.
	 * @throws IOException
	 *             If an I/O error occurs in the stream.
	 * @throws SAXException
	 *             If a parsing error occurs.
	 * @throws CiscoIPPhoneError
	 *             If error element exists.
	 * @see CiscoIPPhoneDeviceInformationX
	 */
	public CiscoIPPhoneDeviceInformationX getCiscoIPPhoneDeviceInformationX()
			throws IOException, SAXException, CiscoIPPhoneError {
		HttpURLConnection connection = null;

		try {
			URL infoUrl = new URL("http://" + phonehostname + ":" + Integer.getInteger("aesop.phone.port", 80)
					+ "/DeviceInformationX");
			connection = (HttpURLConnection) (infoUrl.openConnection());
			Trace.log_str(Trace.ENT_PROXY, Trace.ACT_PROXY_INOUT, 0,
					"Opening the socket");
			InputStream fis = connection.getInputStream();
			Trace.log_str(Trace.ENT_PROXY, Trace.ACT_PROXY_INOUT, 0,
					"Receiving data. Parsing...");

			CiscoIPPhoneDeviceInformationX ci = parseGetPhoneDeviceInformationX(fis);

			if (ci == null) {
				throw new SAXException(
						"Error parsing XML. DeviceInformationX not found.");
			}
			return ci;
		} finally {
					Trace.log_str(Trace.ENT_PROXY, Trace.ACT_PROXY_INOUT, 0,
							"Close socket");
					if (connection != null) {
						connection.disconnect();
					}
		}
	}

	/* *********************** */
	/* *** Private data *** */
	/* *********************** */

	/** IP address of phone to query. */
	private String phonehostname;
}

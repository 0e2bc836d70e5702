package com.cisco.aesop.psinfra.core;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneAction;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneError;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneResponse;
import com.cisco.aesop.psinfra.phone.ResponseItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.bouncycastle.util.encoders.Base64;
import org.xml.sax.SAXException;

/**
 * 
 * Parser/client for CiscoIPPhoneResponse
 * 
 * 
 */

public class CiscoIPPhoneResponseParser {

	/* ********************** */
	/* *** Constructor *** */
	/* ********************** */

	/**
	 * Constructor
	 * 
	 * @param phonehostname
	 *            IP address of the phone
	 * @param username
	 *            Phone username
	 * @param password
	 *            Phone password
	 */
	public CiscoIPPhoneResponseParser(String phonehostname, String username,
			String password) {
		this.phonehostname = phonehostname;
		this.username = username;
		this.password = password;
	}

	/**
	 * Send POST request to the phone
	 * 
	 * @param env
	 *            The request data
	 * @throws IOException
	 *             When any error sending the request
	 */
	private HttpURLConnection sendXMLRequest(String env) throws IOException {
		// Connect to the phone (device)
		HttpURLConnection connection = null;
		try {
			URL url = new URL("http://" + phonehostname + ":" + Integer.getInteger("aesop.phone.port", 80) + "/CGI/Execute");
			connection = (HttpURLConnection) (url.openConnection());
			// put user password in a data string
			String data = new String(Base64.encode((username + ":" + password)
					.getBytes()));
			// build HTTP connection
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Authorization", "BASIC " + data);
			Trace.log_str(Trace.ENT_PROXY, Trace.ACT_PROXY_INOUT, 0,
					"CiscoIPPhoneResponseParser opening the socket");
			OutputStream os = connection.getOutputStream();
			// write the request to the connection
			os.write("XML=".getBytes());
			os.write(env.getBytes());
			connection.getInputStream();
			// all is okay, return the connection
			return connection;
		} catch (MalformedURLException e) {
			throw new UnknownHostException(e.getMessage());
		} catch (IOException e) {
			if (connection != null) {
				connection.disconnect();
			}
			throw e;
		}
	}

	/* ****************************** */
	/* *** Parse functions *** */
	/* ****************************** */

	/**
	 * Parse status response for a sent request
	 * 
	 * @param is
	 *            The input stream to parse
	 * @return The response
	 * @throws IOException
	 *             If an I/O error occurs in the stream.
	 * @throws SAXException
	 *             If a parsing error occurs.
	 * @throws CiscoIPPhoneError
	 *             If error element exists.
	 */
	private static CiscoIPPhoneResponse parseGetPhoneResponse(InputStream is)
			throws IOException, SAXException, CiscoIPPhoneError {

		MyDigester digester = new MyDigester();

		digester
				.addObjectCreate("CiscoIPPhoneResponse",
						"com.cisco.aesop.psinfra.phone.CiscoIPPhoneResponse");
		digester.addSetNext("CiscoIPPhoneResponse",
				"setCiscoIPPhoneResponse");
		digester.addObjectCreate("CiscoIPPhoneResponse/ResponseItem",
				"com.cisco.aesop.psinfra.phone.ResponseItem");
		digester.addSetNext("CiscoIPPhoneResponse/ResponseItem",
				"addResponseItem");

		digester.addSetProperties("CiscoIPPhoneResponse/ResponseItem");

		digester.parse(is);

		return (CiscoIPPhoneResponse) digester.getXMLObject();
	}

	/**
	 * Trace the response
	 * 
	 * @param response
	 *            The response
	 */
	private void traceResponse(CiscoIPPhoneResponse response) {
		for (int i = 0; i < response.size(); i++) {
			ResponseItem responseItem = (ResponseItem) response
					.getResponseItems().get(i);
			Trace.log_str(Trace.ENT_PROXY, Trace.ACT_PROXY_INOUT, 0,
					"ResponseItem #" + i + " Status: "
							+ responseItem.getStatus() + " Data: "
							+ responseItem.getData() + " URL: "
							+ responseItem.getURL());
		}
	}

	/* ********************** */
	/* *** Client calls *** */
	/* ********************** */

	/**
	 * Send a request to the phone.
	 * 
	 * @param ciscoIPPhoneAction
	 *            The action to send
	 * @return The response
	 * @throws IOException
	 *             If an I/O error occurs in the stream.
	 * @throws SAXException
	 *             If a parsing error occurs.
	 * @throws CiscoIPPhoneError
	 *             If error element exists.
	 */
	public CiscoIPPhoneResponse getCiscoIPPhoneResponse(
			CiscoIPPhoneAction ciscoIPPhoneAction) throws IOException,
			SAXException, CiscoIPPhoneError {

		HttpURLConnection connection = null;
		InputStream fis = null;
		try {

			connection = sendXMLRequest(URLEncoder.encode(ciscoIPPhoneAction.getEnvelop(), "UTF-8"));
			fis = connection.getInputStream();

			CiscoIPPhoneResponse ci = parseGetPhoneResponse(fis);

			traceResponse(ci);

			return ci;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			Trace.log_str(Trace.ENT_PROXY, Trace.ACT_PROXY_INOUT, 0,
					"CiscoIPPhoneResponseParser close socket");
		}
	}

	/* *********************** */
	/* *** Private data *** */
	/* *********************** */

	/** IP address/name of phone to set. */
	private String phonehostname;

	/** Phone username. */
	private String username;

	/** Phone password. */
	private String password;
}

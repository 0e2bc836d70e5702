package com.cisco.aesop.mediamaster.httpclient.protocol;

import com.cisco.aesop.mediamaster.MMLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Implementation of SecureProtocolSocketFactory interface using
 * X509TrustManger that also allows self signed certificates.
 *
 */
public class SelfSignedCertSSLProtocolSocketFactory 
	implements SecureProtocolSocketFactory {


	/**
	 * Logger
	 */
	private static final MMLog LOG = MMLog.Factory.getInstance();
	
	/**
	 * Class Name Constant
	 */
	public static final String CLASS_NAME = SelfSignedCertSSLProtocolSocketFactory.class.getName();

	/**
	 * Context ID for SSL Context
	 */
	public static final String CONTEXT_ID_SSL = "SSL";
	
	/**
	 * SSL Context that also supports self signed certs
	 */
	private SSLContext sslContext = null;

	/**
	 * Create an SSL Context that also supports self signed certs
	 */
	private static SSLContext createSelfSignedCertSSLContext()
		{

		try {
			//
			// Create an SSL context that accepts self signed certs
			//
			SSLContext tempSSLContext = SSLContext.getInstance(CONTEXT_ID_SSL);
			tempSSLContext.init(null,
					new TrustManager[] { new SelfSignedCertX509TrustManager(null) },
					null);
			return tempSSLContext;

		} catch (Exception e) {
			LOG.error(CLASS_NAME + ".createSelfSignedCertSSLContext - out - Exception while creating or initing SSL Context: " + e.getMessage(), e);
			throw new RuntimeException("Create SSL Context Failed", e);
		}

	}

	/**
	 * Get SSL Context, creating it on first use
	 */
	private synchronized SSLContext getSSLContext()
		{

		if (sslContext == null) {
			sslContext = createSelfSignedCertSSLContext();
		}

		return sslContext;

	}

	/**
	 * Create socket
	 */
	public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
			throws IOException, UnknownHostException {

		return getSSLContext().getSocketFactory().createSocket(host, port, clientHost, clientPort);

	}

	/**
	 * Create socket
	 */
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {

		return getSSLContext().getSocketFactory().createSocket(host, port);

	}

	/**
	 * Create socket
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {

		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);

	}
	
}

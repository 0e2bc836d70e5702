package com.cisco.aesop.mediamaster.httpclient.protocol;

import com.cisco.aesop.mediamaster.MMLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManger implementation for self signed certificates.
 *
 */
public class SelfSignedCertX509TrustManager implements X509TrustManager {


	/**
	 * Logger
	 */
	private static final MMLog LOG = MMLog.Factory.getInstance();
	
	/**
	 * SUN X509 algorithm
	 */
	public static final String TRUST_ALGORITHM_SUNX509 = "SunX509";
	
	/**
	 * Base X509TrustManager implementation
	 */
	private X509TrustManager defaultTrustManager = null;

	/**
	 * Algorithm used in the default TrustManager
	 */
	private String algorithm = TRUST_ALGORITHM_SUNX509;

	/**
	 * Flag for allowing self signed certificates
	 */
	private boolean allowSelfSignedCert = true;
	
	/**
	 * Constructor with self signed certificates allowed
	 */
	public SelfSignedCertX509TrustManager(KeyStore keystore)
			throws NoSuchAlgorithmException, KeyStoreException {

		this(keystore, TRUST_ALGORITHM_SUNX509, true);
	}

	/**
	 * Constructor
	 */
	public SelfSignedCertX509TrustManager(KeyStore keystore, String algorithm, boolean allowSelfSignedCert)
			throws NoSuchAlgorithmException, KeyStoreException {

		if (algorithm != null && algorithm.length() > 0) {
			this.algorithm = algorithm;
		} else {
			this.algorithm = TRUST_ALGORITHM_SUNX509;
		}
		this.allowSelfSignedCert = allowSelfSignedCert;

		TrustManagerFactory factory = TrustManagerFactory.getInstance(this.algorithm);
		factory.init(keystore);

		TrustManager[] trustmanagers = factory.getTrustManagers();
		if (trustmanagers == null) {
			throw new NoSuchAlgorithmException("Missing Trust manager - " + this.algorithm + " algorithm is not supported");
		}

		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("No Trust Manager - " + this.algorithm + " algorithm is not supported");
		}
		
		defaultTrustManager = (X509TrustManager) trustmanagers[0];
	}

	public void checkClientTrusted(X509Certificate[] certificates, String authType)
			throws CertificateException {

		defaultTrustManager.checkClientTrusted(certificates, authType);
	}

	/**
	 * Checks the chain with the default trust manager, falling back to
	 * the self signed check for generic failures.
	 */
	public void checkServerTrusted(X509Certificate[] certificates, String authType)
			throws CertificateException {

		if (LOG.isInfoEnabled()) {
			if (LOG.isDebugEnabled())
				LOG.debug(this.getClass().getName() + ".checkServerTrusted - in - "
	                      + printCertificateChain(certificates, authType));
			else
				LOG.info(this.getClass().getName() + ".checkServerTrusted - in - "
	                      + "Authentication Type: " + authType 
	                      + ", Certificate Chain: " 
	                      + ((certificates == null) 
	                      		? "missing chain"
	                      		: Integer.toString(certificates.length)));
		}
		
		try {
			defaultTrustManager.checkServerTrusted(certificates, authType);
			if (LOG.isInfoEnabled()) {
				LOG.info(this.getClass().getName() + ".checkServerTrusted - out - "
						+ "Accepted"
		                + " - Authentication Type: " + authType 
		                + ", Certificate Chain: " 
		                + ((certificates == null) 
		                    ? "missing chain"
		                    : Integer.toString(certificates.length)));
			}
							
		} catch (CertificateException certificateException) {
			if (allowSelfSignedCert == false) {
				LOG.error(this.getClass().getName() + ".checkServerTrusted - out - "
						+ "Rejected"
						+ " - Exception while checking Server Trusted: " + certificateException.getMessage(), 
						certificateException);
				throw certificateException;
			}

			// Some of these exceptions mean the certificate is bad and
			// should be rejected
			
		    if ((certificateException instanceof CertificateEncodingException)
		    		|| (certificateException instanceof CertificateParsingException)
		    		|| (certificateException instanceof CertificateExpiredException)
		    		|| (certificateException instanceof CertificateNotYetValidException) )
			{
				LOG.error(this.getClass().getName() + ".checkServerTrusted - out - "
						+ "Rejected"
						+ " - Exception while checking Server Trusted: " + certificateException.getMessage(),
						certificateException);
				throw certificateException;
			}
			
			LOG.warn(getClass().getName() + ".checkServerTrusted - Generic Exception " +
					"while checking Server Trusted: " + certificateException.getMessage(), 
					certificateException);

			if (!isSelfSignedServerTrusted(certificates)) {
				LOG.error(this.getClass().getName() + ".checkServerTrusted - out - "
						+ "Rejected"
						+ " - Exception while checking Self Signed Server Trusted: " + certificateException.getMessage(),
						certificateException);
				throw certificateException;
			} else if (LOG.isInfoEnabled()) {
				LOG.info(this.getClass().getName() + ".checkServerTrusted - out - "
						+ "Authentication Type: " + authType 
		                + ", Certificate Chain: " 
		                + ((certificates == null) 
		                    ? "missing chain"
		                    : Integer.toString(certificates.length)));
			}
				
		}
		
	}

	public X509Certificate[] getAcceptedIssuers() {

		return defaultTrustManager.getAcceptedIssuers();
	}

	/**
	 * Accept a certificate as trusted (chain NOT validated) if it is
	 * the ONLY certificate for this server in the chain, it is
	 * currently within its validity period and it is self signed:
	 * its own issuer, and signed with its own key.
	 * This works on the assumption that only one self signed certificate
	 * is supported per server.
	 */
	private boolean isSelfSignedServerTrusted(X509Certificate[] certificates)
	{
		
		boolean accepted = false;
		
		if (LOG.isInfoEnabled()) {
			LOG.info(this.getClass().getName() + ".isSelfSignedServerTrusted - in - "
					+ "Certificate Chain: " 
					+ ((certificates == null) 
					    ? "missing chain"
					    : Integer.toString(certificates.length)));
		}

		// Assume self signed certificates are completely disabled
		if (allowSelfSignedCert == false) return accepted;
		
		// Self Signed Certificates ONLY happen if the chain length is 1 ONLY
		
		// Check for empty chain
		if (certificates == null) return accepted;
		
		if (certificates.length <= 0) return accepted;
		

		// Check for length greater than 1
		if (certificates.length > 1) return accepted;
		
		// Check for null certificate
		X509Certificate certificate = certificates[0];
		
		if (certificate == null) return accepted;
		
		// Check validity and that the certificate signed itself
		try {
			
			certificate.checkValidity();
			certificate.verify(certificate.getPublicKey());
			
			accepted = certificate.getIssuerX500Principal().equals(certificate.getSubjectX500Principal());
			
		} catch (GeneralSecurityException certificateException) {
			
			LOG.error(this.getClass().getName() + ".isSelfSignedServerTrusted - "
					+ "Exception while checking certificate validity: " + certificate
					+ ", Exception: " + certificateException.getMessage(),
					certificateException);
			
		}

		if (LOG.isInfoEnabled()) {
		    
			LOG.info(this.getClass().getName() + ".isSelfSignedServerTrusted - out - "
					+ ((accepted == true) ? "Accepted" : "Rejected")
					+ ", Certificate Chain: " 
					+ ((certificates == null) 
					    ? "missing chain"
					    : Integer.toString(certificates.length)));
					    		
		}

		return accepted;
	}
	
	/**
	 * Create string of human readable information on the certificate chain passed.
	 * 
	 * @param certificates  Array of X509Certificates that make up the certificate chain
	 *                      returned from the server or during client authentication.
	 * 
	 * @return String with human readable information of the certificate chain.
	 */
	private String printCertificateChain(X509Certificate[] certificates, String authType)
	{
		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("Authentication Type: " + authType);
		buffer.append(", Certificate Chain: ");
		if ((certificates != null) && (certificates.length > 0))
		{
			
			int certificateCount = certificates.length;
			
			for (int i = 0; i < certificateCount; i++)
			{
				
				buffer.append("X509Certificate[" + i + "]=" + certificates[i] + "\n");
				
			}			
			
		} else if (certificates != null) {
		
			buffer.append("empty chain");
			
		} else buffer.append("missing chain");
		
		return buffer.toString();
		
	}

}

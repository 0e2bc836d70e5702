/*
 * Opens URL connections and also acts as a certificate trust manager and host name verifier that
 * hand every check to the platform defaults. openConnection applies neither role itself; an
 * instance has to be installed on an HTTPS connection or SSL context separately. Each trust check
 * looks up the default X509 trust manager afresh through defaultTrustManager.
 */
package com.cisco.aesop.vmgui.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Opens HTTP and HTTPS connections. HTTPS connections use the platform's
 * default certificate and host name checks.
 */
public class HTTPConnectionManager implements X509TrustManager, HostnameVerifier
{

   public static HttpURLConnection openConnection( URL url ) 
       throws IOException
    {
        HttpURLConnection con = null;

        // The cast throws ClassCastException for URLs whose connection is not HTTP-based, such as
        // file URLs.
        con = (HttpURLConnection) url.openConnection();

        return con;
    }

    private static X509TrustManager defaultTrustManager() throws CertificateException
    {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory load the platform's default trust store.
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            for ( int i = 0; i < tms.length; i++ )
            {
                if ( tms[i] instanceof X509TrustManager )
                    return (X509TrustManager) tms[i];
            }
        }
        catch (GeneralSecurityException e)
        {
            throw new CertificateException( e.getMessage() );
        }
        // Reached only when the factory returned no X509 trust manager; both failure paths surface
        // as CertificateException, the type the trust methods declare.
        throw new CertificateException( "No default X509TrustManager" );
    }

    /*
     *  Implementation of TrustManager that checks certificate chains
     *  with the platform's default trust manager
     */
       
    public void checkClientTrusted(
        X509Certificate[] certs, String authType) throws CertificateException 
    {
        defaultTrustManager().checkClientTrusted( certs, authType );
    }

    public void checkServerTrusted(
        X509Certificate[] certs, String authType) throws CertificateException 
    {
        defaultTrustManager().checkServerTrusted( certs, authType );
    }

    public X509Certificate[] getAcceptedIssuers() 
    {
        try {
            return defaultTrustManager().getAcceptedIssuers();
        }
        catch (CertificateException e)
        {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure yields an
            // empty issuer list.
            return new X509Certificate[0];
        }
    }

    /*
     *  Implementation of HostnameVerifier  
     */
       
    public boolean verify( String hostname, SSLSession session)
    {
        // Check the host name with the platform's default verifier
        return HttpsURLConnection.getDefaultHostnameVerifier().verify( hostname, session );
    }

}

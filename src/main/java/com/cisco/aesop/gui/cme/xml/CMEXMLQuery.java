/*
 * Sends XML requests to a CME host over HTTP and returns the parsed replies. A CMEXMLQuery holds
 * the host name and a Basic authentication header built once at construction. query hands a
 * request to sendAXLRequest, which serializes it with XMLRequest.toBytes, POSTs it to a fixed path
 * and waits for the reply. query then has the same request parse the reply stream into its
 * XMLResponse subtype, and disconnects whether it returns or throws. main runs a fixed series of
 * get and update calls against a host named by a system property.
 */
package com.cisco.aesop.gui.cme.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bouncycastle.util.encoders.Base64;
import org.xml.sax.SAXException;

public class CMEXMLQuery
{
    private static final String CME_URL = "/ios_xml_app/cme";
    private String hostname;
    private String httpAuthenticationHeader;

    public CMEXMLQuery(String hostname, String username, String password)
    {
        this.hostname = hostname;
        // The header is computed once and reused on every request, so changing credentials needs a
        // new instance.
        computeHTTPAuthenticationHeader(username, password);
    }

    private void computeHTTPAuthenticationHeader(String username, String password)
    {
        String usernamePassword = username + ":" + password;
        byte[] unencodedBytes = usernamePassword.getBytes();
        // Base64 of "username:password"; getBytes() without a charset uses the JVM's default
        // encoding, so non-ASCII credentials depend on it.
        String encoded = new String(Base64.encode(unencodedBytes));
        httpAuthenticationHeader = "Basic " + encoded;

    }

    private HttpURLConnection sendAXLRequest(XMLRequest request) throws IOException
    {
        // The port comes from the aesop.cme.port system property; the default -1 makes URL use the
        // protocol's default port, 80 for http.
        URL url = new URL("http", hostname, Integer.getInteger("aesop.cme.port", -1).intValue(), CME_URL);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        byte[] requestBytes = request.toBytes();

        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setAllowUserInteraction(false);
        urlConnection.setRequestMethod("POST");

        urlConnection.setRequestProperty("Authorization", httpAuthenticationHeader);
        urlConnection.setRequestProperty("Content-Type", "text/xml; charset=" + 
                XMLRequest.ENCODING);
        // Content-Length is the byte count of the UTF-8 body, not its character count.
        urlConnection.setRequestProperty("Content-Length", String.valueOf(requestBytes.length));

        Trace.log("CMEXMLQuery: Request " + request.getName());
        // HttpURLConnection.getInputStream throws IOException for HTTP error statuses, so a
        // rejected request fails here rather than during parsing.
        try
        {
            OutputStream out = urlConnection.getOutputStream();
            try
            {
                out.write(requestBytes);
            }
            finally
            {
                out.close();
            }

            // make sure the response is fetched before returning the connection
            urlConnection.getInputStream();
        }
        catch (IOException e)
        {
            // The connection is released before rethrowing because query never receives it in this
            // case and so cannot disconnect it.
            urlConnection.disconnect();
            throw e;
        }
		// The caller owns the returned connection and must disconnect it.
		return urlConnection;
    }
    
    public XMLResponse query(XMLRequest request) throws IOException, SAXException
    {
        HttpURLConnection conn = null;
        try 
        {
            conn = sendAXLRequest(request);
            // getInputStream returns the stream already opened in sendAXLRequest.
            return request.parseResponse(conn.getInputStream());
        }        
        finally 
        {
            // conn stays null when sendAXLRequest throws, and that method has already disconnected
            // in that case.
            if (conn != null) 
            {
                conn.disconnect();
            }

            // Logged whether the query returned or threw.
            Trace.log("CMEXMLQuery: Done " + request.getName());
        }
    }
    
    public static void main(String [] args)
    {
        CMEXMLQuery cme = new CMEXMLQuery(
            System.getProperty("aesop.cme.host", "127.0.0.1"), "axluser", "axluser");
        try
        {
            // Each cast relies on the request's parseResponse pushing its matching response type.
            ISgetGlobalResponse res = 
                (ISgetGlobalResponse) cme.query(new ISgetGlobal());
            System.err.println("ISgetGlobal()");
            System.err.println(res.getISName() + " " 
                             + res.getISMode() + " " 
                             + res.getISVersion() + " " 
                             + res.getISVersionInteger());

            ISgetUserResponse res1 = 
                (ISgetUserResponse) cme.query(new ISgetUser("logout1"));
            System.err.println("ISgetUser('logout1')");
            System.err.println(res1.getISuserID() + " " 
                             + res1.getISuserType() + " " 
                             + res1.getISuserTag());

            // Exercises an ID the host may not know; any field missing from the reply prints as
            // null or 0.
            ISgetUserResponse res2 = 
                (ISgetUserResponse) cme.query(new ISgetUser("invalid_user"));
            System.err.println("ISgetUser('invalid_user')");
            System.err.println(res2.getISuserID() + " " 
                             + res2.getISuserType() + " " 
                             + res2.getISuserTag());

            ISupdateUserResponse res3 = 
                (ISupdateUserResponse) cme.query(new ISupdateUser("logout1", "notcisco"));
            System.err.println("ISupdateUser('logout1', 'notcisco')");
            System.err.println(res3.getISsetResult() + " "
                             + res3.getISsetError());

            ISupdateUserResponse res4 = 
                (ISupdateUserResponse) cme.query(new ISupdateUser("invalid_user", "cisco"));
            System.err.println("ISupdateUser('invalid_user', 'cisco')");
            System.err.println(res4.getISsetResult() + " "
                             + res4.getISsetError());
        }
        catch (Exception e)
        {
            // Any failure, including a ClassCastException from the casts, skips the remaining
            // calls.
            e.printStackTrace();
        }
    }
}

/*
 * Asks the host to set a user's password and reads back a success flag and error text into an
 * ISupdateUserResponse.
 */
package com.cisco.aesop.gui.cme.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ISupdateUser extends XMLRequest
{
    private String ISuserID;
    private String ISpassword;
    
    public ISupdateUser(String ISuserID, String ISpassword)
    {
        super("ISupdateUser");
        this.ISuserID = ISuserID;
        this.ISpassword = ISpassword;
    }

    String getBody()
    {
        StringBuffer body = new StringBuffer();
        body.append("<ISupdateUser>");
        body.append("<ISuserID>" + escape(ISuserID) + "</ISuserID>");
        // Both values go through escape, so a password containing quotes or & still yields
        // well-formed XML.
        body.append("<ISpassword>" + escape(ISpassword) + "</ISpassword>");
        body.append("</ISupdateUser>");

        return body.toString();
    }
    
    XMLResponse parseResponse(InputStream in) throws IOException, SAXException
    {
        // As in the other requests, the pushed response is the parse result, and the ISsetResult
        // and ISsetError text goes to its setters.
        digester.push(new ISupdateUserResponse());

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISsetResult",
            "setISsetResult", 0);

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISsetError",
            "setISsetError", 0);

        // now digest the stream to build the response
        return (XMLResponse) digester.parse(in);      
    }

}

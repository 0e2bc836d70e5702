/*
 * Asks the host for one user by ID and fills an ISgetUserResponse from the ISuserID, ISuserType
 * and ISuserTag elements under response/ISuser.
 */
package com.cisco.aesop.gui.cme.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ISgetUser extends XMLRequest
{
    private String ISuserID;
    
    public ISgetUser(String ISuserID)
    {
        super("ISgetUser");
        this.ISuserID = ISuserID;
    }

    String getBody()
    {
        StringBuffer body = new StringBuffer();
        body.append("<ISgetUser>");
        // The ID is escaped so characters such as & or < cannot break the request XML.
        body.append("<ISuserID>" + escape(ISuserID) + "</ISuserID>");
        body.append("</ISgetUser>");

        return body.toString();
    }
    
    XMLResponse parseResponse(InputStream in) throws IOException, SAXException
    {
        // The pushed response is the root that parse returns; each rule hands the element's text
        // to the named setter, which parses numbers itself.
        digester.push(new ISgetUserResponse());

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISuser/ISuserID",
            "setISuserID", 0);

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISuser/ISuserType",
            "setISuserType", 0);

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISuser/ISuserTag",
            "setISuserTag", 0);

        // now digest the stream to build the response
        return (XMLResponse) digester.parse(in);      
    }

}

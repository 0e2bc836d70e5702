/*
 * Requests the host's global information and maps the ISMode, ISVersion and ISName elements of the
 * reply onto an ISgetGlobalResponse.
 */
package com.cisco.aesop.gui.cme.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ISgetGlobal extends XMLRequest
{
    public ISgetGlobal()
    {
        super("ISgetGlobal");
    }

    String getBody()
    {
        return "<ISgetGlobal></ISgetGlobal>";
    }
    
    XMLResponse parseResponse(InputStream in) throws IOException, SAXException
    {
        // The pushed object is the Digester root, so parse returns it filled in by the rules
        // below; with a parameter count of 0 each setter receives the element's text.
        digester.push(new ISgetGlobalResponse());

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISMode", "setISMode", 0);

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISVersion", "setISVersion", 0);

        digester.addCallMethod( 
            "SOAP-ENV:Envelope/SOAP-ENV:Body/axl/response/ISName", "setISName", 0);

        // now digest the stream to build the response
        return (XMLResponse) digester.parse(in);      
    }

}

/*
 * Base for every request: wraps a subclass body in a SOAP-style envelope, encodes it as UTF-8, and
 * gives each instance a Digester for reading the reply. Subclasses supply getBody and
 * parseResponse.
 */
package com.cisco.aesop.gui.cme.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public abstract class XMLRequest
{
    final static String ENCODING = "UTF-8";

    private String name;
    
    /**
     * Created per request instance; subclasses push a response object and add rules in
     * parseResponse before parsing.
     */
    Digester digester;
    
    XMLRequest(String name)
    {
        this.name = name;
        digester = new Digester();
        digester.setDebug(0);
        digester.setValidating(false);   
    }

    byte[] toBytes() throws UnsupportedEncodingException
    {
        StringBuffer buffer = new StringBuffer();
        
        // The declared encoding, the getBytes charset below and the Content-Type header all use
        // ENCODING, so they stay in step.
        buffer.append("<?xml version='1.0' encoding='" + 
                       ENCODING + "' ?>");
        buffer.append("<SOAP-ENV:Envelope>");
        buffer.append("<SOAP-ENV:Body>");
        buffer.append("<axl>");
        // name becomes the xsi:type that tells the host which operation the body holds.
        buffer.append("<request xsi:type='" + name + "'>");
        buffer.append(getBody());
        buffer.append("</request>");
        buffer.append("</axl>");
        buffer.append("</SOAP-ENV:Body>");
        buffer.append("</SOAP-ENV:Envelope>");

        String string = buffer.toString();
        return string.getBytes(ENCODING);
    }

    // escapes XML special characters in text placed into a request body
    static String escape(String value)
    {
        if (value == null)
        {
            return null;
        }
        // & is replaced first so the entities added by the later replaces are not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
    
    public String getName()
    {
        return name;
    }
    
    abstract String getBody();
    
    abstract XMLResponse parseResponse(InputStream in) throws IOException, SAXException;
}

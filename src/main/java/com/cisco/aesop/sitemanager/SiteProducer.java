/*
 * Declares the sysdb attributes used to announce site additions, changes and deletions. The
 * constructor binds the producer to the notification directory and attaches the declarations built
 * by getXML, one CONFIG string attribute per event under the same notification node.
 */
package com.cisco.aesop.sitemanager;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

public class SiteProducer extends sysdbProducer {

    protected SiteProducer() throws nativeSysdbException {
        // Any sysdb failure here or in node_attach propagates to the caller as
        // nativeSysdbException.
        super(SiteConstants.NOTIF_DIRECTORY);
        node_attach(getXML());
    }


    /**
     * Returns the XML used to attach the nodes for sending site change
     * notifications.
     * @return The node declaration XML.
     */
    public static String getXML() {
        
        // 150 is only the starting capacity; the buffer grows to fit the full document.
        StringBuffer buffer = new StringBuffer(150);
        
        buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
        buffer.append("<attrList>");
        
        //-- Add node
        buffer.append(" <attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"32\">");
        // Each attribute holds a site name with maxsize 32 and starts with an empty value; the
        // add, change and delete blocks differ only in the attr name.
        buffer.append("  <node>" + SiteConstants.NOTIF_NODE + "</node>");
        buffer.append("  <attr>" + SiteConstants.NOTIF_ADD + "</attr>");
        buffer.append("  <desc>Site Name</desc>");
        buffer.append("  <value></value>");
        buffer.append(" </attrDecl>");
        
        //-- Change node
        buffer.append(" <attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"32\">");
        buffer.append("  <node>" + SiteConstants.NOTIF_NODE + "</node>");
        buffer.append("  <attr>" + SiteConstants.NOTIF_CHANGE + "</attr>");
        buffer.append("  <desc>Site Name</desc>");
        buffer.append("  <value></value>");
        buffer.append(" </attrDecl>");
        
        //-- Delete node
        buffer.append(" <attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"32\">");
        buffer.append("  <node>" + SiteConstants.NOTIF_NODE + "</node>");
        buffer.append("  <attr>" + SiteConstants.NOTIF_DELETE + "</attr>");
        buffer.append("  <desc>Site Name</desc>");
        buffer.append("  <value></value>");
        buffer.append(" </attrDecl>");
        
        buffer.append("</attrList>");
        
        return buffer.toString();
    }
}

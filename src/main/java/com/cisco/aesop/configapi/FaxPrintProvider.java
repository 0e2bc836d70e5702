package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * This class implements the sysdb provider which monitors the SysDB
 * callbacks for the fax print numbers for every site 
 * (a piece of optional config) 
 *
 */
public class FaxPrintProvider implements sysdbProvider 
{
    /**
     * Name of the attribute that stores the fax print number.
     */
    public static final String NUMBER = "number";

    /**
     * Default Constructor.
     *
     */
    public FaxPrintProvider()
    {
    }



	/**
      *
      *  method to create a sysdb node and register provider as a 
      *  handler
      * @param siteName name of the site
      * @param number fax print number for site
      * @return FaxPrintProducer the created producer
      * @see FaxPrintProducer
      * @throws ConfigManagerException
      */
      public FaxPrintProducer createNode(String siteName,String number) throws ConfigManagerException
      {
        FaxPrintProducer producer = null;
        try
        {
            if (atraceLog.if_trace(  FaxSysdbNode.traceHandle,
                                     FaxSysdbNode.T_DBG  ))            
              atraceLog.log_str(     FaxSysdbNode.traceHandle,
                                 "FaxPrintProvider attaching...",
                                 0 );

            producer = new FaxPrintProducer(siteName,number);
            // The attached XML declares one CONFIG string attribute, "number", under a node named
            // after the site. It has a max size of 16 and the given number as its starting value.
            producer.node_attach(getXML(siteName,number)); 
            // Registers this provider for the site node, so check, commit and get below are called
            // for that site's number.
            producer.node_handle(siteName, this);

            if (atraceLog.if_trace( FaxSysdbNode.traceHandle, 
                                  FaxSysdbNode.T_DBG  ))
              atraceLog.log_str( FaxSysdbNode.traceHandle, 
                               "FaxPrintProvider attached",
                               0 );
        }
        catch (nativeSysdbException err)
        {
            // Only nativeSysdbException is converted here, always with error code 0. A failure in
            // node_handle after a successful attach also ends up here.
            throw new ConfigManagerException ( 0,
                                               "Error creating session info node "+err.getMessage());
        }
        return(producer);                                               
    }


	/**
     * Shutdown method for sysdb provider, detaches the given producer
     * @param c instance of FaxPrintProducer.
     * @see FaxPrintProducer 
     */
    public void shutdown(FaxPrintProducer c) 
    {
        try 
        {
            // A null producer is ignored, so shutdown can be called for a site that never got a
            // node.
            if ( c != null )
            {
                c.node_detach();
            }
        }
        catch (nativeSysdbException err) 
        {
            // Detach failures are only traced and never passed on to the caller.
            if (atraceLog.if_trace(  FaxSysdbNode.traceHandle, 
                                         FaxSysdbNode.T_DBG )) 
                atraceLog.log_str( FaxSysdbNode.traceHandle,
                                    "Got exception while shutting down: "+err.getMessage(), 0 );
        }
    } 


    /**
     * Example: siteName "S1" and number "123" give a node element "S1" holding value "123" for the
     * attribute "number".
     */
    private String getXML(String siteName,String number)
	{
		// 150 is only the starting capacity; the buffer grows as needed.
		StringBuffer xml = new StringBuffer(150);
		xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
		xml.append("<attrList>");
		xml.append(" <attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"16\">");
		xml.append("  <node>"+siteName+"</node>");
		xml.append("  <attr>"+NUMBER+"</attr>");
		xml.append("  <desc>Number for this site</desc>");
		xml.append("  <value>"+number+"</value>");
		xml.append(" </attrDecl>");
		xml.append("</attrList>");
		return xml.toString();
	}
    

	/**
     * Implementation of sysdbProvider i/f. 
     * Accepts every value.
	 * @param node the sysdb producer object
     * @param attr the sysdb attribute being modified
     * @param value the sysdb attribute value being modified
     * @return true
     * @throws  nativeSysdbException,xactSysdbException
	 */
    public boolean check(sysdbProducer node, 
                         sysdbAttr attr, 
                         attrValue value)
    throws nativeSysdbException, xactSysdbException 
    {
        // No validation is done here, so every value reaches commit.
        return true;
    }
    
	/**
     * A method for committing the value.
	 * @param node the sysdb producer object
     * @param attr the sysdb attribute being modified
     * @param value the sysdb attribute value being modified
	 */
    public void commit(sysdbProducer node, 
                       sysdbAttr attr, 
                       attrValue value)
    throws nativeSysdbException, xactSysdbException 
    {
        // This provider registers itself only in createNode, on a FaxPrintProducer, so nodes set
        // up there pass this cast.
        FaxPrintProducer producer = (FaxPrintProducer) node;
        try
        {
            ConfigAPI.setFaxPrintNumber(
				producer.getSiteName(), 
                value.str());
        }
        catch (ConfigManagerException err)
        {
            // The message and error code of the ConfigManagerException are carried into the sysdb
            // transaction exception.
            throw new xactSysdbException(err.getMessage(), err.getErrCode());
        }                
    }
    
	/**
     * get value from sysdb
	 * @param node the sysdb producer object
     * @param attr the sysdb attribute being modified
     * @param value the sysdb attribute value being modified
     * @return null
     * @throws  nativeSysdbException,xactSysdbException
	 */
    public com.cisco.aesop.sysdb.attrValue get(sysdbProducer node, 
                                               sysdbAttr attr, 
                                               com.cisco.aesop.sysdb.attrValue value)
    throws nativeSysdbException, xactSysdbException 
    {
        // Returns null for every attribute and value.
        return null;
    }


    /**
     * Method to start up sysdb provider
     * @param node sysdbProducer
     * @throws  nativeSysdbException,xactSysdbException
     */
    public void startup(sysdbProducer node)
    throws nativeSysdbException, xactSysdbException
    {
    }
}

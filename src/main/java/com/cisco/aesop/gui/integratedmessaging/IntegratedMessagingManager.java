/*
 * Reads and writes the IMAP service settings kept under the /sw/apps/imap sysdb directory through
 * CommonSysdbOperations, using one eagerly created shared instance. Numeric settings are stored as
 * ints but exchanged as decimal strings, so callers can compare them with submitted form text.
 * Each setter that turns something on first makes sure the service node's addService flag is 1.
 * The enable state reads as on only when both that flag and the conf enable flag are 1. Sysdb
 * failures are rethrown as AVMException.
 */
package com.cisco.aesop.gui.integratedmessaging;

import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.imap4.IMAPSysdbError;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

public class IntegratedMessagingManager
{
	/**
	 * Created at class load, so every getInstance call returns the same object.
	 */
	private static IntegratedMessagingManager m_integratedMessagingManagerSingleton = new IntegratedMessagingManager();

    // imap service directory 
	private static String M_DIR = "/sw/apps/imap";
    
    // service directory nodes and their attributes.
    private static String M_NODE_SERVICE = "service";
    /**
     * Service-level flag that the setters raise to 1 before writing settings, and that getEnable
     * also requires.
     */
    private static String M_ADD_SERVICE = "addService";
    
    private static String M_NODE_CONF = "conf";
    private static String M_IDLE_TIMEOUT = "idleTimeout";
    private static String M_MAX_SESSIONS = "maxSessions";
    private static String M_ENABLE = "enable";
    private static String M_SECURITYMODE = "securityMode";

    // security mode options
    private static String M_SECURITYMODE_NONE = "none";
    private static String M_SECURITYMODE_SSL = "ssl";
    private static String M_SECURITYMODE_MIXED = "mixed";

    /**
     * Flag values as stored in sysdb; any value other than 1 counts as not on.
     */
    private static int ON = 1;
    private static int OFF = 0;

    // constructor...do not allow to construct, code it as singleton.
    protected IntegratedMessagingManager()
    { 
    }

    // return singleton object instance.
    public static IntegratedMessagingManager getInstance()
    {
    	return(m_integratedMessagingManagerSingleton);
    }

    /** 
    * get the session idle timeout interval.
    */
    public String getSessionIdleTimeout() throws AVMException
    {
    	String result = "";
    	int idleTimeout;
        try
        {
        	// A transaction error keeps its sysdb error code in the AVMException, while a native
        	// error is reported with code 0. For example, a stored 300 is returned as the string
        	// 300.
        	idleTimeout = CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_CONF, M_IDLE_TIMEOUT);
        	result = new Integer(idleTimeout).toString();
        }
        catch (xactSysdbException e)
        {
            throw new AVMException(e.errcode(), e.getMessage());
        }
        catch (nativeSysdbException e2)
        {
            throw new AVMException(0, e2.getMessage());
        }
        
        return result;
    }
    
    /** 
     * set the session idle timeout interval.
     */
    public void setSessionIdleTimeout(String idleTimeout) throws AVMException
    {
         try
         {
            // check if addService is turned on, and if not, then turn it on
        	if (CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE) != ON)
        		CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE, ON); 
        	
            // Runs after addService is forced to 1; these are separate writes, so a failure here
            // leaves addService raised. new Integer parses the text, so abc throws
            // NumberFormatException, which passes out uncaught because it is not a sysdb
            // exception.
            CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_CONF, M_IDLE_TIMEOUT, new Integer(idleTimeout));
         }
         catch (xactSysdbException e)
         {
             throw new AVMException(e.errcode(), e.getMessage());
         }
         catch (nativeSysdbException e2)
         {
             throw new AVMException(0, e2.getMessage());
         }

    }
    
    /** 
     * get the max sessions allowed value.
     */
    public String getMaxSessions() throws AVMException
    {
    	String result = "";
    	int maxSessions;
        try
        {
        	maxSessions = CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_CONF, M_MAX_SESSIONS);
        	result = new Integer(maxSessions).toString();
        }
        catch (xactSysdbException e)
        {
            throw new AVMException(e.errcode(), e.getMessage());
        }
        catch (nativeSysdbException e2)
        {
            throw new AVMException(0, e2.getMessage());
        }
        
        return result;
    }

    /** 
     * set the max sessions allowed value.
     */
    public void setMaxSessions(String maxSessions) throws AVMException
    {
         try
         {
            // check if addService is turned on, and if not, then turn it on
        	if (CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE) != ON)
        		CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE, ON); 
        	
            // Same addService-then-write sequence and parsing behaviour as setSessionIdleTimeout.
            CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_CONF, M_MAX_SESSIONS, new Integer(maxSessions));
         }
         catch (xactSysdbException e)
         {
             throw new AVMException(e.errcode(), e.getMessage());
         }
         catch (nativeSysdbException e2)
         {
             throw new AVMException(0, e2.getMessage());
         }

    }
    
    /** 
     * get the enable/disable imap service flag.
     */
    public boolean getEnable() throws AVMException
    {
        boolean enabled = false;
    	int enableConf, addService;
        try
        {
        	enableConf = CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_CONF, M_ENABLE);
        	addService = CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE);
        	// Enabled only when both flags are 1; for example, conf enable 1 with addService 0
        	// reads as disabled.
        	if (enableConf == ON && addService == ON)
        		enabled = true;
        }
        catch (xactSysdbException e)
        {
            throw new AVMException(e.errcode(), e.getMessage());
        }
        catch (nativeSysdbException e2)
        {
            throw new AVMException(0, e2.getMessage());
        }
        
        return enabled;
    }
    
    /** 
     * set the enable/disable imap service flag.
     */
    public void setEnable(int enable) throws AVMException
    {
         try
         {
        	 // Enabling raises addService first, while disabling writes only the conf flag and
        	 // leaves addService as it was. Any value other than 1 takes the disabling branch and
        	 // is stored as given.
        	 if (enable == ON)
        	 {
 	            // check if addService is turned on, and if not, then turn it on
 	            if (CommonSysdbOperations.loadIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE) != ON)
 	            	CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_SERVICE, M_ADD_SERVICE, ON);
	            
	            CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_CONF, M_ENABLE, enable);
        	 }
        	 else
        		 CommonSysdbOperations.saveIntAttr(M_DIR, M_NODE_CONF, M_ENABLE, enable);
        	 
         }
         catch (xactSysdbException e)
         {
             throw new AVMException(e.errcode(), e.getMessage());
         }
         catch (nativeSysdbException e2)
         {
             throw new AVMException(0, e2.getMessage());
         }
    }

    /** 
     * get the security mode flag.
     */
    public String getSecurityMode() throws AVMException
    {
    	String result = "";
        try
        {
        	// Returned as stored, with no check against the three known modes.
        	result = CommonSysdbOperations.loadStringAttr(M_DIR, M_NODE_CONF, M_SECURITYMODE);
        }
        catch (xactSysdbException e)
        {
            throw new AVMException(e.errcode(), e.getMessage());
        }
        catch (nativeSysdbException e2)
        {
            throw new AVMException(0, e2.getMessage());
        }
        
        return result;
    }
    
    /** 
     * set the security mode flag.
     */
    public void setSecurityMode(String securityMode) throws AVMException
    {
         try
         {
        	// Only none, ssl or mixed is written. Any other text throws an AVMException with the
        	// internal error code, which the sysdb catch blocks below do not intercept. A null
        	// mode throws NullPointerException.
        	if (!securityMode.equals(M_SECURITYMODE_NONE) && !securityMode.equals(M_SECURITYMODE_SSL) && !securityMode.equals(M_SECURITYMODE_MIXED))
        		throw new AVMException(UIErrorCodes.IMAP_INTERNAL_ERROR, "Incorrect mode !");
        	else
        		CommonSysdbOperations.saveStringAttr(M_DIR, M_NODE_CONF, M_SECURITYMODE, securityMode);
         }
         catch (xactSysdbException e)
         {
        	 // A missing default certificate keeps its own UI code, which
        	 // IntegratedMessagingAction turns into a specific message; every other sysdb failure
        	 // here maps to the internal error code.
        	 if (e.errcode() == IMAPSysdbError.NO_DEFAULT_CERTIFICATE)
        		 throw new AVMException(UIErrorCodes.IMAP_NO_DEFAULT_CERTIFICATE, e.getMessage());
        	 else
        		 throw new AVMException(UIErrorCodes.IMAP_INTERNAL_ERROR, e.getMessage());
         }
         catch (nativeSysdbException e2)
         {
             throw new AVMException(UIErrorCodes.IMAP_INTERNAL_ERROR, e2.getMessage());
         }

    }

}

package com.cisco.aesop.configapi;

import com.cisco.aesop.sitemanager.SiteProducer;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Implementation of the site notification provider (for fax)
 * @see FaxSysdbNode
 * @see SiteProducer
 */
public class SiteNotificationProvider implements sysdbProvider 
{
    /**  
	 * Reference to the FaxSysdbNode object
     */
    private FaxSysdbNode faxSysdbNode;

	/**  
	 * Reference to the site producer object
     */
    private sysdbProducer producer;

	/**
     * Constructor.
     * @param sn Instance of FaxSysdbNode
     */
    protected SiteNotificationProvider(FaxSysdbNode sn)
    {
        // The FaxSysdbNode may still be under construction here; it is only called back from
        // commit, after register has run.
        faxSysdbNode = sn;
    }

    /**
     * Register for site manager events:
     * - site added
     * - site deleted
     */
    public void register()
    {
        // Failures are printed and swallowed, so the caller carries on without site add and delete
        // events.
        try
        {
            // Load the site manager producer
            producer = 
                new sysdbProducer("/sw/apps/sitemanager");

            // Register for it
            producer.node_attach(SiteProducer.getXML());
    
            // Register for changes to relevant attrs
            producer.node_handle("notification", 
			                     this,
                                 "configapi");
        }
        catch (nativeSysdbException err)
        {
            err.printStackTrace();
        }
    }

    /**
	 * Implement i/f for check: always returns true
     */
    public boolean check(sysdbProducer producer, 
	                     sysdbAttr attr, 
                         attrValue value)
    throws nativeSysdbException, xactSysdbException 
    {
        // Every site add and delete is accepted.
        return true;
    }

    /**
	 * Implement i/f for get: always returns null
     */
    public com.cisco.aesop.sysdb.attrValue get(sysdbProducer producer, 
	                                           sysdbAttr attr, 
                                               com.cisco.aesop.sysdb.attrValue value)
    throws nativeSysdbException, xactSysdbException 
    {
        return null;
    }

    /**
	 * Implement i/f for startup: null op
     */
    public void startup(sysdbProducer producer)
    throws nativeSysdbException, xactSysdbException
    {
	}

    /**     
	 * Implement i/f for commit: Calls the addSiteCallback of faxSysdbNode
	 * for site added or deleteSiteCallback for site deleted.
	 * @exception xactSysdbException NativeSysdbException
     */
    public void commit(sysdbProducer producer, 
	                   sysdbAttr attr, 
                       attrValue value)
    throws nativeSysdbException, xactSysdbException 
    {
        String attrName = attr.name();

        // Attribute names match case-sensitively here, unlike in FaxSysdbNode. Any attribute other
        // than "add" or "delete" is ignored.
        try
        {
			/**
			 * Callback for site add
			 */
            if (attrName.equals("add"))
            {
                faxSysdbNode.addSiteCallback(value.str());
            }
			/**
			 * Callback for site delete
			 */
            else if (attrName.equals("delete"))
            {
                faxSysdbNode.deleteSiteCallback(value.str());
            }
            
        }
        catch (ConfigManagerException err)
        {
            // Only the message goes into the nativeSysdbException, and the error code is dropped.
            // A nativeSysdbException from deleteSiteCallback passes through unchanged.
            throw new nativeSysdbException(err.getMessage());
        }
    }
}

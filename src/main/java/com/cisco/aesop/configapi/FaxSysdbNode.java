package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the SysDB provider for fax (t37Fax application)
 *
 */
public class FaxSysdbNode implements sysdbProvider 
{
	/**
	 * DB parameter: Fax outbound gateway
	 */
	private final String FAX_OUTBOUND_GATEWAY_DB_PARM =
		"FaxOutboundGateway";
	
    /**
     *  Sysdb schema file name
     */
    public static final String FAX_SYSDB_SCHEMA = "com/cisco/aesop/configapi/FaxNode.xml"; 
    /**  
     * Sysdb application directory.
     */
    public static final String FAX_SYSDB_DIR = "/sw/proto/t37Fax";
    /**
     * Sysdb node for parent t37Fax.
     */
    public static final String FAX_SYSDB_NODE = "t37Fax";

	/**
     * Sysdb node attribute for adding an inbound gateway
     */
    protected static final String FAX_ADD_INBOUND_GATEWAY_SYSDB_ATTR = 
		"addInboundGateway";

	/**
     * Sysdb node attribute for deleting an inbound gateway
     */
    protected static final String FAX_DELETE_INBOUND_GATEWAY_SYSDB_ATTR = 
		"deleteInboundGateway";

	/**
     * Sysdb node attribute for outbound gateway
     */
    public static final String FAX_OUTBOUND_GATEWAY_SYSDB_ATTR = 
		"outboundGateway";

	/**
     * Reference to fax print provider which is used to create the
     * sysdb nodes for printing
     */
    private FaxPrintProvider faxPrintProvider = 
		new FaxPrintProvider();

	/**
     * Reference to the provider for the site notification events.
     * For a new site, there's an event created in /sw/apps/sitemanager.
     * This provider get called back when that happens and creates
     * the relevant nodes for a new site. The other event is for
     * site delete.
     */
    private SiteNotificationProvider snProvider =
		new SiteNotificationProvider(this);
    
	/**
     * An hashmap of FaxInboundGWProducer objects. The key is the
     * gateway name string.
     */
    private HashMap inboundFaxGateways = new HashMap();

	/**
     * The outbound fax gateway string.
     */
    private String outboundFaxGateway = null;

	/**
     * An hashmap of FaxPrintProducer objects. The key is the
     * site name string.
     */
    private HashMap printFaxNumbers = new HashMap();

	/**
	 * Trace component name.
	 */
    protected final static int T_INFAX = atraceLog.id("fax");

	/**
     * Trace debug level
     */
    protected final static int T_DBG = 1;

	/**
	 * Trace handle
	 */
    protected static int traceHandle = 
		atraceLog.sysdb_lkup(ConfigAPI.T_CFGAPI, 
		                     T_INFAX);

	/**
     * Constructor.
     * Creates the t37Fax node, the inbound gateway nodes,
     * the fax print nodes and the site notification provider.
     * The nodes are created by using the current values from
     * the database.
     * @exception ConfigManagerException
     */
    public FaxSysdbNode() 
    throws com.cisco.aesop.configapi.ConfigManagerException 
    {
        try
        {
            // Get fax schema
            String schemaString = Utils.readFile(FAX_SYSDB_SCHEMA);
			// Loads the database values and creates the gateway and site nodes before the t37Fax
			// node is attached. This way get and commit see filled caches from their first call.
			getFaxAttributes();

            // Create Fax node
            sysdbProducer node = new sysdbProducer(FAX_SYSDB_DIR);
            node.node_attach(schemaString);
            // From here on this object handles get, check and commit for the t37Fax node. Site
            // notifications are registered only after this, so callbacks never run before the
            // caches exist.
            node.node_handle(FAX_SYSDB_NODE, this);

            if (atraceLog.if_trace(traceHandle,
                                   T_DBG))
            {
                atraceLog.log_str(traceHandle,
                                  getString()+": FaxSysdbNode(): Created successfully",
                                  0);
            }

				// Register for site notifications
            snProvider.register();
		}
        catch (Exception err)
        {
            if (atraceLog.if_trace(traceHandle,
                                   T_DBG))
            {
                atraceLog.log_str(traceHandle,
                                  getString()+": FaxSysdbNode(): Exception: "+err,
                                  0);
            }

            // Any failure becomes a ConfigManagerException with code 1 carrying only the message,
            // including failures already wrapped by getFaxAttributes.
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, 
				                             err.getMessage());
        }
    }


    /**
	 * Implement i/f for startup. Null.
     */
    public void startup(sysdbProducer producer) 
    throws nativeSysdbException 
    {
	}

    /**
     * Implement i/f for get. Returns:
	 * - outbound gateway value.
     */
    public attrValue get(sysdbProducer producer, 
	                     sysdbAttr attr, 
                         attrValue value) 
    throws xactSysdbException, nativeSysdbException 
    {
        String attrName = attr.name();

        if (atraceLog.if_trace(traceHandle,
                               T_DBG))
        {
            atraceLog.log_str(traceHandle,
                              getString() + ": get(): " + attrName,
                              0);
        }

        // Return outbound gateway if it is asked for.
         if (attrName.equalsIgnoreCase(FAX_OUTBOUND_GATEWAY_SYSDB_ATTR))
        {
            // Never null after construction, since getFaxAttributes turns a missing database value
            // into "".
            return new attrValue(outboundFaxGateway);
        }
        
        if (atraceLog.if_trace(traceHandle,
                               T_DBG))
        {
            atraceLog.log_str(traceHandle,
                              getString() + 
							  "get(): Invalid attribute: Returning null",
                              0);
        }
        
        // Every attribute other than the outbound gateway gets null.
        return null;
    }

    /**
     * Implement i/f for check. Accepts every attribute and value.
     */
    public boolean check(sysdbProducer producer, 
	                     sysdbAttr attr, 
                         attrValue value) 
    throws xactSysdbException, nativeSysdbException 
    {
        String attrName = attr.name();
        boolean result = true;

        if (atraceLog.if_trace(traceHandle,
                               T_DBG))
        {
            atraceLog.log_str(traceHandle,
                              getString() + ": check(): " + attrName,
                              0);
        }

        // All branches leave result true, and so do unknown attribute names, so check never
        // rejects.
        if (attrName.equalsIgnoreCase(FAX_ADD_INBOUND_GATEWAY_SYSDB_ATTR))
        {
			// TODO: Add check for valid address!
            result = true;
        }
        else if (attrName.equalsIgnoreCase(FAX_DELETE_INBOUND_GATEWAY_SYSDB_ATTR))
        {
            result = true;
        }
		else if (attrName.equalsIgnoreCase(FAX_OUTBOUND_GATEWAY_SYSDB_ATTR))
        {
            result = true;
        }
        
        if (atraceLog.if_trace(traceHandle,
                               T_DBG))
        {
            atraceLog.log_str(traceHandle,
                              getString() + ": check(): Result: " + result,
                              0);
        }
        
        return result;
    }

    /**
     * Implement i/f for commit. 
	 * - Adds new gateways and adds it to db/cache
	 * - Deletes existing gateways and deletes from db/cache
	 * - Sets outbound gateway to db
     */
    public void commit(sysdbProducer producer, 
	                   sysdbAttr attr, 
                       attrValue value) 
    throws xactSysdbException, nativeSysdbException 
    {
        String newValue = value.str();

        if (atraceLog.if_trace(traceHandle,
                               T_DBG))
        {
            atraceLog.log_str(traceHandle,
                              getString() + ": commit(): Attribute: " + 
							            attr.name() +
										",Value: " + newValue,
                              0);
        }

        try 
        {
            // Attribute names match regardless of case, but gateway names used as map keys are
            // case-sensitive.
            if (attr.name().equalsIgnoreCase(FAX_ADD_INBOUND_GATEWAY_SYSDB_ATTR)) 
            {
                // Add a new gateway if it doesn't exist
                if (!inboundFaxGateways.containsKey(newValue))
                {
                    // The limit counts gateways already in the map: with 10 present, the 11th add
                    // is rejected. Adding a name already present is silently ignored before this
                    // test.
                    if (inboundFaxGateways.size() >= 10)
                    {
                        throw new xactSysdbException("Maximum number(=10) of inbound gateways already configured",
                                                     1);
                    }
                    else
                    {
                        // Create node
                        FaxInboundGWProducer node = 
							FaxInboundGWProducer.createNode(newValue);
    
                        // Update cache and db
                        inboundFaxGateways.put(newValue, node);
    
                        // The node and map entry exist before the database write, and are
                        // taken back if the write throws.
                        try
                        {
                            ConfigAPI.addFaxInboundGateway(newValue); 
                        }
                        catch (ConfigManagerException err)
                        {
                            inboundFaxGateways.remove(newValue);
                            node.node_detach();
                            throw err;
                        }
                    }
                }
            }
            else if (attr.name().equalsIgnoreCase(FAX_DELETE_INBOUND_GATEWAY_SYSDB_ATTR)) 
            {
                // Delete existing gateway
                if (inboundFaxGateways.containsKey(newValue))
                {                
                    // Deleting a name not in the map does nothing.
                    FaxInboundGWProducer node =
						(FaxInboundGWProducer)inboundFaxGateways.remove(newValue);
					// The entry is removed from the map before detach, so a failing detach leaves
					// it out of the map and skips the database delete.
					node.node_detach();                    
                    ConfigAPI.deleteFaxInboundGateway(newValue);
                }
            }
            else if (attr.name().equalsIgnoreCase(FAX_OUTBOUND_GATEWAY_SYSDB_ATTR))
            {
				// Update cache/db with new gateway.
				outboundFaxGateway = newValue;
				
				// The cached value has already changed even if this database write fails.
				ConfigAPI.setDBParameter(FAX_OUTBOUND_GATEWAY_DB_PARM,
					                     newValue);
			}
        }
        catch (ConfigManagerException err) 
        {
            if (atraceLog.if_trace(traceHandle,
                                   T_DBG))
            {
                atraceLog.log_str(traceHandle,
                                  getString() + ": commit(): Exception: " +
								              err,
                                  0);
            }
            // Keeps the message and error code for the sysdb transaction. Unknown attributes fall
            // through without any change.
            throw new xactSysdbException(err.getMessage(), err.getErrCode());
        }
    }


	/** 
	 * Get fax attributes and produce nodes for each
	 */
     private void getFaxAttributes()
     throws ConfigManagerException
     {
		try
		{
			outboundFaxGateway = ConfigAPI.getDBParameter(FAX_OUTBOUND_GATEWAY_DB_PARM);

			// Outbound gateway is optional
			if (outboundFaxGateway == null)
			{
				outboundFaxGateway = "";
			}
			
			ArrayList inboundGateways = ConfigAPI.getFaxInboundGateways();
			for ( int idx = 0; idx < inboundGateways.size(); idx++ )
			{
				// The key is the list element as returned, while createNode gets it cast to
				// String.
				inboundFaxGateways.put(inboundGateways.get(idx),
					                   FaxInboundGWProducer.createNode((String)inboundGateways.get(idx)));
			}

			// 
			// Get all site names and fax print numbers, matching them
			// create nodes as appropriate
			//
			ArrayList siteList = AesopSiteHelper.getAllSiteNames();
			// sitesLeft refers to the same list as siteList, not a copy, so the removals below
			// change siteList too.
			ArrayList sitesLeft = siteList;

			// Example: sites A, B and C with stored numbers for A and X. A gets a node with its
			// number, X is deleted from the database, and B and C get nodes and database rows with
			// "".
			ArrayList printNumbers = ConfigAPI.getFaxPrintNumbers();

			for ( int idx = 0; idx < printNumbers.size(); idx++ )
			{
				FaxPrintNumber fpn = (FaxPrintNumber)printNumbers.get(idx);
				String siteName = fpn.getSiteName();

				// Create the sysdb node only if the 
				// corresponding site exists and delete 
				// from db if does not exist.
				if (sitesLeft.contains(siteName))
				{
					// Create sysdb node.
					FaxPrintProducer p = faxPrintProvider.createNode(siteName,fpn.getNumber());
					printFaxNumbers.put(siteName, p);
					// now remove from list to be later processed
					sitesLeft.remove(siteName);
				}
				else // delete stale info
				{					
					// A stored number whose site no longer exists is dropped from the database,
					// and no node is made for it.
					ConfigAPI.deleteFaxPrintNumber(siteName);
				}			
			}
			
			// See if any sites dont have fax configured
			for ( int i = 0; i < sitesLeft.size(); i++ )
			{
				String siteName = (String)sitesLeft.get(i);
				// Sites with no stored number get an empty number, both as node value and in the
				// database.
				FaxPrintProducer p = faxPrintProvider.createNode(siteName,"");
				printFaxNumbers.put(siteName, p);
				// Update db with new site
				ConfigAPI.setFaxPrintNumber(siteName,"");
			}			
		}
        catch ( Exception e )
		{
			if (atraceLog.if_trace(traceHandle,
                                   T_DBG))
            {
                atraceLog.log_str(traceHandle,
                                  getString() + ": getFaxAttributes(): Exception: " +
								              e,
                                  0);
            }
            throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, 
				                             e.getMessage());
        }
	}


	/** 
     * Callback for new site. Create a node for it.
     * @param siteName The site being added
     * @exception ConfigManagerException
     */
    protected void addSiteCallback(String siteName)
    throws ConfigManagerException
    {
        FaxPrintProducer p = 
			faxPrintProvider.createNode(siteName,"");
		// The cache entry is made before the database write, so a site whose write fails still has
		// a node.
		printFaxNumbers.put(siteName, p);

		// Make sure the site exists in db
		ConfigAPI.setFaxPrintNumber(siteName,"");
    }

	/** 
	 * Callback for delete site
	 * @param siteName The site being deleted
	 * @exception ConfigManagerException
     */
    protected void deleteSiteCallback(String siteName)
    throws ConfigManagerException, nativeSysdbException
    {
        // The site must have an entry in printFaxNumbers, because remove returns null otherwise.
        // The entry is gone before detach, so a failed detach also skips the database delete.
        FaxPrintProducer p = 
            (FaxPrintProducer)printFaxNumbers.remove(siteName);
		p.node_detach();
		ConfigAPI.deleteFaxPrintNumber(siteName);		
    }

	/**
     * Return class name.
     */
    private static String getString()
    {
        return ("FaxSysdbNode");
    }
}

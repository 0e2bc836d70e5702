package com.cisco.aesop.configapi;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The <code>FaxGateway</code> class assists the client in managing the fax
 * gateway settings.  The class makes possible things such as adding
 * and deleting gateways, setting default print numbers etc.
 * 
 */

public class FaxGateway {

  /**
   * The maximum number of inbound fax gateways that can be added, i.e. 10
   */
  public final static int MAX_INBOUND_GATEWAYS = 10;


  /** @see ConfigManagerException */
  public static final int ERROR_INBOUND_GATEWAYS_LIMIT = 1;

  /**
   * Get the inbound fax gateway hosts.
   */
  public static ArrayList getInboundFaxGateways() throws ConfigManagerException {
    ArrayList ret = new ArrayList();
    sysdbAccess node = null;
	
    // A nativeSysdbException ends the walk and returns the gateways collected so far, possibly
    // none, instead of an error; other sysdb errors become INTERNAL_ERROR.
    try {
      //Get the inbound fax list
      node = new sysdbAccess(FaxInboundGWProducer.DIRECTORY);
      // Each child node under the inbound directory holds one gateway in its address attribute, as
      // FaxInboundGWProducer declares it.
      for (Iterator i = node.node_iterator(); i.hasNext();) {
	sysdbNode n = (sysdbNode) i.next();
	ret.add(node.get(n.name(), "address", attrType.STR).str());
      } 
    } catch (nativeSysdbException e) {
      //Empty string arraylist.
    } catch (sysdbException e) {
      throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
    } finally {
      release(node);
    }
    
    return ret;
  }


  public static void addInboundFaxGateway(String host) throws ConfigManagerException {
    // Goes through the t37Fax node's addInboundGateway attribute rather than creating a producer
    // here.
    setSysdb("t37Fax", "addInboundGateway", new attrValue(host));
  }


  public static void deleteInboundFaxGateway(String host) throws ConfigManagerException {
    setSysdb("t37Fax", "deleteInboundGateway", new attrValue(host));
  }
  

  public static String getOutboundFaxGatewayAddress() throws ConfigManagerException {
    // Read from /sw/proto/t37Fax, node t37Fax, attribute outboundGateway.
    attrValue address = getSysdb("t37Fax", "outboundGateway", attrType.STR);
    return address.str();
  }

  public static void setOutboundFaxGatewayAddress(String address) throws ConfigManagerException {
    setSysdb("t37Fax", "outboundGateway", new attrValue(address));
  }


  /**
   * Gets the default print number for a given site.  
   * @return String The default print number of the site
   * @throws ConfigManagerException
   */
  public static String getPrintFaxNumber(String site) throws ConfigManagerException {
	  sysdbAccess node = null;
	  try {
		  node = new sysdbAccess(FaxPrintProducer.DIRECTORY);
		  // Lowercased like setPrintFaxNumber, so mixed-case site names find the same node. A null
		  // site throws NullPointerException.
		  return node.get(site.toLowerCase(), "number", attrType.STR).str();
	  } catch (sysdbException e) {
		  throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
	  } finally {
		  release(node);
	  }
  }

  /**
   * Sets the default print number on a per-site basis.  The site name
   * will be set to lowercase.
   * @param site The site to modify
   * @param number The print number of this site
   */
  public static void setPrintFaxNumber(String site, String number) throws ConfigManagerException {
	  sysdbAccess node = null;
	  try {
		  node = new sysdbAccess(FaxPrintProducer.DIRECTORY);
		  attrValue number_av = new attrValue(number); 
		  node.set(site.toLowerCase(), "number", number_av);
	  } catch (nativeSysdbException e) {
		  // A native sysdb failure is reported as the site not existing.
		  throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, "Site " + site + " does not exit.");
	  } catch (sysdbException e) {
		  throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
	  } finally {
		  release(node);
	  }
  }


  public static ArrayList getFaxPrintNumbers() throws ConfigManagerException {
    sysdbAccess node = null;
    ArrayList ret = new ArrayList();
    
    try {
      node = new sysdbAccess(FaxPrintProducer.DIRECTORY);
      // Names come back in sysdb order, so the list is sorted afterwards; Collections.sort needs
      // FaxPrintNumber to be Comparable, otherwise it throws ClassCastException.
      for (Iterator i = node.node_iterator(); i.hasNext();) {
        sysdbNode n = (sysdbNode) i.next();
	ret.add(new FaxPrintNumber(n.name(), node.get(n.name(), "number", attrType.STR).str()));
      }
      
      //Sort the print numbers
      Collections.sort(ret);
      
    } catch (sysdbException e) {
      throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
    } finally {
      release(node);
    }
    
    return ret;

  }
  
  
  private static void setSysdb(String node_name, String attr, attrValue value) throws ConfigManagerException {
    sysdbAccess sysdb = null;
    
    try {
      // The directory and node share one name: t37Fax opens /sw/proto/t37Fax and sets attribute
      // attr on its node t37Fax.
      sysdb = new sysdbAccess("/sw/proto/"+node_name);
      sysdb.set(node_name, attr, value);
    } catch (sysdbException e) {
      throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
    } finally {
      release(sysdb);
    }
    
  }
  
  private static attrValue getSysdb(String node_name, String attr, attrType type) throws ConfigManagerException {
    sysdbAccess sysdb = null;
    attrValue ret = null;
    
    try {
      sysdb = new sysdbAccess("/sw/proto/"+node_name);
      ret = sysdb.get(node_name, attr, type);
    } catch (sysdbException e) {
      throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
    } finally {
      release(sysdb);
    }
    
    return ret;
  }
  
  /**
   * Runs in finally blocks, so a failure here replaces any exception already being thrown.
   */
  private static void release(sysdbAccess node)
    throws ConfigManagerException{
    try {
      if (node != null) {
        node.relse();
      }
    } catch (sysdbException e) {
      throw new ConfigManagerException(ConfigManagerException.INTERNAL_ERROR, e.getMessage());
    }
  }
  
}

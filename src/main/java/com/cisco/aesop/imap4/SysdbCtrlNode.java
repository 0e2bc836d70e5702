/*
 * Turns the IMAP service on or off in response to system control events delivered through the ctrl
 * node under /sw/apps/monitor. The constructor attaches the node schema from CtrlNode.xml and
 * registers this object as its provider. get and check impose nothing, and all work happens in
 * commit, which maps reboot, halt, standby and online writes to IMAPServer.enableImapService
 * calls.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/** 
 * sysdbCtrlNode that enables or disables the IMAP service on
 * reboot, halt, standby and online events.
 */
public class SysdbCtrlNode implements sysdbProvider {
  private static String CONF_NODE_SCHEMA_FILE = "com/cisco/aesop/imap4/CtrlNode.xml";
  private sysdbProducer prod = null; 
  private boolean handleRequests = false;

  /**
   * Constructor
   * @exception IMAPException  activation error
   */
  protected SysdbCtrlNode() throws IMAPException {
    try {
      prod = new sysdbProducer("/sw/apps/monitor");
      String schemaStr = Utils.readFile(CONF_NODE_SCHEMA_FILE);
      prod.node_attach(schemaStr);
      // Registers this object as the provider for the ctrl node's attribute operations.
      prod.node_handle("ctrl", this, "IMAP", 1);
    } catch (Exception e) {
      e.printStackTrace();
      throw new IMAPException("Error creating sysdb runtime ctrl node", e);
    } 
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#startup(com.cisco.aesop.sysdb.sysdbProducer)
   */
  public void startup(sysdbProducer prod) {
    handleRequests = true;
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#get(com.cisco.aesop.sysdb.sysdbProducer, 
   *                                              com.cisco.aesop.sysdb.sysdbAttr, 
   *                                              com.cisco.aesop.sysdb.attrValue)
   */
  public attrValue get(sysdbProducer prod, sysdbAttr attr, attrValue val)  throws nativeSysdbException {
    // No ctrl attribute is readable through this provider; every read yields null.
    return null;
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#check(com.cisco.aesop.sysdb.sysdbProducer, 
   *                                                com.cisco.aesop.sysdb.sysdbAttr, 
   *                                                com.cisco.aesop.sysdb.attrValue)
   */
  public boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val)  throws xactSysdbException, nativeSysdbException {
    // Every written value is accepted; the choice of action is made in commit.
    return true;
  }

  /**
   * @see com.cisco.aesop.sysdb.sysdbProvider#commit(com.cisco.aesop.sysdb.sysdbProducer, 
   *                                                 com.cisco.aesop.sysdb.sysdbAttr, 
   *                                                 com.cisco.aesop.sysdb.attrValue)
   */
  synchronized public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val)  throws xactSysdbException, nativeSysdbException {
    // commit is synchronized, so control events arriving at the same time are applied to
    // IMAPServer one at a time.
    try {
      // Handle reboot request
      if (attr.name().equals("reboot")){
         // For reboot and halt, a value of 1 disables the service and any other value, for example
         // 0, enables it; the second argument is always false here.
         IMAPServer.enableImapService((val.int32() != 1), false);
     }else if (attr.name().equals("halt")){
         IMAPServer.enableImapService((val.int32() != 1), false);    
     }else if (attr.name().equals("standby") && val.int32() == 1){
         // standby and online act only on the value 1; any other value for them, or any other
         // attribute, does nothing.
         IMAPServer.enableImapService(false , false);
     }else if (attr.name().equals("online") && val.int32() == 1){
         IMAPServer.enableImapService(true , false);
     }    
    } catch (Exception ex) {
      ex.printStackTrace();
      // Any failure is printed and rethrown as an xactSysdbException carrying only the original
      // message.
      throw new xactSysdbException(ex.getMessage());
    } 
  }
}

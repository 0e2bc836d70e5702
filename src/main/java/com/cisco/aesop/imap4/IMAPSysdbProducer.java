package com.cisco.aesop.imap4;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

/**
 * IMAPSysdbProducer.
 * IMAP sysdb producer.
 */
public class IMAPSysdbProducer extends sysdbProducer {
  /**
   * Node ID given at construction and only read back through getNodeId().
   */
  private String nodeId;
  /**
   * Starts false, and only setPopulated() changes it, so once set it stays true for the life of
   * this producer.
   */
  private boolean populated;

  /**
   * Constructor
   * @param path         start of node
   * @param nodeId       ID of node
   * @exception nativeSysdbException  create producer error
   */
  protected IMAPSysdbProducer(String path, String nodeId) throws nativeSysdbException {
    super(path);
    
    this.nodeId = nodeId;
    populated = false;
  }

  /**
   * Get node ID
   * @return node ID
   */
  protected String getNodeId() {
    return nodeId;
  }
  
  /**
   * Check whether node has been populated
   * @return  true if node was populated, otherwise false
   */
  protected boolean isPopulated() {
    return populated;
  }
  
  /**
   * Set populated to indicate that the node has been populated
   */
  protected void setPopulated() {
    populated = true;
  }

}

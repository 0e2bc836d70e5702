/*
 * Adds to sysdbProducer a fixed node id and a populated flag. The flag starts false and can only
 * be set through setPopulated, never cleared.
 */
package com.cisco.aesop.smtp;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

//
// Description:   Extends sysdbProducer to add a node ID and a
//                populated flag.
//

public class SysdbProducer extends sysdbProducer
{
  private String nodeId;
  private boolean populated;

  protected SysdbProducer (String producerName, String nodeId)
    throws nativeSysdbException
  {
    super(producerName);

    this.nodeId = nodeId;

    populated = false;
  }

  protected String getNodeId()
  {
    return nodeId;
  }

  protected boolean isPopulated()
  {
    return populated;
  }

  protected void setPopulated()
  {
    populated = true;
  }
}

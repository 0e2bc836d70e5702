/*
 * Publishes one inbound fax gateway as a sysdb node under DIRECTORY. createNode builds the
 * producer and attaches it with an XML declaration holding a single STR address attribute, whose
 * value is the gateway. The caller keeps the returned node and detaches it when it is no longer
 * needed.
 */
package com.cisco.aesop.configapi;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

/**
 * This class is used to create an FaxInboundGWProducer sysdbNode.
 * To instanciate against this class:
 * <ul>
 * <li>Create an instance - this.node = FaxInboundGWProducer.createNode(gateway);
 * <li>When you are done, make sure to 
 *  this.node.node_detach()
 *  this.node = null;
 */
class FaxInboundGWProducer extends sysdbProducer {

  protected static final String DIRECTORY = "/sw/proto/t37Fax/InboundGateways";
  protected static final String ADDRESS = "address";
  /**
   * Shared counter that names each new node; getXML reads the current value and then increments
   * it.
   */
  private static long uid=0;
    
  private String gateway;


  public FaxInboundGWProducer(String gateway) throws nativeSysdbException {
    super(DIRECTORY);
    this.gateway = gateway;
  }


  protected static FaxInboundGWProducer createNode(String gateway) throws nativeSysdbException {
      // Tracing uses FaxSysdbNode's handle at level 1.
      if (atraceLog.if_trace(FaxSysdbNode.traceHandle,1))
	atraceLog.log_str(FaxSysdbNode.traceHandle,"FaxInboundGW provider attaching ...",0);
      
      FaxInboundGWProducer node = new FaxInboundGWProducer(gateway);
      node.node_attach(getXML(gateway));

      if (atraceLog.if_trace(FaxSysdbNode.traceHandle,1))
	atraceLog.log_str(FaxSysdbNode.traceHandle,"FaxInboundGW provider attached",0);

      return node;
  }

  private static String getXML(String gateway) {
    StringBuffer xml = new StringBuffer(150);

    xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>");
    xml.append("<attrList>");

    xml.append(" <attrDecl purpose=\"DATA\" type=\"STR\" maxsize=\"255\">");
    // For example, the first createNode("gw1") in a process declares node 0 with value gw1, and
    // the next call uses node 1.
    xml.append("  <node>"+ uid++ +"</node>");
    xml.append("  <attr>address</attr>");
    xml.append("  <desc>The gateway address</desc>");
    xml.append("  <value>"+ gateway +"</value>");
    xml.append(" </attrDecl>");

    xml.append("</attrList>");

    return xml.toString();
  }


  public String getGateway() {
    return this.gateway;
  }

}

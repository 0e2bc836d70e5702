/*
 * Commons Digester that turns an AXL SOAP response into one result object kept in axlObject. A
 * SOAP Fault becomes an AXLError, filled from the axl:error detail elements or from faultcode and
 * faultstring. The set methods for users, phones, lines and user lists accept the other result
 * types. getAXLObject throws a stored AXLError instead of returning it.
 */
package com.cisco.aesop.gui.ccm;

import org.apache.commons.digester.Digester;

public class MyDigester extends Digester {

  private Object axlObject;

  public MyDigester() {
    super();

    setDebug(0);
    // XML is parsed without validation against a schema or DTD.
    setValidating(false);
// Building/parsing errors
    addObjectCreate(
      "SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault",
      "com.cisco.aesop.gui.ccm.AXLError");
    addSetNext("SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", "setAXLError");
    addCallMethod(
      "SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/detail/axl:error/code",
      "setCode",
      0);
    addCallMethod(
      "SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/detail/axl:error/message",
      "setMessage",
      0);
    addCallMethod(
      "SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/detail/axl:error/request",
      "setRequest",
      0);
    // faultcode and faultstring call the same setters as the detail elements, so whichever is
    // processed last sets the code and message.
    addCallMethod(
      "SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/faultcode",
      "setCode",
      0);
    addCallMethod(
      "SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault/faultstring",
      "setMessage",
      0);
    // Makes this digester the root object, so the setNext rule on Fault calls setAXLError here.
    push(this);
    axlObject = null;
  }
  /**
   * Returns the axlObject.
   * @return Object
   * @throws AXLError
   */
  public Object getAXLObject() throws AXLError {
    // Returns null if no response object has been set.
    if (axlObject instanceof AXLError) {
      throw (AXLError) axlObject;
    }
    return axlObject;
  }

  /**
   * Sets the axlObject.
   * @param axlObject The axlObject to set
   */
  public void setAXLError(AXLError axlObject) {
    this.axlObject = axlObject;
  }

  public void setCCMUser(CCMUser axlObject) {
    this.axlObject = axlObject;
  }
  
  public void setCCMPhone(CCMPhone axlObject) {
    this.axlObject = axlObject;
  }
  public void setCCMPhoneLine(StringBuffer axlObject) {
    this.axlObject = axlObject;
  }  
  public void setListUser(CCMUserList axlObject) {
    this.axlObject = axlObject;
  }  
}

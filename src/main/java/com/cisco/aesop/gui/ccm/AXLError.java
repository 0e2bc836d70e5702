package com.cisco.aesop.gui.ccm;

/**
 * A SOAP Fault answered by the call-control server's AXL service: its code, message and the
 * request it refers to.
 */
public class AXLError extends Exception {

  private String code;
  private String message;
  private String request;

  public void setCode(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void setRequest(String request) {
    this.request = request;
  }
}

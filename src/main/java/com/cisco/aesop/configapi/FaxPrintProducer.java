/*
 * Holds a site name and its print number as a sysdb producer rooted at the fax print-numbers
 * directory. The constructor passes DIRECTORY to the superclass and stores both values, which the
 * getters return unchanged.
 */
package com.cisco.aesop.configapi;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

public class FaxPrintProducer extends sysdbProducer {

  protected static final String DIRECTORY = "/sw/proto/t37Fax/PrintNumbers";


  private String siteName;
  private String printNumber;


  public FaxPrintProducer(String siteName, String printNumber) throws nativeSysdbException {
    super(DIRECTORY);
    this.siteName = siteName;
    this.printNumber = printNumber;
  }


  public String getSiteName() {
    return this.siteName;
  }

  public String getPrintNumber() {
    return this.printNumber;
  }

}

package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.xactSysdbException;

/*****************************************************************************
 * A LlamaLicenseInstall instance is mapped to the node specified by 
 * the LicenseInstall.xml definition file. It contains the attributes 
 * feature and count, which are written to install a license, and
 * the result and info attributes.
 *
 ****************************************************************************/

class LlamaLicenseInstall extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

  private static final int SUCCESS = 0;
  private static final int FAILURE = 1;

  String featureString = new String("");
  /**
   * count and result stay -1 until the first count write, and nothing resets them between
   * requests.
   */
  int count = -1;
  int result = -1;
  String info = new String("");

  /*****************************************************************************
   * Creates a <code>LlamaLicenseInstall</code> object and registers it as a 
   * node under the LicenseInstall.xml definition.
   *
   ****************************************************************************/

  LlamaLicenseInstall()
    throws LlamaException {

    super.create("sysdb/LicenseInstall.xml", "license", "install", this);

  }

  /*****************************************************************************
   * Gets the attribute value of the sysdb node.
   *
   * @param producer a <code>sysdbProducer</code> object representing a producer
   *        in a composite transaction, or null if called outside of a 
   *        transaction.
   *
   * @param attr a <code>sysdbAttr</code> object representing the attribute
   *        within the sysdb node the value is wanted for.
   *
   * @param val a <code>attrValue</code> object that will be filled with the
   *        attribute's value.
   *
   * @return <code>attrValue</code> will be provided if the get was successful. 
   *         Otherwise a <code>sysdbException</code> will be thrown indicating 
   *         the error. 
   *
   ****************************************************************************/

  public attrValue get(
    sysdbProducer producer,   
    sysdbAttr     attr, 
    attrValue     val)

    throws xactSysdbException, 
               nativeSysdbException {

    // log a trace for this method

    String header = new String(getString() + ": get(): ");
    String attrName = attr.name();
    llamaTrace.debug(header + attrName);

    if (attrName.equalsIgnoreCase("feature")) {
      return new attrValue(featureString);
    } else if (attrName.equalsIgnoreCase("count")) {
      return new attrValue(count);
    } else if (attrName.equalsIgnoreCase("result")) {
      return new attrValue(result);
    } else if (attrName.equalsIgnoreCase("info")) {
      return new attrValue(info);
    }

    xactSysdbException e = new xactSysdbException(LlamaException.getText(3),
                                                    3);
    llamaTrace.debug(e.getMessage(), e);
    throw e;
  }

  /*****************************************************************************
   * Sets the value of attributes on the sysdb node. This is used
   * to install the license.
   *
   * @param producer a <code>sysdbProducer</code> object representing a producer
   *        in a composite transaction, or null if called outside of a 
   *        transaction.
   *
   * @param attr a <code>sysdbAttr</code> object representing the attribute
   *        within the sysdb node that value should be set to.
   *
   * @param val a <code>attrValue</code> object holding the new attribute 
   *        value.
   *
   * @return none. Otherwise a <code>sysdbException</code> will be thrown 
   *         indicating the error. 
   *
   ****************************************************************************/

  public void commit(
    sysdbProducer producer, 
    sysdbAttr     attr, 
    attrValue     val)

    throws xactSysdbException, 
               nativeSysdbException {

    // Log a trace for this method

    String header = new String(getString() + ": commit(): ");
    String attrName = attr.name();
    // Every value is first read as a string for the trace; count is read again as an integer
    // below.
    String value = val.str();
    llamaTrace.debug(header + "Attribute: " + attrName + ", Value: " + value);

    // Set the relevant attribute

    if (attrName.equalsIgnoreCase("feature")) {
      // Only stored. The install is triggered by the count write, so feature must be written
      // first.
      featureString = value;
    } else if (attrName.equalsIgnoreCase("count")) {
      // Writing count installs at once, using the last feature written, which may be left over
      // from an earlier request.
      count = val.int32();

      // The count is the last attribute written; install 
      // the new feature

      LlamaFeatureManager fm = LlamaFeatureManager.getInstance();
      // Pass back a result and accompanying information from the feature
      // manager.

      try {
        // The feature name and quantity are passed to the feature manager exactly as written, with
        // no checks in this node.
        fm.installFeature(featureString, count);
        // Cleared on success so that a message from an earlier failure is not read back alongside
        // SUCCESS.
        info = new String("");
        result = SUCCESS; 
      } catch (LlamaException e1) {
        // The explanation is taken from the feature manager after the failure. The exception is
        // logged but not thrown, so the write commits and callers must read result and info.
        info = fm.getInfo();
        result = FAILURE; 
        llamaTrace.debug(header + "Encountered exception " + e1.getMessage());
      }
    } else {
      // Unknown attributes fail with error code 3 and leave all stored values unchanged.
      xactSysdbException e = new xactSysdbException(LlamaException.getText(3), 3);
      llamaTrace.debug(e.getMessage(), e);
      throw e;
    }

   return;
  }

  /*****************************************************************************
   * Debugging method that returns a useful string for tracing purposes.
   *
  ******************************************************************************/

  String getString() {
    return (new String("LlamaLicenseInstall"));
  }
}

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
 * A LlamaLicenseActivate instance is mapped to the node specified by 
 * the LicenseActivate.xml definition file. It contains the attributes 
 * feature, accepted and count, which are written
 * to activate the license, and a result attribute.
 *
 ****************************************************************************/

class LlamaLicenseActivate extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

  private static final int SUCCESS = 0;
  private static final int FAILURE = 1;

  /**
   * These keep the last written values across transactions. Feature and accepted must be written
   * before count, because the count write triggers the activation.
   */
  String featureString = new String("");
  int accepted = -1;
  int count = -1;
  int result = -1;

  /*****************************************************************************
   * Creates a <code>LlamaLicenseActivate</code> object and registers it as a 
   * node under the LicenseActivate.xml definition.
   *
   ****************************************************************************/

  LlamaLicenseActivate()
    throws LlamaException {

    super.create("sysdb/LicenseActivate.xml", "license", "activate", this);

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

    // Log a trace for this method

    String header = new String(getString() + ": get(): ");
    String attrName = attr.name();
    llamaTrace.debug(header + attrName);

    if (attrName.equalsIgnoreCase("feature")) {
      return new attrValue(featureString);
    } else if (attrName.equalsIgnoreCase("count")) {
      return new attrValue(count);
    } else if (attrName.equalsIgnoreCase("result")) { 
      return new attrValue(result);
    } else if (attrName.equalsIgnoreCase("accepted")) {
      return new attrValue(accepted);
    }

    xactSysdbException e = new xactSysdbException(LlamaException.getText(3),
                                                    3);
    llamaTrace.debug(e.getMessage(), e);
    throw e;
  }

  /*****************************************************************************
   * Sets the value of attributes on the sysdb node. This is used
   * to activate the license terms.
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

    if (attrName.equalsIgnoreCase("feature")) {
      llamaTrace.debug(header + "Attribute: " + attrName + ", Value: " + val.str());
      // Only stored; nothing is activated until count is written.
      featureString = val.str();
    } else if (attrName.equalsIgnoreCase("accepted")) {
      llamaTrace.debug(header + "Attribute: " + attrName + ", Value: " + val.int32());
      // Any non-zero value, including the initial -1, is later passed on as customer signoff.
      accepted = val.int32();
    } else if (attrName.equalsIgnoreCase("count")) {  
      llamaTrace.debug(header + "Attribute: " + attrName + ", Value: " + val.int32());
      // Writing count activates at once, using whatever feature and accepted values were last
      // written, which may be left over from an earlier request.
      count = val.int32();

      // The count is the last attribute written; activate the
      // count on the feature's license.

      llamaTrace.debug
        (header + "Activate feature " + featureString + " accepted " + accepted +
          " count " + count);

      try {
        // The license class decides what activation means. A class whose activateCount returns
        // without throwing, as the derived license does, is recorded here as SUCCESS.
        LlamaFeatureManager.getFeature(featureString).getLicense().activateCount(count, (accepted == 0 ? false : true));
        result = SUCCESS; 
      } catch (LlamaException e) {
        // Failure is both recorded in result and thrown, so the writer's transaction fails as
        // well. The install node, by contrast, only records its failures.
        result = FAILURE; 
        llamaTrace.debug(header + "Encountered exception " + e.getMessage());
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }

    } else {
      // The value is logged as a string whatever its type.
      llamaTrace.debug(header + "Attribute: " + attrName + ", Value: " + val.str() + "(unknown)");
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
    return (new String("LlamaLicenseActivate"));
  }
}

package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaLicense;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.xactSysdbException;

/*****************************************************************************
 * A LlamaLicenseQuery instance is mapped to the node specified by 
 * the LicenseQuery.xml definition file. It contains four attributes 
 * feature, present, maxCount and currCount which are provided
 * for information purposes.
 *
 ****************************************************************************/

class LlamaLicenseQuery extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

  /**
   * present reuses these values: 0 means the feature was found and 1 means it was not.
   */
  private static final int SUCCESS = 0;
  private static final int FAILURE = 1;

  private String featureString = new String("");
  /**
   * All three stay -1 until a feature is queried.
   */
  private int present = -1;
  private int maxCount = -1;
  private int currCount = -1;

  /*****************************************************************************
   * Creates a <code>LlamaLicenseQuery</code> object and registers it as a 
   * node under the LicenseQuery.xml definition.
   *
   ****************************************************************************/

  LlamaLicenseQuery()
    throws LlamaException {

    super.create("sysdb/LicenseQuery.xml", "license", "query", this);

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

    // Values come from the last feature write, not a live lookup. Counts that change afterwards
    // are not seen until feature is written again.
    if (attrName.equalsIgnoreCase("feature")) {
      return new attrValue(featureString);
    } else if (attrName.equalsIgnoreCase("present")) {
      return new attrValue(present);
    } else if (attrName.equalsIgnoreCase("maxCount")) { 
      return new attrValue(maxCount);
    } else if (attrName.equalsIgnoreCase("currCount")) {
      return new attrValue(currCount);
    }

    xactSysdbException e = new xactSysdbException(LlamaException.getText(3),
                                                    3);
    llamaTrace.debug(e.getMessage(), e);
    throw e;
  }

  /*****************************************************************************
   * Sets the value of attributes on the sysdb node. This is used
   * to query the feature.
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
    // Read as a string, since feature is the only attribute this node accepts for writing.
    String value = val.str();

    llamaTrace.debug(header + "Attribute: " + attrName + ", Value: " + value);

    // Set the relevant attribute

    if (attrName.equalsIgnoreCase("feature")) {
      // Look up the feature's license and record whether it is
      // present and its counts

      featureString = value;
      try {
        // Writing feature performs the lookup, so the query runs during the commit and later reads
        // only return its snapshot.
        LlamaLicense license = LlamaFeatureManager.getFeature(featureString).getLicense();
        // 0 here means the feature was found.
        present = SUCCESS; 
        maxCount = license.getMaxCount();
        currCount = license.getCurrCount();
      } catch (LlamaException e) {
        // Counts are reset to -1 so that values from a previously queried feature are not reported
        // for a missing one.
        present = FAILURE; 
        maxCount = -1;
        currCount = -1;
        // A missing feature is not an error for the writer. The transaction commits, and present
        // reports the outcome.
        llamaTrace.debug(header + "Encountered exception " + e.getMessage());
      }
    } else {
      // Unknown attributes fail with error code 3 and leave the last query's values in place.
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
    return (new String("LlamaLicenseQuery"));
  }
}

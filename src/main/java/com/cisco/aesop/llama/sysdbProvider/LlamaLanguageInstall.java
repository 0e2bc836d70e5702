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
 * A LlamaLanguageInstall instance is mapped to the node specified by 
 * the LanguageInstall.xml definition file.
 *
 ****************************************************************************/

class LlamaLanguageInstall extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLNG);

  /**
   * Values reported through the result attribute. Before the first quantity write, result stays
   * -1.
   */
  private static final int SUCCESS = 0;
  private static final int FAILURE = 1;

  /**
   * All three keep their last values between writes and are only replaced by the next quantity
   * write.
   */
  int quantity = -1;
  int result = -1;
  String info = new String("");

  /*****************************************************************************
   * Creates a <code>LlamaLanguageInstall</code> object and registers it as a 
   * node under the LanguageInstall.xml definition.
   *
   ****************************************************************************/

  public LlamaLanguageInstall()
    throws LlamaException {

    super.create("sysdb/LanguageInstall.xml", "language", "install", this);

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
    sysdbProducer    producer,   
    sysdbAttr        attr, 
    attrValue        val)

    throws xactSysdbException, 
               nativeSysdbException {

    // log a trace for this method

    String header = new String(getString() + ": get(): ");
    String name = attr.name();
    llamaTrace.debug(header + name);

    if (name.equalsIgnoreCase("quantity")) {
      return new attrValue(quantity);
    } else if (name.equalsIgnoreCase("result")) {
      return new attrValue(result);
    } else if (name.equalsIgnoreCase("info")) {
      return new attrValue(info);
    }

    xactSysdbException e = new xactSysdbException(LlamaException.getText(3),
                                                    3);
    llamaTrace.debug(e.getMessage(), e);
    throw e;
  }

  /*****************************************************************************
   * Sets the value of attributes on the sysdb node.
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
    sysdbProducer    producer, 
    sysdbAttr        attr, 
    attrValue        val)

    throws xactSysdbException, 
               nativeSysdbException {

    // Log a trace for this method

    String header = new String(getString() + ": commit(): ");
    String attrName = attr.name();
    // The value is read as a 32-bit integer before the attribute name is checked, including for
    // names that are then rejected.
    int value = val.int32();

    llamaTrace.debug
      (header + "Attribute: " + attrName + ", Value: " + value);

    // Set the relevant attribute

    if (attrName.equalsIgnoreCase("quantity")) {

      // Requesting an install quantity; check that it can be installed

      quantity = value;

      // The quantity is kept even when the check below fails, so a later read shows the rejected
      // value.
      LlamaFeatureManager fm = LlamaFeatureManager.getInstance();
      // Pass back a result and accompanying information from the feature
      // manager.

      try {
        // This node only records the outcome of the check.
        fm.checkLanguageInstallability(quantity);
        // Cleared on success so that an explanation left from an earlier failure is not read back
        // alongside SUCCESS.
        info = new String("");
        result = SUCCESS; 
      } catch (LlamaException e1) {
        // A failed check is not thrown to the writer. The write still commits, and the outcome is
        // read back through result and info.
        info = fm.getInfo();
        result = FAILURE; 
        llamaTrace.debug(header + "Encountered exception " + e1.getMessage());
      }

    } else {
      // Unknown attributes fail with error code 3 and leave quantity, result and info unchanged.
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
    return (new String("LlamaLanguageInstall"));
  }
}

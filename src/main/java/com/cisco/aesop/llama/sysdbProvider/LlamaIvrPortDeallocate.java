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
 * A LlamaIvrPortDeallocate instance is mapped to the node specified by the
 * IvrPortDeallocate.xml definition file.
 *
 * <p>This allows access to the IVR Port deallocate capability to the VM process.
 *
 ****************************************************************************/

class LlamaIvrPortDeallocate extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LIVR);

  // This is set when a requestor deallocates an IVR port.
  String requestor = new String("");

  /*****************************************************************************
   * Creates a <code>LlamaIvrPortDeallocate</code> object and registers it as a
   * node under the IvrPortDeallocate.xml definition.
   *
   ****************************************************************************/

  LlamaIvrPortDeallocate()
    throws LlamaException {

    // Registers under the "ivrPort" container as "deallocate", alongside the allocate and query
    // nodes.
    super.create(
          "sysdb/IvrPortDeallocate.xml", "ivrPort", "deallocate", this);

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

    // Log a trace for this method

    String header = new String(getString() + ": get(): ");
    String attrName = attr.name();
    llamaTrace.debug(header + attrName);

    // Return the requestor attribute

    if (attrName.equalsIgnoreCase("requestor")) {
      // Returns the name from the latest committed write, or an empty string before any write. It
      // is not cleared when the session is released.
      return new attrValue(requestor);
    }

    xactSysdbException e
      = new xactSysdbException(
          LlamaException.getText(3),
          3);
    llamaTrace.debug(e.getMessage(), e);
    throw e;

  }

  /*****************************************************************************
   * Sets the value of the one and only attribute on the sysdb node. This
   * is used by the requester to declare who it is.
   *
   * @param producer a <code>sysdbProducer</code> object representing a producer
   *        in a composite transaction, or null if called outside of a
   *        transaction.
   *
   * @param attr a <code>sysdbAttr</code> object representing the one and only
   *        attribute within the sysdb node that value should be set to.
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
    String attrValue = val.str();

    llamaTrace.debug
      (header + "Attribute: " + attrName + ", Value: " + attrValue);

    // Set the requestor attribute

    if (attrName.equalsIgnoreCase("requestor")) {
      // Stored before the count is decremented, so the name remains even if the release below
      // fails.
      requestor = attrValue;
    } else {
      // An unknown attribute fails here, before the count is touched.
      xactSysdbException e 
        = new xactSysdbException(
            LlamaException.getText(3), 
            3);
      llamaTrace.debug(e.getMessage(), e);
      throw e;
    }

    // Now we've figured out which requestor, release the
    // allocation by decrementing the current count

    try {
      // Each write of requestor releases one session on VMIVR-IVR-SESS, the same license the
      // allocate node increments. The stored name is not matched against any earlier allocation,
      // so pairing allocate and deallocate writes is left to the callers.
      LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().decrementCount();
    } catch (LlamaException e) {
      // A failed release reaches the writer as a transaction error with the license's error code.
      throw new xactSysdbException(e.getMessage(), e.getErrCode());
    }

    return;
  }

  /*****************************************************************************
   * Debugging method that returns a useful string for tracing purposes.
   *
   ******************************************************************************/

  String getString() {
    return (new String("LlamaIvrPortDeallocate"));
  }
}

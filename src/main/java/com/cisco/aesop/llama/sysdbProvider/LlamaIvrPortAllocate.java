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
 * A LlamaIvrPortAllocate instance is mapped to the node specified by the
 * IvrPortAllocate.xml definition file.
 *
 * This allows access to the IVR Port allocate capability to the VM process.
 *
 ****************************************************************************/

class LlamaIvrPortAllocate extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LIVR);

  // This is set when a requestor allocates an IVR port.
  String requestor = new String("");

  /*****************************************************************************
   * Creates a <code>LlamaIvrPortAllocate</code> object and registers it as a
   * node under the IvrPortAllocate.xml definition.
   *
   ****************************************************************************/

  LlamaIvrPortAllocate()
    throws LlamaException {

    // Registers under the "ivrPort" container as "allocate"; the deallocate and query nodes share
    // this container.
    super.create("sysdb/IvrPortAllocate.xml", "ivrPort", "allocate", this);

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
    llamaTrace.debug(header);

    // Return the requestor attribute

    if (attrName.equalsIgnoreCase("requestor")) {
      // Returns the name from the most recent committed write, or an empty string before any
      // write.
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
    String attrValue = val.str();

    llamaTrace.debug
      (header + "Attribute: " + attrName + ", Value: " + attrValue);

    // Set the requestor attribute

    if (attrName.equalsIgnoreCase("requestor")) {
      // The requestor is stored before the count is incremented, so it stays recorded even when
      // the allocation below is refused.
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

    // Now we've figured out which requestor, check that the
    // allocation is OK and also increment the current count

    try {
      // Every write of requestor takes one IVR session, so writing the same name twice allocates
      // twice. Only one name is held, so successive allocations overwrite each other's name while
      // each still adds to the count.
      LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().incrementCount();
    } catch (LlamaException e) {
      // A refused allocation comes back to the writer as a transaction error with the license's
      // error code.
      throw new xactSysdbException(e.getMessage(), e.getErrCode());
    }

   return;
  }

  /*****************************************************************************
   * Debugging method that returns a useful string for tracing purposes.
   *
   ******************************************************************************/

  String getString() {
    return (new String("LlamaIvrPortAllocate"));
  }
}

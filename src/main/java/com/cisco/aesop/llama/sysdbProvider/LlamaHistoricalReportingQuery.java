package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.xactSysdbException;

/******************************************************************************
 * A LlamaHistoricalReportingQuery instance is mapped to a node of "query"
 * under the "historicalReporting" container. It provides a way
 * to trigger a check on the voicemail mailbox capacity. 
******************************************************************************/

class LlamaHistoricalReportingQuery extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LHST);


  /*****************************************************************************
   * Creates a <code>LlamaHistoricalReportingQuery</code> object and
   * registers it as a node under the "historicalReporting" container.
   *
   ****************************************************************************/

  LlamaHistoricalReportingQuery()
    throws LlamaException {

    // Registers this object as the "query" node of the "historicalReporting" container, using the
    // given definition file.
    super.create("sysdb/HistoricalReportingQuery.xml", "historicalReporting", "query", this);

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
    llamaTrace.debug(header);

    // Every read of status runs the voicemail mailbox capacity check as a side effect. The value
    // returned is always 0 when the check passes.
    if (name.equalsIgnoreCase("status")) {
      try {
        // Check voicemail mailbox capacity

        LlamaFeatureManager.getInstance().checkVmMbxCapacity();
      } catch (LlamaException e) {
        // A failed check reaches the reader as a transaction error carrying the feature manager's
        // error code, not as a status value.
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }

      return new attrValue(0);
    } else if (name.equalsIgnoreCase("info")) {
      // Get information from feature manager.
      String info = LlamaFeatureManager.getInstance().getInfo();
      // Reading info does not run the capacity check.
      return new attrValue(info);
    }

    // Any other attribute name is rejected with error code 3, the same code these nodes use for
    // every unknown attribute.
    xactSysdbException e 
      = new xactSysdbException(
          LlamaException.getText(3), 
          3);
    llamaTrace.debug(e.getMessage(), e);
    throw e;
  }

  /*****************************************************************************
   * Debugging method that returns a useful string for tracing purposes.
   *
   ******************************************************************************/

  String getString() {
    return (new String("LlamaHistoricalReportingQuery"));
  }
}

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
 * A LlamaIvrPortQuery instance is mapped to the node specified by the
 * IvrPortQuery.xml definition file.
 *
 * <p>This allows access to IVR Port capability from the VM process. It
 * returns the current IVR license counts, status and enablement.
 *
 ****************************************************************************/

class LlamaIvrPortQuery extends LlamaSysdbNode {
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LIVR);

  /*****************************************************************************
   * Creates a <code>LlamaIvrPortQuery</code> object and registers it as a node
   * under the IvrPortQuery.xml definition.
   *
   ****************************************************************************/

  LlamaIvrPortQuery()
    throws LlamaException {

    // Registers as the "query" node of the "ivrPort" container.
    super.create("sysdb/IvrPortQuery.xml", "ivrPort", "query", this);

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

    // Each read fetches a fresh value from the VMIVR-IVR-SESS license; nothing is cached in this
    // node.
    if (attrName.equalsIgnoreCase("maxCount")) {
      int maxCount;
      try {
        maxCount = LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().getMaxCount();
      } catch (LlamaException e) {
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }
      return new attrValue(maxCount);
    } else if (attrName.equalsIgnoreCase("currCount")) {
      int currCount;
      try {
        currCount = LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().getCurrCount();
      } catch (LlamaException e) {
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }
      return new attrValue(currCount);
    } else if (attrName.equalsIgnoreCase("platformCount")) {
      int platformCount;
      try {
        platformCount = LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().getPlatformCount();
      } catch (LlamaException e) {
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }
      return new attrValue(platformCount);
    } else if (attrName.equalsIgnoreCase("licenseStatus")) {
      int licenseStatus;
      try {
        licenseStatus = LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().getStatus();
      } catch (LlamaException e) {
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }
      return new attrValue(licenseStatus);
    } else if (attrName.equalsIgnoreCase("isEnabled")) {
      // Worked values: with IVR enabled, 24 ports and 8 IVR sessions give 1, while 24 ports and 30
      // IVR sessions give 0. A zero count on either license, or IVR disabled, also gives 0.
      try {
        // Calculate isEnabled. IVR must be enabled, the IVR license > 0,
        // the port license > 0 and the IVR license <= port license.

        int vmMax 
          = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense().getMaxCount();
        int ivrMax 
          = LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().getMaxCount();

        // The conditional operator binds more loosely than &&, so the whole conjunction chooses
        // between 1 and 0.
        int isEnabled 
          = LlamaFeatureManager.getIvrEnablement()
              && vmMax > 0
              && ivrMax > 0
              && ivrMax <= vmMax ? 1 : 0;

        // The value read back is always 0 or 1.
        return new attrValue(isEnabled == 0 ? 0 : 1);

      } catch (LlamaException e) {
        // A missing VMIVR-PORT or VMIVR-IVR-SESS feature fails the read instead of reporting 0.
        throw new xactSysdbException(e.getMessage(), e.getErrCode());
      }

    }
    // Unknown attribute names fall through to error code 3.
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
    return (new String("LlamaIvrPortQuery"));
  }
}

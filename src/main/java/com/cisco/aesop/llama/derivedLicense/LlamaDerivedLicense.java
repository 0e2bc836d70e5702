package com.cisco.aesop.llama.derivedLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaLicense;
import com.cisco.aesop.llama.LlamaTrace;

/******************************************************************************
 *
 * <p>Extended class for a feature license where the quantity ordered
 * is always derived from other aspects of the product configuration
 * or ordering. This is not a usual mechanism for ordering or management
 * of features - these should be handled by using a non-derived
 * license.
 *
 * <p>The only case currently supported is VMIVR-VM-SESS which is the 
 * Voicemail quantity. This is the total of
 * VMIVR-PORT - VMIVR-IVR-SESS, or zero
 * if the result is negative.
 *
 ****************************************************************************/

public class LlamaDerivedLicense extends LlamaLicense {
  /**
   * Shares the license trace category used by the license install, activate and query nodes.
   */
  private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

  /***************************************************************************
   * <p>Creates a new <code>LlamaDerivedLicense</code> by using the
   * values of its constituent features in order to calculate
   * a derived value for the feature quantity. 
   *
   * @param feature a string constant describing the feature to which
   * the license will apply.
   *
   * @param quantity an integer describing the quantity ordered.
   *
   **************************************************************************/

  public LlamaDerivedLicense(
    String feature,
    int    quantity) {

   // The total count is derived from other features

   super(feature, quantity);

   // Only the voicemail session feature is derived. For any other feature the quantity handed to
   // the superclass stays in effect, and only a warning is logged.
   if (feature.equals("VMIVR-VM-SESS")) {
     // VMIVR-PORT and VMIVR-IVR-SESS must already be known to the feature manager when this runs.
     // The result is computed once here, so later changes to either count are not reflected in
     // this license.
     try {

       // Calculate Voicemail quantity. This is the total number of
       // ports - number used for IVR.
       // This quantity can never be negative.

       int vmCount 
         = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense().getMaxCount() -
           LlamaFeatureManager.getFeature("VMIVR-IVR-SESS").getLicense().getMaxCount();
       // Clamp at zero when IVR sessions exceed ports. 24 ports and 8 IVR sessions give 16; 24
       // ports and 30 IVR sessions give -6, which is stored as 0.
       if (vmCount < 0) {
        vmCount = 0;
       }
       // Set licensed quantity to calculated value

       setTotalCount(vmCount);
       // Set license status

       setStatus(0);

     } catch (LlamaException e) {
       // On failure neither the total count nor the status is set here, and the constructor still
       // returns normally.
       llamaTrace.warn("Cannot access existing port features", e);
     }
   } else {
     llamaTrace.warn(getString() + ": Not implemented for features other than " + "VMIVR-VM-SESS");
   }
  }

  /***************************************************************************
   * <p>Does nothing; the quantity of a derived license is calculated
   * rather than discovered.
   *
   * @param license the license that would be used as a distributed source.
   *
   ***************************************************************************/

  public void discoverLicense(
    LlamaLicense       license) throws LlamaException {
  }

  /***************************************************************************
   * <p>Not implemented for a derived license; only logs a warning.
   *
   * @param activeCount the extra quantity to be licensed
   * 
   * @param customerSignoff true if customer accepted a new quantity, 
   * false otherwise.
   *
   ***************************************************************************/

  public void activateCount(
    int      activeCount,
    boolean  customerSignoff) throws LlamaException {
    
    // Returns without throwing, so a caller sees the request as completed although no count
    // changes.
    llamaTrace.warn(getString() + ": activateCount: Not implemented for derived license class");

    return;

}

  /***************************************************************************
   * <p>Returns a string describing the derived licence class.
   *
   * @return <code>String</code> naming this license class.
   *
   **************************************************************************/

  public String getString() {

   return new String("LlamaDerivedLicense");

  }
} // LlamaDerivedLicense

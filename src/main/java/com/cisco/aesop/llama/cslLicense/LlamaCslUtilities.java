package com.cisco.aesop.llama.cslLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.LlamaUtilities;
import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseClient;
import com.cisco.csl.license.LicenseClientFlags;
import com.cisco.csl.license.LicenseHandle;
import com.cisco.csl.license.LicenseInit;
import com.cisco.csl.license.LicenseMgmt;
import com.cisco.csl.license.LicenseRC;

/**
 * Sets up CSL callbacks and initial license requests for <code>LlamaCslLicense</code> objects.
 * <p>
 * There are three categories of callbacks:                                 <br>
 *     (1) Global events                                                    <br>
 *     (2) Specific feature event notifications                             <br>
 *     (3) Handle level events and policy messages (per feature)
 */
public class LlamaCslUtilities
{
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);


    /**
     * Register for global event callbacks.
     *
     * @param cslGlobalEventNotify Global event handler class.
     * @exception LlamaException Registration failed.
     */
    public static void setGlobalEventNotify(LlamaCslGlobalEventNotify cslGlobalEventNotify) throws LlamaException
    {
        String traceString = getString() + ": setGlobalEventNotify: ";
        
        // All registrations here use DEFAULT_UDI. Any result other than LICENSE_OK becomes code 4.
        LicenseRC lrc = LicenseMgmt.licenseRegisterGlobalEventNotify(LicensableUDI.DEFAULT_UDI, cslGlobalEventNotify);
        
        if(!lrc.equals(LicenseRC.LICENSE_OK)) 
        {
            llamaTrace.error(traceString + "Cannot register global event handler: error: \""
                             + lrc.toString() + "\"");
            
            throw new LlamaException(4,
                                     LlamaException.getText(4));
        }
    }


    /**
     * Register the licensed feature for specific feature event callbacks.
     *
     * @param featureLlamaLicense License of the feature to register.
     * @param featureEventNotify Feature event handler.
     * @exception LlamaException Registration failed.
     */
    public static void setFeatureEventNotify(LlamaCslLicense featureLlamaLicense, LlamaCslFeatureEventNotify featureEventNotify) throws LlamaException
    {
        String traceString = getString() + ": setFeatureEventNotify: ";

        // Registers the license's feature string and version. A failure also maps to code 4, the
        // same code as a failed global registration, so only the trace line tells them apart.
        LicenseRC lrc = LicenseClient.licenseRegisterFeature(LicensableUDI.DEFAULT_UDI,
                                                             featureLlamaLicense.getFeatureString(),
                                                             featureLlamaLicense.getVersion(),
                                                             featureEventNotify);
        
                                                                                                  
        if(!lrc.equals(LicenseRC.LICENSE_OK)) 
        {
            llamaTrace.error(traceString + "Cannot register licensed feature \""
                             + featureLlamaLicense.getFeatureString() + "\": error: \""
                             + lrc.toString() + "\"");
            
            throw new LlamaException(4,
                                     LlamaException.getText(4));
        }
    }


    /** 
     * Create the CSL license handle with the given handle event notifier.
     * @param llamaLicense        Application Llama license object.
     * @param handleEventNotify   Handle event handler.
     * @param llamaUtilitiesExitOnFailure Set the license status to 1 on failure.
     * @return The instantiated CSL license handle class, otherwise <code>null</code>.
     * @exception LlamaException CSL internal handle, or implementation, failure.
     */
    public static LicenseHandle setHandleEventNotify(LlamaCslLicense llamaLicense, LlamaCslHandleEventNotify handleEventNotify, boolean llamaUtilitiesExitOnFailure) throws LlamaException
    {
        String traceString = getString() + ": setHandleEventNotify: ";

        LicenseHandle licenseHandle = new LicenseHandle(
                                                        LicensableUDI.DEFAULT_UDI,
                                                        llamaLicense.getFeatureString(),
                                                        llamaLicense.getVersion(),
                                                        handleEventNotify);
 
        if(licenseHandle == null)
        {
            llamaTrace.error(traceString + "Cannot obtain license handle for feature \""+llamaLicense.getFeatureString()+"\"");
            // When the flag is false, a failure is only traced and the status is left as it was.
            if (llamaUtilitiesExitOnFailure == true)
            {
               llamaLicense.setStatus(1);
            }
        }

        return licenseHandle;
    }


    /**
     * Same as the three-argument form, with status 1 set on failure.
     */
    public static LicenseHandle setHandleEventNotify(LlamaCslLicense llamaLicense, LlamaCslHandleEventNotify handleEventNotify) throws LlamaException
    {
        return setHandleEventNotify(llamaLicense, handleEventNotify, true);
    }


    /**
     * Install the policy callback of the licensed feature.
     *
     * @param llamaLicense Application Llama license object.
     * @param policyEventNotify Policy event handler.
     * @param llamaUtilitiesExitOnFailure Set the license status to 1 on failure.
     * @exception LlamaException Opaque CSL failure.
     */
    public static void setPolicyEventNotify(LlamaCslLicense llamaLicense, LlamaCslPolicyEventNotify policyEventNotify, boolean llamaUtilitiesExitOnFailure) throws LlamaException
    {
        String traceString = getString() + ": setPolicyEventNotify: ";

        LicenseRC lrc = LicenseInit.licenseRegisterFeaturePolicyCallback(
                                                LicensableUDI.DEFAULT_UDI,
                                                llamaLicense.getFeatureString(), 
                                                llamaLicense.getVersion(), 
                                                policyEventNotify);

        // A failed registration is only traced and may set status 1. Nothing is thrown, so callers
        // must check the status.
        if (!lrc.equals(LicenseRC.LICENSE_OK)) {
           llamaTrace.error(traceString + "Cannot register policy handler for licensed feature \""+llamaLicense.getFeatureString()+"\": error: \""+lrc.toString()+"\"");
           if (llamaUtilitiesExitOnFailure == true)
           {
              llamaLicense.setStatus(1);
           }
        }
    }


    /**
     * Same as the three-argument form, with status 1 set on failure.
     */
    public static void setPolicyEventNotify(LlamaCslLicense llamaLicense, LlamaCslPolicyEventNotify policyEventNotify) throws LlamaException
    {
        setPolicyEventNotify(llamaLicense, policyEventNotify, true);
    }


    /**
     * Request the stored activation count for the license and set its total count and status
     * from the result.
     * @param llamaLicense Application Llama license object.
     */
    public static void setTotalCount(LlamaCslLicense llamaLicense) throws LlamaException
    {
        LicenseRC lrc;
        long count;
        LicenseHandle licenseHandle;

        String traceString = getString() + ": setTotalCount: ";

        String featureString = llamaLicense.getFeatureString();

        // The stored count decides the request. 0 means no request and status 2, -1 asks for the
        // platform count with negotiation, and any other value is requested as-is.
        int activationCount = LlamaUtilities.getActivationCount(featureString);

        if (activationCount == 0) {

           llamaTrace.debug(traceString + "User does not want license activation");
           llamaLicense.setStatus(2);
        }
        else {

           // The handle must be obtained prior to the request for count.
           licenseHandle = llamaLicense.getLicenseHandle();

           // The handle comes from getLicenseHandle(), so it must be set before this call. A null
           // handle throws NullPointerException at licenseRequest.
           if (activationCount == -1) {
              // Negotiation lets CSL grant fewer than requested. For example, a request for 100
              // may come back with a grant of 60.
              count = new Long(llamaLicense.getPlatformCount());
              llamaTrace.debug(traceString + "Trying to request w/ negotiation count " + count +
                               " for licensed feature \"" + featureString + "\"");
              lrc = licenseHandle.licenseRequest(count, LicenseClientFlags.LICENSE_REQUEST_NEGOTIATE_COUNT.OR(LicenseClientFlags.LICENSE_DO_NOT_LOG_ERROR));
           }
           // Request the stored count as-is.
           else {
             count = new Long(activationCount);
             llamaTrace.debug(traceString + "Trying to request w/o negotiation count " + count +
                              " for licensed feature \"" + featureString + "\"");
             // Without the negotiate flag, exactly the stored count is requested.
             lrc = licenseHandle.licenseRequest(count, LicenseClientFlags.LICENSE_DO_NOT_LOG_ERROR);
           }

           if (!lrc.equals(LicenseRC.LICENSE_OK)) {
              llamaTrace.error(traceString + "License request for feature \"" + featureString +
                               "\" fails: error: \"" + lrc.toString() + "\"");

             // A EULA refusal gets status 3 so it can be told apart from other failures, which get
             // status 1. Total count is left unchanged on either failure.
             if( lrc.equals(LicenseRC.LICENSE_EULA_NOT_ACCEPTED)) {

                 llamaLicense.setStatus(3);
             }
             else
                 llamaLicense.setStatus(1);
           }

           // The number of counts granted may be different than requested
           else {
              llamaTrace.debug(traceString + "License request for count " + count +
                               " for licensed feature \"" + featureString + "\": OK");

              // The granted count, not the requested one, becomes the total count. For example, a
              // grant of 60 sets total count 60. The long is narrowed by intValue(), so the grant
              // must fit in an int.
              llamaLicense.setTotalCount(new Long(licenseHandle.getCountsGranted()).intValue());
              llamaLicense.setStatus(0);
           }
        } // User wants licensing.

    } // setTotalCount


    /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public static String getString()
    {
        return "LlamaCslUtilities";
    }

}

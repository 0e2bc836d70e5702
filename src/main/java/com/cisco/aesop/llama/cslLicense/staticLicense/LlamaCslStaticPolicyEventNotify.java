package com.cisco.aesop.llama.cslLicense.staticLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.cslLicense.LlamaCslLicense;
import com.cisco.aesop.llama.cslLicense.LlamaCslPolicyEventNotify;
import com.cisco.aesop.llama.cslLicense.LlamaCslUtilities;
import com.cisco.csl.license.LicensePolicyNotifyInfo;

/**
 * LlamaCslStaticLicense contains logic to manage the
 * license, request events, and be able to restore the
 * license when necessary.  This policy event callback
 * is used to notify on license policy events or
 * license activity changes
 */
public class LlamaCslStaticPolicyEventNotify extends LlamaCslPolicyEventNotify
{
    //
    // the license this callback serves
    //
    LlamaCslLicense license;

    //
    // handle for trace capture
    //
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

    /**
     * Constructor for LlamaCslStaticPolicyEventNotify
     *
     * @param license handle to the real license
     */
    LlamaCslStaticPolicyEventNotify(LlamaCslLicense license)
    {
        //
        // do all other constuctors
        //
        super(license);

        //
        // now save the real handle
        //
        this.license = license;
    }

    /**
     * Policy event notification callback for license and counts.
     * Receive notifications on license events and decide
     * upon action.
     *
     * @param policyInfo - objects that contains info about count and actions taken
     *
     * @return String - the message returned by the base class
     */
    @Override
    public String onPolicyEventNotification(LicensePolicyNotifyInfo policyInfo)
    {
        //
        // create trace prefix
        //
        String prefix = new String(this.getString() + String.valueOf(": ") + "onPolicyEventNotification(): ");

        //
        // get feature name
        //
        String feature = license.getFeatureString();

        //
        // message to return
        //
        String message;

        //
        // get default license message
        //
        String msg = license.getDefaultPolicyMessage();

        //
        // first, execute super call
        //
        message = super.onPolicyEventNotification(policyInfo);

        //
        // debug trace
        //
        llamaTrace.debug(prefix + "Received event: " + policyInfo.toString());

        //
        // now, process the events
        //
        switch ((int)policyInfo.licensePolicyNotifyType)
        {
            // The notify type is cast to int for the switch. The listed values only log, except
            // the one that registers this callback again.
            case 0:
                llamaTrace.notice("Count " + policyInfo.count + " license for feature " + "\"" + feature + "\"" + " has been installed. " + msg + ".");
                break;
            case 1:
                llamaTrace.notice("Count " + policyInfo.count + " license for feature " + "\"" + feature + "\"" + " has been cleared. " + msg + ".");
                break;
            case 2:
                llamaTrace.notice("Priority of count " + policyInfo.count + " license for feature " + "\"" + feature + "\"" + " has been adjusted. " + msg + ".");
                break;
            case 3:
                llamaTrace.error("Policy callback synchronization has failed" + " for feature " + "\"" + feature + "\".");
                try
                {
                    // Registers this same instance again, with false as the third argument, as the
                    // handle callback does. A failure is traced and swallowed.
                    LlamaCslUtilities.setPolicyEventNotify(license, this, false);
                }   catch (LlamaException ex)
                    {
                        llamaTrace.debug("Cannot reinstall policy event handler", ex);
                    }
                break;
            // Unlisted types get no log line here, and the base-class result is still returned.
            default:
                break;
        }
        // The returned text always comes from the base class. The local default message only
        // appears in trace lines.
        return(message);
    }

    /**
     * getString will return the name of the object.
     *
     * @return String - name of the class.
     */
    @Override
    public String getString()
        {
            // Constant used at the start of every trace prefix this class builds.
            return("LlamaCslStaticPolicyEventNotify");
        }

}

package com.cisco.aesop.llama.cslLicense.staticLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.cslLicense.LlamaCslGlobalEventNotify;
import com.cisco.aesop.llama.cslLicense.LlamaCslUtilities;
import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseEventType;
import com.cisco.csl.license.LicenseNotifyInfo;

/**
 * LlamaCslStaticLicense contains logic to manage the
 * license, request events, and be able to restore the
 * license when necessary.  This global event callback
 * is used to notify on license policy events or
 * license activity changes.
 */
public class LlamaCslStaticGlobalEventNotify extends LlamaCslGlobalEventNotify
{
    //
    // handle for trace capture
    //
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

    /**
     * Constructor for LlamaCslStaticGlobalEventNotify
     *
     */
    LlamaCslStaticGlobalEventNotify()
    {
        // No license is bound here. The feature name comes from each event's info, and the policy
        // message comes from the static overload on LlamaCslStaticLicense, since no instance is at
        // hand. As in the other callbacks, the base class runs first, then the event is traced at
        // debug level. Only the listed event types produce a notice, warning or error. Any other
        // type gets just the debug trace. Every branch only logs, except the sync-failure branch,
        // which also registers this callback again.
        super();
    }

    /**
     * Global event notification callback for count changes.
     * Receive notifications on license events and decide
     * upon action.
     *
     * @param udi - udi that the license is enforced against
     * @param info - info about the count and event
     */
    @Override
    public void onGlobalEventNotification(LicensableUDI udi, LicenseNotifyInfo info)
    {
        //
        // create trace prefix
        //
        String prefix = new String(this.getString() + String.valueOf(": ") + "onGlobalEventNotification(): ");

        //
        // get feature name
        //
        String feature = info.feature;

        //
        // get default license message
        //
        String message = LlamaCslStaticLicense.getDefaultPolicyMessage(true);

        //
        // first, have super do what its supposed to
        //
        super.onGlobalEventNotification(udi, info);

        //
        // debug trace
        //
        llamaTrace.debug(prefix + "Received event: " + info.toString());

        //
        // now, per event types, do something with the handle
        //
        if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_REVOKED))
        {
            //
            // for revoked licenses, notice
            //
            llamaTrace.notice("Count " + info.count + " license for feature " + "\"" + feature + "\" has been revoked. " + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_RECOVERED))
        {
            //
            // for license store recovery, warn
            //
            llamaTrace.warn("License store has been recovered after corruption was detected." + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_RECOVERABLE))
        {
            //
            // for license recovery, warn
            //
            llamaTrace.warn("Count " + info.count + " license for feature " + "\"" + feature + "\""
                              + " has been recovered after license store corruption." + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_UNRECOVERABLE))
        {
            //
            // for license non-recovery, error
            //
            llamaTrace.error("Count " + info.count + " license for feature " + "\"" + feature + "\""
                               + " has not been recovered after license store corruption." + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_EULA_ACCEPTED) )
        {
            //
            // log license eula accepted
            //
            llamaTrace.notice("End user license agreement has been accepted for a license for feature \"" + feature + "\". " + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_EXPIRING))
        {
            //
            // for expiring license, display warning
            //
            llamaTrace.warn("A license for feature " + "\"" + feature + "\" is expiring in " + info.remainingPeriod + " seconds.");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_REQUEST_FAILED))
        {
            //
            // log failed license request
            //
            llamaTrace.notice("License request for count " + info.count + " license for feature " + "\"" + feature + "\"" + " has failed. " + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_ANNOTATE))
        {
            //
            // log license annotation applied
            //
            llamaTrace.notice("Annotation for count " + info.count + " license for feature " + "\"" + feature + "\"" + " has been applied.");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_NOT_ENFORCED))
        {
            //
            // if license not enforced, log it
            //
            llamaTrace.error("Count " + info.count + " license for feature " + "\"" + feature + "\"" + " will not be enforced because of policy.");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_LOAD_EXHAUSTED))
        {
            //
            // if new count not loaded, log it
            //
            llamaTrace.error("Newly installed count " + info.count + " license for feature " + "\"" + feature + "\"" + " will not be used because it is expired.");

        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_LOAD_EXHAUSTED))
        {
            //
            // if new permission ticket not loaded, log it
            //
            llamaTrace.error("Newly installed permission ticket " + info.count + " for feature " + "\"" + feature + "\"" + " will not be used because it has already been applied on this system.");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_EULA_ACCEPTED) )
        {
            //
            // log license eula accepted
            //
            llamaTrace.notice("End user licensing agreement for count " + info.count + " license for feature " + "\"" + feature + "\"" + " has been accepted.");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_GLOBAL_REGISTER_SYNC_FAILED))
        {
            //
            // for register sync failure, we have to reinstall the global event notification or we'll never get registered
            //
            llamaTrace.error("Global registration synchronization has failed.");

            //
            // now re-install the global event notification
            //
            try {
                // Registers this same instance as the global callback again. The license that
                // created it keeps it in globalNotify and does not create a second one on later
                // discovery.
                LlamaCslUtilities.setGlobalEventNotify(this);
            } catch (LlamaException ex){
            	// The exception is traced at debug level and swallowed, so this callback never
            	// throws LlamaException.
            	llamaTrace.debug("Cannot reinstall global event handler", ex);
            }
        }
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
            return("LlamaCslStaticGlobalEventNotify");
        }

}

package com.cisco.aesop.llama.cslLicense.staticLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.cslLicense.LlamaCslHandleEventNotify;
import com.cisco.aesop.llama.cslLicense.LlamaCslLicense;
import com.cisco.aesop.llama.cslLicense.LlamaCslUtilities;
import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseEventType;
import com.cisco.csl.license.LicenseHandle;
import com.cisco.csl.license.LicenseNotifyInfo;
import com.cisco.csl.license.LicenseRC;

/**
 * LlamaCslStaticLicense contains logic to manage the
 * license, request events, and be able to restore the
 * license when necessary.  This handle event callback
 * is used to notify on license policy events or
 * license activity changes
 */
public class LlamaCslStaticHandleEventNotify extends LlamaCslHandleEventNotify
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
     * Constructor for LlamaCslStaticHandleEventNotify
     *
     * @param license handle to the real license
     */
    LlamaCslStaticHandleEventNotify(LlamaCslLicense license)
        {
            //
            // always do supers constuctor
            //
            super(license);

            //
            // save the license handle
            //
            this.license = license;
        }

    /**
     * Handle event notification callback for count changes.
     * Receive notifications on license events and decide
     * upon action.
     *
     * @param udi - udi that the license is enforced against
     * @param handle - handle that is related to the event
     * @param info - info about the count and event
     */
    @Override
    public void onHandleEventNotification(LicensableUDI udi, LicenseHandle handle, LicenseNotifyInfo info)
        {
            //
            // create trace prefix
            //
            String prefix = new String(this.getString() + String.valueOf(": ") + "onHandleEventNotification(): ");

            //
            // get feature name
            //
            String feature = license.getFeatureString();

            //
            // get default license message
            //
            String message = license.getDefaultPolicyMessage();

            //
            // do super
            //
            super.onHandleEventNotification(udi, handle, info);

            //
            // debug trace
            //
            llamaTrace.debug(prefix + "Received event: " + info.toString());

            //
            // now, per event types, do something with the handle
            //
            if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_POLICY_CLEARING))
            {
                //
                // debug tracing
                //
                llamaTrace.debug(prefix + "Received policy clearing event: " + "callback handle: " + handle + " saved handle: "
                                    + license.getLicenseHandle());

                //
                // if the event is for our saved handle then release the count
                //
                if ( (handle != null) && (handle == license.getLicenseHandle()) )
                {
                    //
                    // release/return to the pool
                    //
                    LicenseRC rc = handle.licenseRelease(license.getTotalCount());
                    // The release above runs only when the event's handle is the very object saved
                    // by discoverLicense. The check uses reference identity, not equals. The whole
                    // total count is returned in one call. A failed release is only traced, and
                    // the saved handle and total stay as they were.
                    if ( !rc.equals(LicenseRC.LICENSE_OK))
                    {
                        llamaTrace.debug(prefix + "License release failed: " + rc);
                    }
                }
            }
            else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_EXPIRED))
            {
                //
                // for expired license, log an error
                //
                llamaTrace.error("A license for feature " + "\"" + feature + "\" has expired " + info.periodSinceExpired + " seconds ago. " + message + ".");
            }
            else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_REQUEST_HANDLE_SYNC_FAILED))
            {
                //
                // for handle sync failure, we have to reinstall the handle notification or we'll never get registered
                //
                llamaTrace.error("Handle registration synchronization has failed for " + "\"" + feature + "\".");

                //
                // now re-install the handle event notification
                //
                try {
                    // Unlike the two-argument call in discoverLicense, any result here is not
                    // kept. The handle saved on the license is not replaced.
                    LlamaCslUtilities.setHandleEventNotify(license, this, false);
                } catch (LlamaException ex){
                	// Traced at debug level and swallowed, so the callback returns normally.
                	llamaTrace.debug("Cannot reinstall handle event handler", ex);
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
            return("LlamaCslStaticHandleEventNotify");
        }

}

package com.cisco.aesop.llama.cslLicense.staticLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.cslLicense.LlamaCslFeatureEventNotify;
import com.cisco.aesop.llama.cslLicense.LlamaCslLicense;
import com.cisco.aesop.llama.cslLicense.LlamaCslUtilities;
import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseClientFlags;
import com.cisco.csl.license.LicenseEventType;
import com.cisco.csl.license.LicenseHandle;
import com.cisco.csl.license.LicenseNotifyInfo;
import com.cisco.csl.license.LicenseRC;

/**
 * LlamaCslStaticLicense contains logic to manage the
 * license, request events, and be able to restore the
 * license when necessary.  This feature event callback
 * is used to notify on license policy events or
 * license activity changes
 */
public class LlamaCslStaticFeatureEventNotify extends LlamaCslFeatureEventNotify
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
     * Constructor for LlamaCslStaticFeatureEventNotify
     *
     * @param license handle to the real license
     */
    LlamaCslStaticFeatureEventNotify(LlamaCslLicense license)
    {
        // The same license object goes to the base class and is also kept here. This callback
        // reads the feature name, policy message, saved handle and total count from it.
        super(license);

        //
        // save it
        //
        this.license = license;
    }

    /**
     * Feature event notification callback for count changes.
     * Receive notifications on license events and decide
     * upon action.
     *
     * @param udi - udi that the license is enforced against
     * @param info - info about the count and event
     */
    @Override
    public void onFeatureEventNotification(LicensableUDI udi, LicenseNotifyInfo info)
    {
        //
        // create trace prefix
        //
        String prefix = new String(this.getString() + String.valueOf(": ") + "onFeatureEventNotification(): ");

        //
        // get feature name
        //
        String feature = license.getFeatureString();

        //
        // get default license message
        //
        String message = license.getDefaultPolicyMessage();

        //
        // first, have super do what its supposed to
        //
        super.onFeatureEventNotification(udi, info);

        //
        // debug trace
        //
        llamaTrace.debug(prefix + "Received event: " + info.toString());

        //
        // now, per event types, do something with the handle
        //
        if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_COUNT_CHANGED))
        {
            //
            // for count changes, simply notice
            //
            llamaTrace.notice("License count for feature \"" + feature + "\" has changed to " + info.newCount + ". " + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_COUNT_VIOLATION))
        {
            //
            // for count violation, log an error
            //
            llamaTrace.error("A count change violation has occurred for feature \"" + feature + "\". " + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_INSTALLED))
        {
            //
            // for installed license, notice
            //
            llamaTrace.notice("A license has been installed for feature \"" + feature + "\". " + message + ".");
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_CLIENT_REMOVED))
        {
            //
            // for removed license, notice
            //
            llamaTrace.notice("A license has been removed for feature \"" + feature + "\". " + message + ".");

            //
            // get saved handle
            //
            LicenseHandle handle = license.getLicenseHandle();
            // A count is requested again only when discoverLicense saved a handle and the total
            // count is positive. With no handle or a zero total, the removal is only logged.
            if (handle != null && license.getTotalCount() > 0)
            {
                //
                // set license request count
                //
                Long count = new Long(license.getTotalCount());

                //
                // negotiate the count and don't log errors
                //
                LicenseClientFlags flags = LicenseClientFlags.LICENSE_REQUEST_NEGOTIATE_COUNT.OR(LicenseClientFlags.LICENSE_DO_NOT_LOG_ERROR);

                //
                // debug trace
                //
                llamaTrace.debug(prefix + "Trying to request w/ negotiation count " + count + " for licensed feature \"" + feature + "\"");

                //
                // try to request the license on this handle
                //
                LicenseRC rc = handle.licenseRequest(count, flags);
                // Negotiate-count may be granted with fewer than requested. A result other than OK
                // is traced at debug level only, in line with the do-not-log-error flag. Nothing
                // retries it.
                if ( !rc.equals(LicenseRC.LICENSE_OK))
                {
                    llamaTrace.debug(prefix + "License request failed: " + rc);
                }
            }
        }
        else if ( info.licenseEventType.equals(LicenseEventType.LICENSE_FEATURE_REGISTER_SYNC_FAILED))
        {
            //
            // for register sync failure, we have to reinstall the event notification or we'll never get registered
            //
            llamaTrace.error("Feature registration synchronization has failed for feature " + "\"" + feature + "\".");

            //
            // now re-install the feature event notification
            //
            try {
                // Registers this same instance again. A LlamaException is traced and swallowed, so
                // the callback returns normally either way.
                LlamaCslUtilities.setFeatureEventNotify(license, this);
            } catch (LlamaException ex){
            	llamaTrace.debug("Cannot reinstall feature event handler", ex);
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
            return("LlamaCslStaticFeatureEventNotify");
        }

}

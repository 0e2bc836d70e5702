package com.cisco.aesop.llama.cslLicense.staticLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.cslLicense.LlamaCslLicense;
import com.cisco.aesop.llama.cslLicense.LlamaCslUtilities;
import com.cisco.csl.license.LicenseHandle;

/**
 * LlamaCslStaticLicense contains logic to manage the
 * license, request events, and be able to restore the
 * license when necessary.
 */

public class LlamaCslStaticLicense extends LlamaCslLicense
{
    //
    // needed to show trace output
    //
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

    //
    // declare objects for all the event notification
    //
    LlamaCslStaticGlobalEventNotify globalNotify;
    /**
     * Each callback is built once per license in the constructor. Every call to discoverLicense
     * registers these same instances again.
     */
    LlamaCslStaticFeatureEventNotify featureNotify;
    LlamaCslStaticHandleEventNotify handleNotify;
    LlamaCslStaticPolicyEventNotify policyNotify;

    //
    // define default policy message
    //
    private static final String DEFAULT_POLCY_MSG = "Application will evaluate this change upon next reload";

    /**
     * Constructor for LlamaCslStaticLicense.
     * A call will register all the notification callbacks and
     * establish links back to this object.
     *
     *
     * @param feature name of feature
     * @param version version number
     */
    public LlamaCslStaticLicense(String feature, int version)
        {
            //
            // do the base class construction
            //
            super(feature, version);

            //
            // global notify is created on first discovery
            //
            globalNotify = null;

            //
            // init these objects
            //
            featureNotify = new LlamaCslStaticFeatureEventNotify(this);
            // All three callbacks must exist before discoverLicense below, which registers them.
            handleNotify = new LlamaCslStaticHandleEventNotify(this);
            policyNotify = new LlamaCslStaticPolicyEventNotify(this);

            //
            // install the callbacks and check the counts
            //
            String prefix = "LlamaCslStaticLicense Constructor";
            try
            {
                // Construction finishes even if discovery throws. The license then keeps whatever
                // state was set before the failure.
                discoverLicense(this);

            }   catch (LlamaException exp)
                {
                    // Only exceptions from the base-class discovery reach here. Failures in the
                    // later steps are already logged inside discoverLicense.
                    llamaTrace.debug(prefix, exp);
                }
        }

    /**
     * getDefaultPolicyMessage will return the default
     * message for when nothing else has been specified
     *
     * @return String - name of the default message.
     */
    @Override
    public String getDefaultPolicyMessage()
        {
            // Same text as the static overload. Callbacks holding a LlamaCslLicense use this
            // instance form.
            return(DEFAULT_POLCY_MSG);
        }

    /**
     * getDefaultPolicyMessage will return the default
     * message for when nothing else has been specified
     *
     * This version of static message is included since it needs to be static
     * and accessed before the license is actually created
     *
     * @param enforceable, whether it is enforced by the license
     *
     * @return String - name of the default message.
     */
    public static String getDefaultPolicyMessage(boolean enforceable)
        {
            // The enforceable flag does not change the result.
            return(DEFAULT_POLCY_MSG);
        }

    /**
     * This method will start the application license.
     * Do all necessary license stuff to make
     * sure the correct number of enforced licenses
     * exist and that license, request and event
     * callbacks work.
     *
     * @param license object
     *
     * @throws LlamaException
     */
    public void discoverLicense(LlamaCslLicense license) throws LlamaException
        {
            String prefix = this.getString() + ": discoverLicense: ";

            //
            // save some handles
            //
            String feature = license.getFeatureString();
            String versionStr = license.getVersion();

            LicenseHandle handle = null;

            //
            // let the base class discover first
            //
            super.discoverLicense(license);

            // The first failing step skips the rest. For example, if feature registration throws,
            // no handle is saved and the total count is not set. The error is logged, not
            // rethrown.
            try
                {
                    // The global callback is created only on the first discovery for this license.
                    // It is assigned before registration, so if registration throws it is not
                    // retried later.
                    if (globalNotify == null)
                    {
                        //
                        // create global event notification
                        //
                        llamaTrace.debug(prefix + "Trying to set global event notify");
                        globalNotify = new LlamaCslStaticGlobalEventNotify();
                        LlamaCslUtilities.setGlobalEventNotify(globalNotify);
                    }

                    //
                    // install feature event notify
                    //
                    llamaTrace.debug(prefix + "Trying to set feature event notify for feature " + feature + " version \""
                                        + versionStr + "\"");
                    LlamaCslUtilities.setFeatureEventNotify(license, featureNotify);

                    //
                    // now install handle event notify
                    //
                    llamaTrace.debug(prefix + "Trying to set handle event notify for feature " + feature + " version \""
                                        + versionStr + "\"");
                    // The handle returned here is saved on the license. The feature callback uses
                    // it to request again, and the handle callback compares against it before
                    // releasing.
                    handle = LlamaCslUtilities.setHandleEventNotify(license, handleNotify);
                    super.setLicenseHandle(handle);

                    //
                    // now set the total count
                    //
                    llamaTrace.debug(prefix + "Trying to set total count for feature " + feature + " version \""
                                        + versionStr + "\"");
                    // checkCounts at the end works on the total set here.
                    LlamaCslUtilities.setTotalCount(license);

                    //
                    // install the policy event notification
                    //
                    llamaTrace.debug(prefix + "Trying to set policy event notify for feature " + feature + " version \""
                                        + versionStr + "\"");
                    LlamaCslUtilities.setPolicyEventNotify(license, policyNotify);

                    //
                    // do sanity checks on the counts
                    //
                    llamaTrace.debug(prefix + "Trying to do sanity checks for feature " + feature + " version \""
                                        + versionStr + "\"");
                    // Runs only after every registration above has succeeded.
                    super.checkCounts(this);
                }

            //
            // catch and log exceptions
            //
            catch (LlamaException e1)
                {
                    llamaTrace.error(prefix + "Exception encountered: ", e1);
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
            return("LlamaCslStaticLicense");
        }

}

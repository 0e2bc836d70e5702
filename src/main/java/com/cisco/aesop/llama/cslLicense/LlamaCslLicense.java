package com.cisco.aesop.llama.cslLicense;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaLicense;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.LlamaUtilities;
import com.cisco.csl.license.LicensableUDI;
import com.cisco.csl.license.LicenseAdmin;
import com.cisco.csl.license.LicenseClientFlags;
import com.cisco.csl.license.LicenseHandle;
import com.cisco.csl.license.LicenseInit;
import com.cisco.csl.license.LicenseRC;

/**
 * A <code>LlamaLicense</code> that assumes the application interacts with the Cisco licensing system
 * using the CSL license client library.
 * <p>
 * Overrides the activateCount() call.
 */
public abstract class LlamaCslLicense extends LlamaLicense
{
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);
    /**
     * Starts false for every instance and is not set in this class, so each new license calls
     * licenseLibraryInit() in its constructor.
     */
    private boolean cslInitialized = false;
    /**
     * Create a new CSL license.
     */
    public LlamaCslLicense(String llamaFeatureString, int llamaFeatureVersion)
    {
        super(llamaFeatureString, llamaFeatureVersion);
        if (cslInitialized == false)
        {
           LicenseInit.licenseLibraryInit();
        }
    }

    /**
     * Null until setLicenseHandle() stores one. While it is null, activateCount() fails with code
     * 1.
     */
    LicenseHandle licenseHandle = null;
    public LicenseHandle getLicenseHandle()
    {
       return licenseHandle;
    }

    public void setLicenseHandle(LicenseHandle lHandle)
    {
       licenseHandle = lHandle;
    }

    /**
     * Default policy message of the application.
     * Every application must define its own default message.
     * @return Application specified default message.
     */
    public abstract String getDefaultPolicyMessage();


    /**
     * Discover legacy licenses.  Does nothing here.
     */
    public void discoverLicense(LlamaLicense llamaLegacyLicense) throws LlamaException
    {
    }


    /**
     * Applications use activateCount() to request run-time changes in license activation count.
     * <p>
     * This method throws a <code>LlamaException</code> when the count exceeds the platform count,
     * is not a multiple of the feature's multiple, the license status does not allow activation,
     * there is no license handle, the EULA is not accepted, or the CSL activation fails.
     *
     * @param count       Number of licensed features requested; 0 activates nothing.
     * @param eulaAccepted  EULA has been accepted.
     * @throws LlamaException Invalid argument, licensing not initialized, activation failure, etc.
     */
    public void activateCount(int count, boolean eulaAccepted) throws LlamaException
    {
        LlamaException llamaException;
	LicenseRC lrc;

        String traceString = new String(getString() + ": activateCount(): ");
        llamaTrace.debug(traceString + "count: " + count + " accepted: " + eulaAccepted);

        // One cannot request beyond the platform count:
        int platformCount = super.getPlatformCount();
        // This check runs first, so an over-limit count fails with code 14 before the multiple and
        // status checks. For example, with platform count 100 a count of 120 is rejected.
        if (count > platformCount)
        {
            llamaException =
                  new LlamaException(14,
                                   LlamaException.getText(14) + platformCount);

            llamaTrace.debug(llamaException.getMessage(), llamaException);
            throw llamaException;
        }

        // Requests must be in multiples of the feature's multiple:
        int multiple = super.getMultiple();
        // With multiple 10, a count of 25 fails with code 15 and 30 passes. Neither argument check
        // stores the requested count.
        if ((count % multiple) != 0)
        {
            llamaException =
                  new LlamaException(15,
                                   LlamaException.getText(15) + multiple);

            llamaTrace.debug(llamaException.getMessage(), llamaException);
            throw llamaException;
        }

        // Suppress activateCount() attempts while status is 0 or 4:
        int status = super.getStatus();
        // Only this branch and the null-handle branch store the requested count even though they
        // throw.
        if ((status == 0) ||
            (status == 4))
        {
            llamaException =
            new LlamaException(19,
                               LlamaException.getText(19));

            llamaTrace.debug(llamaException.getMessage(), llamaException);

            // The requested count is recorded even though activation fails.
            LlamaUtilities.setActivationCount(super.getFeatureString(), count);
            throw llamaException;
        }

        if(licenseHandle == null) {

          llamaException =
            new LlamaException(1,
                               LlamaException.getText(1));
          llamaTrace.debug(llamaException.getMessage(), llamaException);

          // The requested count is recorded even though activation fails.
          LlamaUtilities.setActivationCount(super.getFeatureString(), count);
          throw llamaException;

        } else {
          // A count of 0 skips the CSL call and leaves the status unchanged. It is still stored as
          // the activation count below.
          if(count != 0) {
            // The count is not passed to licenseActivateFeature; only the feature and the flags
            // are. EULA acceptance is added only when the caller says so, and
            // LICENSE_EULA_NOT_ACCEPTED maps to code 18.
            LicenseClientFlags cFlags = LicenseClientFlags.LICENSE_FLAG_NONE;
            if(eulaAccepted)
                cFlags = cFlags.OR(LicenseClientFlags.LICENSE_EULA_ACCEPTED);

	    // Client uses licenseActivateFeature to ACTIVATE a license.
            lrc = LicenseAdmin.licenseActivateFeature(LicensableUDI.DEFAULT_UDI, super.getFeatureString(), cFlags);

            llamaTrace.debug("License request for feature \"" + super.getFeatureString() + "\" count "
                             + count + " returns: \"" + lrc.toString() + "\"");

            // Critical failures:
            if(lrc.equals(LicenseRC.LICENSE_EULA_NOT_ACCEPTED)) {
                llamaTrace.error("License request for feature \"" + super.getFeatureString() + "\" fails: error: \""
                                 + lrc.toString() + "\"");
                llamaException =
                  new LlamaException(18,
                                     LlamaException.getText(18));

                llamaTrace.debug(llamaException.getMessage(), llamaException);
                throw llamaException;
            }
            else if(!lrc.equals(LicenseRC.LICENSE_OK)) {
                llamaTrace.error("License request for feature \"" + super.getFeatureString() + "\" fails: error: \""
                                 + lrc.toString() + "\"");
                llamaException =
                  new LlamaException(16,
                                     LlamaException.getText(16) + ": " + lrc.toString());
                llamaTrace.debug(llamaException.getMessage(), llamaException);
                throw llamaException;
            }
			else {
				// After a successful activation the status is 4, which the status check above
				// rejects. A second non-zero call on the same license therefore fails with code
				// 19.
				setStatus(4);
			}
          }
          // Reached only with a non-null handle and, for a non-zero count, a successful
          // activation. LlamaCslUtilities.setTotalCount() reads this stored count.
          LlamaUtilities.setActivationCount(super.getFeatureString(), count);
        } /* handle */

    } /* activateCount */


    /**
     * Return type of implementation class.
     * @return Name of implementation class.
     */
    public String getString()
    {
        return "LlamaCslLicense";
    }

}

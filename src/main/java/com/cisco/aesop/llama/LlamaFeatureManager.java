package com.cisco.aesop.llama;

// LlamaFeatureManager defines various fearures and stores them
public class LlamaFeatureManager {
    // what facility are we using
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LFEA);

    // integer constants to define each of the features
    static final int UNKNOWN_FEATURE = -1;

    static final int PORT_FEATURE = 0;

    static final int IVR_PORT_FEATURE = 1;

    static final int VM_PORT_FEATURE = 2;

    static final int VM_MBX_FEATURE = 3;

    static final int TCV_USER_FEATURE = 4;

    static final int NUM_FEATURES = 5;

    // define the multiple of each port
    static final int PORT_MULTIPLE = 2;

    static final int IVR_PORT_MULTIPLE = 2;

    static final int VM_PORT_MULTIPLE = 2;

    static final int VM_MBX_MULTIPLE = 5;

    static final int TCV_USER_MULTIPLE = 1;

    // define the feature strings
    public static final String portFeatureString = "VMIVR-PORT";

    public static final String ivrPortFeatureString = "VMIVR-IVR-SESS";

    public static final String vmPortFeatureString = "VMIVR-VM-SESS";

    public static final String vmMbxFeatureString = "VMIVR-VM-MBX";

    public static final String tcvUserFeatureString = "TCV-USER";

    // declare the various features
    private static final LlamaFeature feature[] = new LlamaFeature[NUM_FEATURES];

    // Information string, set before throwing an exception
    private String infoString = new String("");

    // initialization of each of the features
    LlamaFeatureManager() {
        // Each feature is built in its own try, so one failure does not stop the rest. A failed
        // slot stays null, and getFeature later reports NO_FEATURE_ERROR for it.
        String logPrefix = new String(getString() + ": ");

        // Port feature setup
        try {
            feature[PORT_FEATURE] = new LlamaFeature(portFeatureString, PORT_FEATURE, PORT_MULTIPLE);
        } catch (LlamaException e) {
            llamaTrace.debug(logPrefix + "Unable to set up port feature", e);
        }

        // IVR Port setup
        try {
            feature[IVR_PORT_FEATURE] = new LlamaFeature(ivrPortFeatureString, IVR_PORT_FEATURE, IVR_PORT_MULTIPLE);
        } catch (LlamaException e) {
            llamaTrace.debug(logPrefix + "Unable to set up ivr port feature", e);
        }

        // VM Port setup
        try {
            feature[VM_PORT_FEATURE] = new LlamaFeature(vmPortFeatureString, VM_PORT_FEATURE, VM_PORT_MULTIPLE);
        } catch (LlamaException e) {
            llamaTrace.debug(logPrefix + "Unable to set up vm port feature", e);
        }

        // VM Mailbox Setup
        try {
            feature[VM_MBX_FEATURE] = new LlamaFeature(vmMbxFeatureString, VM_MBX_FEATURE, VM_MBX_MULTIPLE);
        } catch (LlamaException e) {
            llamaTrace.debug(logPrefix + "Unable to set up vm mbx feature", e);
        }
        // TCV_USER setup
        try {
            feature[TCV_USER_FEATURE] = new LlamaFeature(tcvUserFeatureString, TCV_USER_FEATURE, TCV_USER_MULTIPLE);
        } catch (LlamaException e) {
            llamaTrace.debug(logPrefix + "Unable to set up tcv user feature",e);
        }

    }

    //singleton pattern
    private static LlamaFeatureManager _instance = null;

    /**
     * setInstance will be called to reference the singleton
     */
    static void setInstance() {
        // Only the first call builds the manager and fills the static feature table. Later calls
        // keep the existing instance.
        if (_instance == null) {
            _instance = new LlamaFeatureManager();
        }
    }

    /**
     * @return The singleton instance of the LlamaFeatureManager class
     */
    public static LlamaFeatureManager getInstance() {
        // Returns null until setInstance has run.
        return _instance;
    }

    // Static method to return the appropriate feature given the string
    // the feature must exist

    /**
     * getFeature returns the static instance of the given feature
     * 
     * @param featureName
     *            The feature being queried
     * @return A static instance of the given feature
     * @throws LlamaException
     */
    public static LlamaFeature getFeature(String featureName) throws LlamaException {
        // featureName must be non-null, since equals is called on it. The table is static, but its
        // slots are filled only by the constructor, so before that every name throws
        // NO_FEATURE_ERROR.
        String logPrefix = new String("LlamaFeatureManager: getFeature(): ");
        LlamaFeature feature = null;

        if (featureName.equals(ivrPortFeatureString)) {
            feature = LlamaFeatureManager.feature[IVR_PORT_FEATURE];
        }
        if (featureName.equals(vmPortFeatureString)) {
            feature = LlamaFeatureManager.feature[VM_PORT_FEATURE];
        }
        if (featureName.equals(portFeatureString)) {
            feature = LlamaFeatureManager.feature[PORT_FEATURE];
        }
        if (featureName.equals(vmMbxFeatureString)) {
            feature = LlamaFeatureManager.feature[VM_MBX_FEATURE];
        }
        if (featureName.equals(tcvUserFeatureString)) {
            feature = LlamaFeatureManager.feature[TCV_USER_FEATURE];
        }

        // Reached for an unknown name and for a known feature whose setup failed.
        if (feature == null) {
            LlamaException ld = new LlamaException(LlamaException.NO_FEATURE_ERROR, LlamaException.Text[LlamaException.NO_FEATURE_ERROR]);
            llamaTrace.debug(logPrefix, ld);
            throw ld;
        }

        return feature;
    }

    /**
     * Install a new total count for the given feature
     * 
     * @param featureName
     *            The feature being count
     * @param totalCount
     *            The total count being installed
     * @throws LlamaException
     */
    public void installFeature(String featureName, int totalCount) throws LlamaException {
        String logPrefix = new String(getString() + ": installFeature(): ");
        int cfd;
        LlamaFeature feature;
        LlamaLicense license;

        // Lookup and license fetch run before any change, so an unknown feature or a missing
        // license throws with no count installed.
        feature = getFeature(featureName);

        cfd = feature.getFeatureNumber();
        license = feature.getLicense();

        // Install the license, based on the feature type

        switch (cfd) {
        case IVR_PORT_FEATURE:
            // Checking voicemail configured capacity for IVR
            llamaTrace.debug(logPrefix + "Checking VM capacity for ivr port feature: " + totalCount);

            // A zero IVR count skips the capacity check
            if (totalCount == 0) {
                llamaTrace.debug(logPrefix + "IVR port count is zero, " + "skipping VM capacity check");
            } else {
                // May throw VM_MBX_CAPACITY_ERROR, in which case the new count is not installed.
                checkVmMbxCapacity();
            }

            // Install the new count
            llamaTrace.debug(logPrefix + "Installing new count for ivr port feature: " + totalCount);
            license.totalCount = totalCount;

            break;

        case VM_MBX_FEATURE:
            license.totalCount = totalCount; // Allow Installation
            llamaTrace.debug(logPrefix + "Installing new count for vm mbx feature: " + totalCount);

            break;
        case TCV_USER_FEATURE:
            // Install the tcv user count
            license.totalCount = totalCount;
            llamaTrace.debug(logPrefix + "Installing new count for tcv user feature: " + totalCount);

            break;
        default:
            // Do nothing

            break;
        }

    }

    /*
     * Global variable that specifies whether IVR is enabled or not. Initialized to false. It is
     * recalculated by setIvrEnablement() and reported by getIvrEnablement().
     */
    private static boolean ivrEnablement = false;

    /**
     * <p>
     * setIvrEnablement Setter method for ivrEnablement variable.
     * </p>
     * 
     * @param ivrEnablement
     *            The bool value of this variable
     */
    private void setIvrEnablement(boolean ivrEnablement) {
        String logPrefix = new String(getString() + ": setIvrEnablement(): ");

        llamaTrace.debug(logPrefix + "Setting IVR enablement to " + ivrEnablement);
        // Static, so the value is shared across instances and read by the static getter.
        LlamaFeatureManager.ivrEnablement = ivrEnablement;
    }

    /**
     * <p>
     * getIvrEnablement Getter method for ivrEnablement, specifies whether IVR is enabled or not. If
     * this value has never been set, it will remain false by default.
     * </p>
     * 
     * @return True if IVR is enabled, false otherwise
     */
    public static boolean getIvrEnablement() {
        llamaTrace.debug("LlamaFeatureManager: getIvrEnablement(): Getting IVR enablement variable, value is " + ivrEnablement);
        return ivrEnablement;
    }

    /**
     * <p>
     * setIvrEnablement Check whether IVR should be enabled or not. On systems other than limited
     * storage, IVR is always enabled. On limited storage systems, the installed languages, HRDB
     * history, IVR license and voicemail space are checked, and the voicemail capacity is reduced
     * where needed.
     * </p>
     */
    void setIvrEnablement() throws LlamaException {
        String logPrefix = new String(getString() + ": setIvrEnablement(): ");

        // On limited storage, IVR is disabled before any check. Every early return below (a failed
        // voicemail space read, used space over the limit) therefore leaves IVR disabled unless a
        // step in between enabled it.
        llamaTrace.debug(logPrefix);

        // For all systems other than limited storage, IVR is always enabled
        if (!LlamaUtilities.getLimitedStorageSystem()) {
            llamaTrace.debug(logPrefix + "Not a limited storage system: setting IVR enablement to true");
            setIvrEnablement(true);
            return;
        }

        // Begin the checks for limited storage systems by disabling IVR
        setIvrEnablement(false);

        // Get the ivr feature license
        LlamaLicense ivrLicense = null;
        try {
            ivrLicense = getFeature(ivrPortFeatureString).getLicense();

        } catch (LlamaException e) {
            llamaTrace.debug(logPrefix + "Unable to get ivr feature license", e);
        }

        // An IVR license is present when both port counts are set and the IVR count fits the port count
        int totalPorts = Llama.getMaxPortCount();
        int totalIvrPorts = Llama.getMaxIvrPortCount();
        // Example: 8 ports with 4 IVR ports counts as a license. 4 ports with 8 IVR ports does
        // not, nor does either count being 0.
        boolean ivrLicensePresent = (totalPorts > 0 && totalIvrPorts > 0 && totalIvrPorts <= totalPorts);

        // Gets the maximum number of minutes space for voicemail recordings
        int maxMessageSpace = LlamaUtilities.getLssMaxMessageSpace();

        // Voicemail space values are only read when this is not the first boot
        int currMessageSpace = 0;
        int configMessageSpace = -1;
        // On first boot both reads are skipped, so currMessageSpace stays 0 and configMessageSpace
        // stays -1. The used-space test below then cannot fail, and the configured-capacity
        // warning is skipped.
        if (!LlamaUtilities.isFirstBoot()) {

            try {
                configMessageSpace = LlamaUtilities.getConfiguredMaxMessageSpace();
            } catch (Exception e) {
                llamaTrace.error(logPrefix + "Unable to get voicemail configured " + "max message space: ", e);
                // Returns with IVR still disabled and voicemail capacity untouched.
                return;
            }

            try {
                currMessageSpace = LlamaUtilities.getTotalMailboxSize();
            } catch (Exception e) {
                llamaTrace.error(logPrefix + "Unable to get voicemail " + "max message space: ", e);
                return;
            }
        }

        llamaTrace.debug(logPrefix + "Configured VM space: " + configMessageSpace);
        llamaTrace.debug(logPrefix + "Current VM space in use: " + currMessageSpace);

        // Gets the number of languages installed
        int languagesInstalled = LlamaUtilities.getNumLangsInstalled();

        // Gets the maximum number of offered languages
        int maxLanguages = LlamaUtilities.getMaxLanguages();

        // 1. If languages are in excess, then IVR feature enablement is NOT allowed
        if (languagesInstalled > maxLanguages) {
            llamaTrace.info(logPrefix + "Limited storage system has excessive number " + "of languages installed: " + languagesInstalled
                    + ", so IVR enablement is not allowed");
            // Status 6 is set only in this excess-language branch. IVR stays disabled, but the
            // checks continue, so capacity is still reduced below.
            ivrLicense.setStatus(6);

        } else {

            // In this case enablement is allowed
            setIvrEnablement(true);
        }

        // Checks whether HRDB has ever been enabled
        int hrdbWasEnabled = LlamaUtilities.getHrdbEverEnabled();

        // If no languages are in excess AND HRDB was NOT previously enabled AND there is
        // no IVR license, then IVR feature enablement is allowed.
        if (languagesInstalled <= maxLanguages && hrdbWasEnabled != 1 && !ivrLicensePresent) {
            // Only a system with no excess languages, no HRDB history and no IVR license keeps its
            // voicemail capacity. Every other path that passes the used-space test is reduced to
            // maxMessageSpace. Any HRDB value other than 1 counts as never enabled here.
            llamaTrace.debug(logPrefix + "Limited storage system has no excess languages " + "and no previous HRDB usage and no IVR license: "
                    + "IVR feature enablement is allowed");
            setIvrEnablement(true);
            return;
        }

        // If currently used voicemail space is greater than allowed space, IVR is not allowed
        if (currMessageSpace > maxMessageSpace) {

            llamaTrace.warn(logPrefix + "Limited storage system has excessive voicemail storage usage: " + currMessageSpace
                    + " minutes, so IVR enablement is not allowed");
            // Returns before the capacity reduction. The enablement set above is kept, so IVR
            // stays enabled when languages are within the limit.
            ivrLicense.setStatus(7);
            return;
        }

        // Otherwise log the reason why the voicemail capacity is reduced

        // Was the limit on languages exceeded?
        if (languagesInstalled > maxLanguages) {
            // The branches below only choose the log message; all of them end in the same capacity
            // reduction.
            llamaTrace.warn(logPrefix + "Limited storage system has excessive languages installed: " + languagesInstalled
                    + ", so voicemail capacity will be " + " reduced to " + maxMessageSpace + " minutes");

        } else {

            // Was the language usage okay, but HRDB was enabled some time in the past?
            if (hrdbWasEnabled == 1) {
                llamaTrace.warn(logPrefix + "Limited storage system has previous historical reporting " + "enablement, so voicemail capacity will be reduced to "
                        + maxMessageSpace + " minutes");

            } else {

                // Is an IVR license present?
                if (ivrLicensePresent) {
                    llamaTrace.warn(logPrefix + "Limited storage system has IVR license " + "so voicemail capacity will be reduced to " + maxMessageSpace
                            + " minutes");
                } else {

                    // Is the configured capacity above the limit?
                    if ((configMessageSpace != -1) && configMessageSpace > maxMessageSpace) {
                        llamaTrace.warn(logPrefix + "Limited storage system has excessive vm " + "capacity configured: " + configMessageSpace
                                + " minutes, so " + "capacity will be reduced to " + maxMessageSpace + " minutes");

                    } else {
                        llamaTrace.debug(logPrefix + "Reducing vm capacity without warning:" + " currMessageSpace: " + currMessageSpace
                                + " configMessageSpace: " + configMessageSpace + " maxMessageSpace: " + maxMessageSpace + " numLangsInstalled : "
                                + languagesInstalled + " maxLanguages: " + maxLanguages + " getHrdbEverEnabled(): " + hrdbWasEnabled + " ivrLicensePresent: "
                                + ivrLicensePresent);
                    }
                }
            }
        }

        // Scale down voicemail capacity to the necessary units
        LlamaUtilities.setVoicemailCapacity(maxMessageSpace);
    }

    /**
     * On limited storage systems, check if the configured VM capacity exceeds the limit.
     * 
     * @exception LlamaException
     *                Is thrown if the VM capacity has been exceeded.
     */
    public void checkVmMbxCapacity() throws LlamaException {
        String logPrefix = new String(getString() + ": checkVmMbxCapacity(): ");
        llamaTrace.debug(logPrefix);
        // Cleared first, so getInfo reports only the outcome of the latest check.
        infoString = new String("");

        if (LlamaUtilities.getLimitedStorageSystem()) {
            // Get the max limit allowed for LSS
            int maxMessageSpace = LlamaUtilities.getLssMaxMessageSpace();

            // Get the configured voicemail capacity
            int configMessageSpace = -1;
            try {
                // A failed read leaves -1, which the test below treats as no configured value, so
                // the check passes.
                configMessageSpace = LlamaUtilities.getConfiguredMaxMessageSpace();
            } catch (Exception e) {
                llamaTrace.debug(logPrefix + "Unable to get voicemail " + "max message space: ", e);
            }

            // Check for configured voicemail space in excess
            if ((configMessageSpace != -1) && configMessageSpace > maxMessageSpace) {
                llamaTrace.error(logPrefix + "Limited storage system has excessive vm " + "capacity configured: " + configMessageSpace);
                infoString = new String(LlamaException.Text[LlamaException.VM_MBX_CAPACITY_ERROR] + "(allowed limit: " + maxMessageSpace + ")");
                throw new LlamaException(LlamaException.VM_MBX_CAPACITY_ERROR, infoString);
            }
        }
    }

    /**
     * Before installing new languages is allowed, check if languages installed are allowed on this
     * system. If this system is limited storage then check if storage exceeds the capacity.
     * 
     * @param additionalLanguages
     *            The number of languages to be installed on the system.
     * 
     * @exception LlamaException
     *                Is thrown if the VM capacity has been exceeded.
     */
    public void checkLanguageInstallability(int additionalLanguages) throws LlamaException {
        String logPrefix = new String(getString() + ": checkLanguageInstallability(" + additionalLanguages + "): ");
        llamaTrace.debug(logPrefix);
        infoString = new String("");

        // Get the max limit allowed for languages
        int languagesInstalled = LlamaUtilities.getNumLangsInstalled();
        int maxLanguages = LlamaUtilities.getMaxLanguages();

        // Check if languages exceed limit
        if (languagesInstalled + additionalLanguages > maxLanguages) {
            llamaTrace.error(logPrefix + "System has too many " + "languages installed: " + languagesInstalled);
            infoString = new String(LlamaException.Text[LlamaException.LANG_CAPACITY_ERROR] + "(allowed limit: " + maxLanguages + ")");
            throw new LlamaException(LlamaException.LANG_CAPACITY_ERROR, infoString);
        }

        if (LlamaUtilities.getLimitedStorageSystem()) {

            // With more than one language on a limited storage system, check the VM capacity
            if ((languagesInstalled + additionalLanguages) > 1) {
                checkVmMbxCapacity();
            }
        }
    }

    /**
     * Before increasing voicemail capacity is allowed, check on limited storage systems with HRDB
     * ever enabled whether the requested space exceeds the limit.
     * 
     * @param messageSpace
     *            The requested voicemail capacity.
     * 
     * @exception LlamaException
     *                Is thrown if the VM capacity has been exceeded.
     */
    public void checkVmCapacity(int messageSpace) throws LlamaException {
        String logPrefix = new String(getString() + ": checkVmCapacity(): ");
        llamaTrace.debug(logPrefix);

        // Is this a limited storage system?
        if (!LlamaUtilities.getLimitedStorageSystem()) {
            llamaTrace.debug(logPrefix + "not a limited storage system, exiting");
            return;
        }

        // if HRDB has never been enabled there is nothing to check
        int hrdbLicenseEnabled = LlamaUtilities.getHrdbEverEnabled();

        // Only exactly 0 skips the check; any other value, not just 1, proceeds.
        if (hrdbLicenseEnabled == 0) {
            llamaTrace.debug(logPrefix + "hrdb has never been enabled, exiting");
            return;
        }

        // Use the max message space for limited storage
        int maxMessageSpace = LlamaUtilities.getLssMaxMessageSpace();

        // Compare to see if the max value is exceeded
        if (messageSpace > maxMessageSpace) {
            // The text ends in ": ", so the limit reads as, for example, "Voicemail capacity
            // exceeds the limit: 600".
            String errorText = new String(LlamaException.Text[LlamaException.VM_LSS_CAPACITY_ERROR] + maxMessageSpace);
            llamaTrace.error(logPrefix + errorText);

            throw new LlamaException(LlamaException.VM_LSS_CAPACITY_ERROR, errorText);
        }
    }

    /**
     * @return The information string set by the last check
     */
    public String getInfo() {
        // Empty unless a check failed. Only checkVmMbxCapacity and checkLanguageInstallability set
        // it, not checkVmCapacity.
        return infoString;
    }

    // Name used in log prefixes

    String getString() {
        return "LlamaFeatureManager";
    }
}

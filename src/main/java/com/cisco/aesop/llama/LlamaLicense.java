package com.cisco.aesop.llama;

import java.io.PrintWriter;

// define the class of licenses
public abstract class LlamaLicense {

    /**
     * sysdb paths needed to set default values of the licenses
     */
    private static final String MAX_PORTS_SYSDB_PATH = "/sw/apps/platformCapabilities/ccn/max_ports";

    private static final String MAX_MAILBOXES_SYSDB_PATH = "/sw/apps/platformCapabilities/voicemail/max_mailboxes";

    private static final String MAX_TCVUSER_SYSDB_PATH = "/sw/apps/platformCapabilities/attendanceview/max_users";

    String featureString = new String("");

    String version = "1.0";

    // The count used should be in units the feature determines the feature string should matchone
    // of the defined constructs
    int countsUsed = 0;

    // total_count is number of these things licensed
    int totalCount = 0;

    // system_count is the number of these things that will work on the system
    int systemCount = 0;

    // platform_count is the absolute max possible
    int platformCount = 0;

    // Some parameters allowed for multiple uniformity
    int multiple = 1;

    /**
     * Status starts at -1 until a check or subclass sets it.
     */
    LlamaLicenseStatus licenseStatus = new LlamaLicenseStatus(-1);

    static final String DEFAULT_VERSION = "1.0";

    // Object used to protect count values
    private Object countObject = new Object();

    // Different error cases, might need a set of errors
    static final int SUCCESS = 0;

    static final int FAILURE = 1;

    private int result = FAILURE;

    private String info = new String("");

    // Trace object to use for stats dumps
    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LLIC);

    public LlamaLicense(String featureString, int multiple) {
        this.featureString = featureString;
        this.multiple = multiple;
        // setPlatformCount reads the featureString field, so the field must be assigned first. On
        // a successful sysdb read it also replaces the multiple passed in.
        setPlatformCount(featureString);

    }

    // discover the license, implemented by the child class
    public abstract void discoverLicense(LlamaLicense license) throws LlamaException;

    // Activation count
    public abstract void activateCount(int activationCount, boolean write) throws LlamaException;

    // base installation; it can be overridden in the child class
    void installLicense(String imgLic, int imgTCount) {
        // Base versions record success and clear info; subclasses can override them.
        result = SUCCESS;
        info = new String("");
    }

    // base update; it can be overridden in the child class
    void updateLicense(String imgLic, int imgTCount) {
        result = SUCCESS;
        info = new String("");
    }

    public int getResult() {
        return ((int) result);
    }

    public String getInfo() {
        return info;
    }

    // the following are the getter methods
    public String getFeatureString() {
        return featureString;
    }

    public int getMultiple() {
        return multiple;
    }

    public String getVersion() {
        return version;
    }

    public int getStatus() {
        return licenseStatus.getStatus();
    }

    public void setStatus(int status) {
        licenseStatus.setStatus(status);
    }

    public int getPlatformCount() {
        return platformCount;
    }

    private void setPlatformCount(String featureName) {
        String logPrefix = getString() + ": setPlatformCount: ";

        // look up new number in sysdb
        if (featureString.equals("VMIVR-PORT") || featureString.equals("VMIVR-VM-SESS") || featureString.equals("VMIVR-IVR-SESS")) {
            LlamaSysdbUser sysdbUser = new LlamaSysdbUser(logPrefix);

            try {
                sysdbUser.setPath(MAX_PORTS_SYSDB_PATH);
                platformCount = sysdbUser.getInt();
                multiple = 2;
            } catch (Exception e) {
                llamaTrace.error("Cannot read max ports value", e);
            }
        } else if (featureString.equals("VMIVR-VM-MBX")) {
            LlamaSysdbUser sysdbUser = new LlamaSysdbUser(logPrefix);

            try {
                sysdbUser.setPath(MAX_MAILBOXES_SYSDB_PATH);
                platformCount = sysdbUser.getInt();
                multiple = 5;
            } catch (Exception e) {
                llamaTrace.error("Cannot read max mailboxes value", e);
            }
        } else if (featureString.equals("TCV-USER")) {
            // Runs before the sysdb read of the TCV user maximum.
            LlamaUtilities.confirmTcvUserPlatformCount();
            LlamaSysdbUser sysdbUser = new LlamaSysdbUser(logPrefix);

            try {
                sysdbUser.setPath(MAX_TCVUSER_SYSDB_PATH);
                platformCount = sysdbUser.getInt();
                multiple = 1;
            } catch (Exception e) {
                llamaTrace.error("Cannot read max tcv users value", e);
            }
        } else {
            llamaTrace.error("Unsupported feature " + featureString);
        }
    }

    public int getSystemCount() {
        return systemCount;
    }

    public void setSystemCount(int count) {
        systemCount = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int count) {
        totalCount = count;
    }

    // The used count is protected by countObject, as it may be changed from multiple threads
    public int getMaxCount() {
        // Returns the licensed total, not the used count.
        return totalCount;
    }

    public int getCurrCount() {
        int currCount;

        // countsUsed is read and written under countObject because counts may change from multiple
        // threads.
        synchronized (countObject) {
            currCount = countsUsed;
        }

        return currCount;
    }

    public int incrementCount() throws LlamaException {
        boolean outOfBounds = false;
        int newCount = 0;

        synchronized (countObject) {
            // Example: with totalCount 4 and countsUsed 4, this throws ALLOCATE_ERROR and the
            // count is unchanged.
            if (countsUsed == totalCount) {
                outOfBounds = true;
            } else {
                countsUsed++;
                newCount = countsUsed;
            }
        }

        if (outOfBounds) {
            throw new LlamaException(LlamaException.ALLOCATE_ERROR, LlamaException.Text[LlamaException.ALLOCATE_ERROR]);
        }

        return newCount;
    }

    // add several counts; fails if the total count would be exceeded
    public int incrementCount(int count) throws LlamaException {
        boolean outOfBounds = false;
        int newCount = 0;

        synchronized (countObject) {
            // All or nothing: with 3 used of 4, a request for 2 fails and adds nothing.
            if ((countsUsed + count) > totalCount) {
                outOfBounds = true;
            } else {
                countsUsed += count;
                newCount = countsUsed;
            }
        }

        if (outOfBounds) {
            throw new LlamaException(LlamaException.ALLOCATE_ERROR, LlamaException.Text[LlamaException.ALLOCATE_ERROR]);
        }

        return newCount;
    }

    // Remove a count
    public int decrementCount() throws LlamaException {
        boolean outOfBounds = false;
        int newCount = 0;

        synchronized (countObject) {
            // Releasing at zero throws DEALLOCATE_ERROR instead of going negative.
            if (countsUsed == 0) {
                outOfBounds = true;
            } else {
                --countsUsed;
                newCount = countsUsed;
            }
        }

        if (outOfBounds) {
            throw new LlamaException(LlamaException.DEALLOCATE_ERROR, LlamaException.Text[LlamaException.DEALLOCATE_ERROR]);
        }

        return newCount;
    }

    /**
     * checkCounts Check a particular installed count license for number correctness and cause the
     * license to fail if not correct.
     * 
     * @param license
     *            the license to be checked
     */
    public void checkCounts(LlamaLicense license) throws LlamaException {
        int count1 = 0, count2 = 0;

        // Checks the license passed in, while the log messages name this license's feature string.
        count1 = license.getTotalCount();

        // A negative total fails without changing the status.
        if (count1 < 0) {
            llamaTrace.error("Invalid feature count (" + count1 + ") for feature \"" + featureString + "\"");

            throw new LlamaException(LlamaException.LICENSE_CREATE_ERROR, LlamaException.getText(LlamaException.LICENSE_CREATE_ERROR));
        }

        count2 = license.getPlatformCount();

        // A failed platform read leaves platformCount at 0, so any positive total fails here and
        // sets status 5.
        if (count1 > count2) {
            llamaTrace.error("Licensed feature count (" + count1 + ") exceeds platform max count (" + count2 + ") for feature \"" + featureString + "\"");

            license.setStatus(5);
            throw new LlamaException(LlamaException.LICENSE_CREATE_ERROR, LlamaException.getText(LlamaException.LICENSE_CREATE_ERROR));
        }
    }

    // Remove several counts; fails if the used count would go below zero
    public int decrementCount(int count) throws LlamaException {
        boolean outOfBounds = false;
        int newCount = 0;

        synchronized (countObject) {
            // All or nothing: with 1 used, removing 2 fails and nothing is removed.
            if (countsUsed - count < 0) {
                outOfBounds = true;
            } else {
                countsUsed -= count;
                newCount = countsUsed;
            }
        }

        if (outOfBounds) {
            throw new LlamaException(LlamaException.DEALLOCATE_ERROR, LlamaException.Text[LlamaException.DEALLOCATE_ERROR]);
        }

        return newCount;
    }

    // dump these things to the given writer
    void showLicense(PrintWriter stream) {
        stream.println("    Feature: " + featureString);
        stream.println("    Version: " + version);

        // -9999 is printed when the activation count cannot be read.
        int activationCount = -9999;
        try {
            activationCount = LlamaUtilities.getActivationCount(featureString);
        } catch (LlamaException e) {
            activationCount = -9999;
        }

        stream.println("    Activation Count: " + activationCount);
        stream.println("    Used Count: " + countsUsed);
        stream.println("    Total Count: " + totalCount);
        stream.println("    System Count: " + systemCount);
        stream.println("    Platform Count: " + platformCount);
        stream.println("    Status: " + licenseStatus);
    }

    public String getString() {
        return "LlamaLicense";
    }
}

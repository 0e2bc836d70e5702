package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.llama.cslLicense.LlamaCslLicense;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.csl.license.LicenseHandle;
import com.cisco.csl.license.LicenseRC;

/**
 * Implements producer sysdb node for de-allocate of tcv user licenses.
 */
class LlamaTcvUserDeallocate extends LlamaSysdbNode {

    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LTCV);

    /**
     * Holds the last value committed to "requestor" and is what get returns. It is empty until the
     * first commit.
     */
    String requestor = new String("");

    /**
     * Creates producer sysdb node for <code>LlamaTcvUserDeallocate</code>
     *
     * @throws LlamaException on errors
     */
    LlamaTcvUserDeallocate() throws LlamaException {
        // Uses the same node name "tcvUser" as allocate and query, under the handle "deallocate".
        super.create("sysdb/TcvUserDeallocate.xml", "tcvUser", "deallocate", this);
    }

    /**
     * Returns current requestor of tcv de-allocate count commit operation.
     *
     * @param producer of this sysdb node
     * @param attr for which get is requested
     * @param attrVal value of attribute, set
     * @return attrValue associated with the specified get operation
     * @throws xactSysdbException on errors
     * @throws nativeSysdbException internal errors
     */
    @Override
    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": get(): ");
        String attrName = attr.name();
        
        // handle requestor notification
        xactSysdbException xe = null;
        llamaTrace.debug(preamble + attrName);
        if (attrName.equalsIgnoreCase("requestor")) {
            attrVal = new attrValue(requestor);
        } else {
            xe = new xactSysdbException(LlamaException.getText(3), 3);
            llamaTrace.debug(xe.getMessage(), xe);
            throw(xe);
        }
        return(attrVal);
    }

    /**
     * Handles commit method for sysdb write operations on system llama limits attributes.
     *
     * @param producer of this sysdb node
     * @param attr for which commit is requested
     * @param attrVal value of attribute, set
     * @throws xactSysdbException on errors
     * @throws nativeSysdbException internal errors
     */
    @Override
    public void commit(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": commit(): ");

        // compose debug string and extract attribute name from sysdb attribute object
        String attrName = attr.name();
        String attrStr = attrVal.str();

        // handle requestor notification
        xactSysdbException xe = null;
        llamaTrace.debug(preamble + "Attribute: " + attrName + ", Value: " + attrStr);
        if (attrName.equalsIgnoreCase("requestor")) {
            // Stored before the count changes, so requestor is updated even when decrementCount
            // throws.
            requestor = attrStr;
            try {
                // Each commit of "requestor" removes exactly one from the TCV-USER count, whatever
                // value is written.
                LlamaFeatureManager.getFeature("TCV-USER").getLicense().decrementCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
        } else if (attrName.equalsIgnoreCase("handle")) {
            // release the license handle, if any, and clear it
            try {
                // The TCV-USER license must be a LlamaCslLicense. A ClassCastException is not
                // caught here and escapes commit.
                LlamaCslLicense flicense = (LlamaCslLicense)LlamaFeatureManager.getFeature("TCV-USER").getLicense();
                LicenseHandle lh = flicense.getLicenseHandle();
                // With no handle held, committing "handle" does nothing. The value written to
                // "handle" is never read.
                if (lh != null) {
                    // Releases the license's total count in one call, not its current count.
                    LicenseRC licrc = lh.licenseRelease(flicense.getTotalCount());
                    // A result other than LICENSE_OK is only logged. The handle is still cleared
                    // below and the commit succeeds.
                    if (!licrc.equals(LicenseRC.LICENSE_OK)) {
                        llamaTrace.debug(preamble + "License release failed: " + licrc);
                    }
                    flicense.setLicenseHandle(null);
                }
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
        } else {
            xe = new xactSysdbException(LlamaException.getText(3), 3);
            llamaTrace.debug(xe.getMessage(), xe);
            throw(xe);
        }
    }

    /**
     * Returns the name string for this class, used for logging
     * @return string
     */
    @Override
    String getString() {
        return("LlamaTcvUserDeallocate");
    }
}

package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Implements producer sysdb node for query of tcv user license counts.
 */
class LlamaTcvUserQuery extends LlamaSysdbNode {

    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LTCV);

    /**
     * Creates producer sysdb node for <code>LlamaTcvUserQuery</code>
     *
     * @throws LlamaException on errors
     */
    LlamaTcvUserQuery() throws LlamaException {
        super.create("sysdb/TcvUserQuery.xml", "tcvUser", "query", this);
    }

    /**
     * Handles get operations for sysdb objects. Returns maxCount, currCount, platformCount,
     * licenseStatus, and isEnabled.
     *
     * @param producer of this sysdb node
     * @param attr for which get is requested
     * @param attrVal value of attribute, set
     * @return value associated with <code>attr</code>
     * @throws xactSysdbException on errors
     * @throws nativeSysdbException internal errors
     */
    @Override
    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": get(): ");
        String attrName = attr.name();
        int maxCount;
        xactSysdbException xe = null;
        llamaTrace.debug(preamble + attrName);
        
        // Every branch reads the "TCV-USER" feature again on each get, so the result is never
        // cached here.
        if (attrName.equalsIgnoreCase("maxCount")) {
            try {
                maxCount = LlamaFeatureManager.getFeature("TCV-USER").getLicense().getMaxCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(maxCount);
        } else if (attrName.equalsIgnoreCase("currCount")) {
            int currCount;
            try {
                currCount = LlamaFeatureManager.getFeature("TCV-USER").getLicense().getCurrCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(currCount);
        } else if (attrName.equalsIgnoreCase("platformCount")) {
            int platformCount = 0;
            try {
                platformCount = LlamaFeatureManager.getFeature("TCV-USER").getLicense().getPlatformCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(platformCount);
        } else if (attrName.equalsIgnoreCase("licenseStatus")) {
            int licenseStatus;
            try {
                licenseStatus = LlamaFeatureManager.getFeature("TCV-USER").getLicense().getStatus();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(licenseStatus);
        } else if (attrName.equalsIgnoreCase("isEnabled")) {
            boolean enabled = false;
            try {
                // Derived from maxCount rather than read as a stored flag. For example, a maxCount
                // of 5 gives enabled, while 0 or any negative value gives disabled.
                enabled = LlamaFeatureManager.getFeature("TCV-USER").getLicense().getMaxCount() > 0;
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            // The boolean is sent as an integer, either 1 or 0.
            attrVal = new attrValue(enabled ? 1:0);
        } else {
            // Any attribute name not listed above ends here with error code 3, and no value is
            // returned.
            xe = new xactSysdbException(LlamaException.getText(3), 3);
            llamaTrace.debug(xe.getMessage(), xe);
            throw(xe);
        }

        return(attrVal);
    }

    /**
     * Returns the name string for this class, used for logging
     * @return string
     */
    @Override
    String getString() {
        return("LlamaTcvUserQuery");
    }
}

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
 * Implements producer sysdb node to query the combined vm/ivr port license counts.
 */
class LlamaPortQuery extends LlamaSysdbNode {

    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LPRT);

    /**
     * Creates producer sysdb node for <code>LlamaPortQuery</code>
     *
     * @throws LlamaException on errors
     */
    LlamaPortQuery() throws LlamaException {
        // Registers this provider at /sw/apps/limitsManager/port under the handle "query". A
        // failure comes out of create as a LlamaException, so no half-built node object is
        // returned.
        super.create("sysdb/PortQuery.xml", "port", "query", this);
    }

    /**
     * Handles GET operations for sysdb attributes of the combined vm/ivr port license.
     * For the "maxCount" attribute, returns the maximum count of the license.  For the
     * "currCount" attribute, returns the current count.  For the "platformCount" attribute,
     * returns the platform count.  For the "licenseStatus" attribute, returns the license
     * status.  Otherwise signals error indicating invalid argument.
     *
     * @param producer of sysdb node associated with this provider
     * @param attr for which get is requested
     * @param attrVal associated with <code>attr</code>
     * @return value associated with <code>attr</code>
     * @throws xactSysdbException on errors for transactional operations (get/set/del/check)
     * @throws nativeSysdbException on internal errors
     */
    @Override
    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": get(): ");

        String attrName = attr.name();
        LlamaException le = null;
        xactSysdbException xe = null;
        attrValue attrVal2 = null;
        llamaTrace.debug(preamble + attrName);        
        // Attribute names match without regard to case, so "MAXCOUNT" selects the same branch as
        // "maxCount". Every branch reads the combined "VMIVR-PORT" feature again on each get, so
        // the result is never cached here.
        if (attrName.equalsIgnoreCase("maxCount")) {
            int maxCount = 0;
            try {
                maxCount = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense().getMaxCount();
            } catch (LlamaException e) {
                // The message and error code of the LlamaException are carried over unchanged, so
                // the sysdb caller sees the same code the feature manager raised.
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(maxCount);
        } else if (attrName.equalsIgnoreCase("currCount")) {
            int currCount = 0;
            try {
                currCount = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense().getCurrCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(currCount);
        } else if (attrName.equalsIgnoreCase("platformCount")) {
            int platformCount = 0;
            try {
                platformCount = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense().getPlatformCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(platformCount);
        } else if (attrName.equalsIgnoreCase("licenseStatus")) {
            int licenseStatus = 0;
            try {
                licenseStatus = LlamaFeatureManager.getFeature("VMIVR-PORT").getLicense().getStatus();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
            attrVal = new attrValue(licenseStatus);
        } else {
            // Any attribute name not listed above ends here with error code 3 and its text, and no
            // value is returned.
            xe = new xactSysdbException(LlamaException.getText(3), 3);
            llamaTrace.debug(xe.getMessage(), xe);
            throw xe;
        }
        
        // A successful branch always replaces attrVal, so the value passed in is never echoed
        // back.
        return(attrVal);
    }

    /**
     * Returns the name string for this class, used for logging
     * @return string
     */
    @Override
    String getString() {
        return("LlamaPortQuery");
    }
}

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
 * Implements producer sysdb node for allocating voicemail mailbox licenses.
 */
class LlamaVmMbxAllocate extends LlamaSysdbNode {

    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LVMM);

    /**
     * Returned by get. It starts empty, and commit in this class never assigns it.
     */
    String requestor = new String("");

    /**
     * Creates producer sysdb node for <code>LlamaVmMbxAllocate</code>
     *
     * @throws LlamaException on errors
     */
    LlamaVmMbxAllocate() throws LlamaException {
        super.create("sysdb/VmMbxAllocate.xml", "vmMbx", "allocate", this);
    }

    /**
     * Handle sysdb get operations, currently supports requestor only.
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

        xactSysdbException xe = null;
        llamaTrace.debug(preamble + attrName);
        // Only "requestor" can be read. Any other name gets error code 3.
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
        String attrName = attr.name();
        
        // handle requestor notification
        xactSysdbException xe = null;
        // There are two ways to allocate. A "requestor" commit adds one mailbox license whatever
        // its value. A "reqCount" commit adds its integer value.
        if (attrName.equalsIgnoreCase("requestor")) {

            // allocate a single mailbox license
            String attrStr = attrVal.str();
            llamaTrace.debug(preamble + "Attribute: " + attrName + ", Value: " + attrStr);
            try {
                LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().incrementCount();
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
        } else if (attrName.equalsIgnoreCase("reqCount")) {

            // allocate the requested number of mailbox licenses
            int attrInt = attrVal.int32();
            llamaTrace.debug(preamble + "Attribute: " + attrName + ", Value: " + attrInt);
            try {
                LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().incrementCount(attrInt);
            } catch (LlamaException e) {
                throw new xactSysdbException(e.getMessage(), e.getErrCode());
            }
        } else {
            // Any attribute name other than "requestor" or "reqCount" is rejected with error code
            // 3.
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
        return("LlamaVmMbxAllocate");
    }
}

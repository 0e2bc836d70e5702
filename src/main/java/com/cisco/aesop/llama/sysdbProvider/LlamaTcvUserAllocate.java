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
 * Implements producer sysdb node for allocate of tcv user licenses.
 */
class LlamaTcvUserAllocate extends LlamaSysdbNode {

    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LTCV);

    /**
     * Holds the last value committed to "requestor" and is what get returns. It is empty until the
     * first commit.
     */
    String requestor = new String("");

    /**
     * Creates producer sysdb node for <code>LlamaTcvUserAllocate</code>
     *
     * @throws LlamaException on errors
     */
    LlamaTcvUserAllocate() throws LlamaException {
        // Shares the node name "tcvUser" with the deallocate and query providers; the handle
        // "allocate" tells them apart.
        super.create("sysdb/TcvUserAllocate.xml", "tcvUser", "allocate", this);
    }

    /**
     * Returns current requestor of tcv allocate count commit operation.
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
        llamaTrace.debug(preamble);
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
        String attrStr = attrVal.str();

        // handle requestor notification
        xactSysdbException xe = null;
        llamaTrace.debug(preamble + "Attribute: " + attrName + ", Value: " + attrStr);
        if (attrName.equalsIgnoreCase("requestor")) {

            // increment the tcv user license count
            requestor = attrStr;
            try {
                // Each commit of "requestor" adds exactly one to the TCV-USER count, whatever
                // value is written. Committing the same requestor twice counts twice.
                LlamaFeatureManager.getFeature("TCV-USER").getLicense().incrementCount();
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
        return("LlamaTcvUserAllocate");
    }
}

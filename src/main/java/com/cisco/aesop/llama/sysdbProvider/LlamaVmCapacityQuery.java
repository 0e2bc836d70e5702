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
 * Implements producer sysdb node for querying the voicemail server capacity.
 */
class LlamaVmCapacityQuery extends LlamaSysdbNode {

    private static final LlamaTrace llamaTrace = new LlamaTrace(LlamaTrace.T_LVMC);

    /**
     * Holds the last committed quantity. It stays at -1 until the first commit, so a get before
     * any commit returns -1.
     */
    int quantity = -1;

    /**
     * Creates producer sysdb node for <code>LlamaVmCapacityQuery</code>
     *
     * @throws LlamaException on errors
     */
    LlamaVmCapacityQuery() throws LlamaException {
        super.create("sysdb/VmCapacityQuery.xml", "vmCapacity", "query", this);
    }

    /**
     * Handles get operations for the quantity attribute of vmCapacity.
     *
     * @throws xactSysdbException for non-implemented get operations
     * @throws nativeSysdbException internal errors
     */
    @Override
    public attrValue get(sysdbProducer producer, sysdbAttr attr, attrValue attrVal)
            throws xactSysdbException, nativeSysdbException {

        String preamble = new String(getString() + ": get(): ");        
        String attrName = attr.name();

        // handle quantity get notification
        llamaTrace.debug(preamble + attrName);
        // Only "quantity" can be read. Any other name gets error code 3.
        if (attrName.equalsIgnoreCase("quantity")) {
            attrVal = new attrValue(quantity);
        } else {
            xactSysdbException xe = new xactSysdbException(LlamaException.getText(3), 3);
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
        // The value is read as int32 before the attribute name is checked, so the conversion runs
        // for every commit.
        int attrInt = attrVal.int32();

        // handle quantity notification
        llamaTrace.debug(preamble + "Attribute: " + attrName + ", Value: " + attrInt);
        if (attrName.equalsIgnoreCase("quantity")) {

            // check the requested quantity against the voicemail capacity
            quantity = attrInt;
            try {
                // This is where the requested quantity is enforced. A LlamaException rejects the
                // commit with the same message and error code.
                LlamaFeatureManager.getInstance().checkVmCapacity(quantity);
            } catch (LlamaException le) {
                llamaTrace.debug(le.getMessage(), le);
                throw(new xactSysdbException(le.getMessage(), le.getErrCode()));
            }
        } else {
            xactSysdbException xe = new xactSysdbException(LlamaException.getText(3), 3);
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
        return("LlamaVmCapacityQuery");
    }
}

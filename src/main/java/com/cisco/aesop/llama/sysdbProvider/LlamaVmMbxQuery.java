/*
 * Backs the vmMbx query sysdb node, a read-only view of the VMIVR-VM-MBX license. Each get() looks
 * the feature up again through LlamaFeatureManager and returns one figure from its license:
 * maxCount, currCount, platformCount or licenseStatus, matched case-insensitively. No state is
 * kept here, so values come from the license on each read, and commit() is not overridden in this
 * class.
 */
package com.cisco.aesop.llama.sysdbProvider;

import com.cisco.aesop.llama.LlamaException;
import com.cisco.aesop.llama.LlamaFeatureManager;
import com.cisco.aesop.llama.LlamaTrace;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.xactSysdbException;

/*
** class LlamaVmMbxQuery
**
** Sysdb query class rep.
**
**/

class LlamaVmMbxQuery extends LlamaSysdbNode {

    /**
     * Same trace category as LlamaVmMbxDeallocate.
     */
    private static final LlamaTrace	llamaTrace 	= new LlamaTrace(LlamaTrace.T_LVMM);

    /**
     * Hands the XML description and node names to the inherited create(); its LlamaException
     * propagates to the caller.
     */
    LlamaVmMbxQuery() throws LlamaException {
	super.create("sysdb/VmMbxQuery.xml","vmMbx","query",this);
    }

    // Overrides (LlamaSysdbNode)

    @Override
    public attrValue get(sysdbProducer inst, sysdbAttr attr, attrValue key)
	throws xactSysdbException, nativeSysdbException {
	String	prefix = new String(getString()+": get(): ");
	String	nm = attr.name();
	llamaTrace.debug(prefix+nm);
	if (nm.equalsIgnoreCase("maxCount")) {
	    // The 0 is never returned: either the license value is assigned or the catch throws.
	    int maxCount = 0;
	    try {
		maxCount = LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().getMaxCount();
	    } catch (LlamaException le) {
		// Feature lookup or license errors keep their message and error code as
		// xactSysdbException.
		throw new xactSysdbException(le.getMessage(),le.getErrCode());
	    }
	    return(new attrValue(maxCount));
	} else if (nm.equalsIgnoreCase("currCount")) {	
	    int currCount = 0;
	    try {
		currCount = LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().getCurrCount();
	    } catch (LlamaException le) {
		throw new xactSysdbException(le.getMessage(),le.getErrCode());
	    }
	    return(new attrValue(currCount));
	} else if (nm.equalsIgnoreCase("platformCount")) {	
	    int platformCount = 0;
	    try {
		platformCount = LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().getPlatformCount();
	    } catch (LlamaException le) {
		throw new xactSysdbException(le.getMessage(),le.getErrCode());
	    }
	    return(new attrValue(platformCount));
	} else if (nm.equalsIgnoreCase("licenseStatus")) {	
	    int status = 0;
	    try {
		status = LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().getStatus();
	    } catch (LlamaException le) {
		throw new xactSysdbException(le.getMessage(),le.getErrCode());
	    }
	    return(new attrValue(status));
	} else {
	    // Unknown names fail with error code 3 and its LlamaException text, traced before the
	    // throw.
	    xactSysdbException	xse = new xactSysdbException(LlamaException.getText(3), 3);	
	    llamaTrace.debug(xse.getMessage(),xse);
	    throw(xse);
	}
    }

    @Override
    String getString() {
	return("LlamaVmMbxQuery");
    }
}

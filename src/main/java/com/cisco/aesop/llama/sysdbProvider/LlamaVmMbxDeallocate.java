/*
 * Backs the vmMbx deallocate sysdb node: get() returns the requestor and reqCount last committed,
 * and commit() stores a new value and then lowers the VMIVR-VM-MBX license count. Both attributes
 * lower the count: requestor by calling decrementCount() with no argument, reqCount by passing the
 * committed number. Unknown names and license errors surface as xactSysdbException.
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
** class LlamaVmMbxDeallocate
**
** Sysdb VmMbxDeallocate class rep.
**
**/

class LlamaVmMbxDeallocate extends LlamaSysdbNode {

    private static final LlamaTrace	llamaTrace 	= new LlamaTrace(LlamaTrace.T_LVMM);

    // Attributes

    String		requestor = new String("");
    /**
     * Last committed reqCount; get() returns 0 until the first commit.
     */
    int			reqcount = 0;

    LlamaVmMbxDeallocate() throws LlamaException {
	super.create("sysdb/VmMbxDeallocate.xml","vmMbx","deallocate",this);
    }

    // Overrides (LlamaSysdbNode)

    @Override
    public attrValue get(sysdbProducer inst, sysdbAttr attr, attrValue key)
	throws xactSysdbException, nativeSysdbException {
	String	prefix = new String(getString()+": get(): ");
	String	nm = attr.name();
	llamaTrace.debug(prefix+nm);
	// Names match case-insensitively, so REQUESTOR takes this branch too.
	if (nm.equalsIgnoreCase("requestor")) 	
	    return(new attrValue(requestor));
	else if (nm.equalsIgnoreCase("reqCount")) 	
	    return(new attrValue(reqcount));
	else {
	    // Any other name fails with error code 3 and its LlamaException text, traced before the
	    // throw.
	    xactSysdbException	xse = new xactSysdbException(LlamaException.getText(3), 3);	
	    llamaTrace.debug(xse.getMessage(),xse);
	    throw(xse);
	}
    }

    @Override
    public void commit(sysdbProducer inst, sysdbAttr attr, attrValue val)
	throws xactSysdbException, nativeSysdbException {
	String	prefix = new String(getString()+": commit(): ");
	String	nm = attr.name();
	if (nm.equalsIgnoreCase("requestor")) {
	    String str = val.str();
	    llamaTrace.debug(prefix+"Attribute: "+nm+", Value: "+str);
	    // Stored before the license call, so a failing decrementCount() still leaves the new
	    // requestor in place.
	    requestor = str;	
	    try {
		LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().decrementCount();
	    } catch (LlamaException le) {
		throw(new xactSysdbException(le.getMessage(),le.getErrCode()));
	    }
	} else if (nm.equalsIgnoreCase("reqCount")) {
	    int i = val.int32();
	    llamaTrace.debug(prefix+"Attribute: "+nm+", Value: "+i);
	    reqcount = i;	
	    try {
		// Committing reqCount 5 sets reqcount to 5 and then calls decrementCount(5).
		LlamaFeatureManager.getFeature("VMIVR-VM-MBX").getLicense().decrementCount(i);
	    } catch (LlamaException le) {
		throw(new xactSysdbException(le.getMessage(),le.getErrCode()));
	    }
	} else {
	    xactSysdbException	xse = new xactSysdbException(LlamaException.getText(3), 3);	
	    llamaTrace.debug(xse.getMessage(),xse);
	    throw(xse);
	}
    }

    @Override
    String getString() {
	return("LlamaVmMbxDeallocate");
    }
}

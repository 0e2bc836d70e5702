/*
 * Backs the vmPort deallocate sysdb node: committing requestor stores the name and lowers the
 * VMIVR-VM-SESS license count with one decrementCount() call, the counterpart of the
 * incrementCount() in LlamaVmPortAllocate. get() returns the requestor last committed, an empty
 * string before any commit. Other attribute names, and any LlamaException from the license,
 * surface as xactSysdbException.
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
** class LlamaVmPortDeallocate
**
** Sysdb VmPortDeallocate class rep.
**
**/

class LlamaVmPortDeallocate extends LlamaSysdbNode {

    private static final LlamaTrace	llamaTrace 	= new LlamaTrace(LlamaTrace.T_LVMP);

    // Attributes

    String		requestor = new String("");

    LlamaVmPortDeallocate() throws LlamaException {
	super.create("sysdb/VmPortDeallocate.xml","vmPort","deallocate",this);
    }

    // Overrides (LlamaSysdbNode)

    @Override
    public attrValue get(sysdbProducer inst, sysdbAttr attr, attrValue key)
	throws xactSysdbException, nativeSysdbException {
	String	prefix = new String(getString()+": get(): ");
	String	nm = attr.name();

	llamaTrace.debug(prefix+nm);
	// Case-insensitive match; requestor is the only attribute this node serves.
	if (nm.equalsIgnoreCase("requestor")) 	
	    return(new attrValue(requestor));
	else {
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
	// Read before the name check, so the value is traced even for an unknown attribute.
	String	str = val.str();
	llamaTrace.debug(prefix+"Attribute: "+nm+", Value: "+str);
	if (nm.equalsIgnoreCase("requestor")) {
	    // Set before decrementCount(), so a license failure still leaves this requestor stored.
	    requestor = str;
	    try {
		LlamaFeatureManager.getFeature("VMIVR-VM-SESS").getLicense().decrementCount();
	    } catch (LlamaException le) {
		// License errors keep their message and error code.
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
	return("LlamaVmPortDeallocate");
    }
}

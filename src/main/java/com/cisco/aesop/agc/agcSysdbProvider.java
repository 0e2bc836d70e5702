package com.cisco.aesop.agc;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Serves the four AGC settings under the "agc" node and passes every committed change to the
 * native AGC.
 */
public class agcSysdbProvider implements sysdbProvider {
    
    // default AGC parameters
    private static double gain = -30.0;
    /**
     * These are static, so all instances share one set of values, and it starts at the defaults
     * passed to setAGC.
     */
    private static int size = 8000;
    private static double hi = 5.0;
    private static double lo = 45.0;
    
    private sysdbProducer prod = null;
    private boolean handleRequests = false;

    /* 
     * Trace setup
     */
    protected static int T_VMSS  = atraceLog.id ("VMSS");
    protected static int T_AGC   = atraceLog.id ("vagc");
    private static int tRef = atraceLog.sysdb_lkup (T_VMSS, T_AGC);
    private static int T_AGCA   = 1;
    private static int M_AGCSET = 0;
    
    public agcSysdbProvider() {

	
	try {
	    prod = new sysdbProducer ("/sw/apps/Voicemail");
	    /* Create node attributes for AGC */
	    String decl;
	    // gain, hi and lo are declared as strings of at most 10 characters that hold a double, and
	    // size as a 4-byte integer, each with the value it starts at as its default.
	    decl =  "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n";
	    decl += "<attrList>\n";
	    // gain attribute
	    decl += "\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"10\">\n";
	    decl += "\t\t<node>agc</node>\n";
	    decl += "\t\t<attr>gain</attr>\n";
	    decl += "\t\t<value>" + gain + "</value>\n";
	    decl += "\t\t<desc>gain to normalize sample to</desc>\n";
	    decl += "\t</attrDecl>\n";
	    // size attribute
	    decl += "\t<attrDecl purpose=\"CONFIG\" type=\"INT32\" maxsize=\"4\">\n";
	    decl += "\t\t<node>agc</node>\n";
	    decl += "\t\t<attr>size</attr>\n";
	    decl += "\t\t<value>" + size + "</value>\n";
	    decl += "\t\t<desc>size of sample</desc>\n";
	    decl += "\t</attrDecl>\n";
	    // hi attribute
	    decl += "\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"10\">\n";
	    decl += "\t\t<node>agc</node>\n";
	    decl += "\t\t<attr>hi</attr>\n";
	    decl += "\t\t<value>" + hi + "</value>\n";
	    decl += "\t\t<desc>maximum gain to apply</desc>\n";
	    decl += "\t</attrDecl>\n";
	    // lo attribute
	    decl += "\t<attrDecl purpose=\"CONFIG\" type=\"STR\" maxsize=\"10\">\n";
	    decl += "\t\t<node>agc</node>\n";
	    decl += "\t\t<attr>lo</attr>\n";
	    decl += "\t\t<value>" + lo + "</value>\n";
	    decl += "\t\t<desc>don't apply gain if level below this value</desc>\n";
	    decl += "\t</attrDecl>\n";
	    // end agc declaration
	    decl += "</attrList>\n";
	    prod.node_attach (decl);

	/* Associate AGC node with this provider so that handler methods
	 * are called for the node, and handler is called on given event */
	    prod.node_handle ("agc", this, "AGC");

	}
	catch (Exception e) {
	    // A failure is reported, not thrown, so the object is still built even if the node was not
	    // attached.
	    ErrReport err = new ErrReport("voicemail");
	    err.reportErr("agc", "agc", ESev.ERROR, "Error creating sysdb AGC node: " + e);
	}
    }

    public void startup(sysdbProducer prod) {
	/* Initialization done just before handling of requests. */
	
	//Indicate that it's safe to handle requests.
	handleRequests = true;
    }

    // Methods for sysdbProvider interface definition
    
    public attrValue get (sysdbProducer prod, sysdbAttr attr, attrValue xactVal) throws nativeSysdbException {
	/* Return cur attrs value for given xact */

	String name = attr.name();
	attrValue val;
	
	// Doubles go out as strings, matching their STR declaration; an unknown name returns null.
	if (name.equals("gain")) {
	    val = new attrValue(String.valueOf(gain));
	}
	else if (name.equals("size")) {
	    val = new attrValue(size);
	}
	else if (name.equals("hi")) {
	    val = new attrValue(String.valueOf(hi));
	}
	else if (name.equals("lo")) {
	    val = new attrValue(String.valueOf(lo));
	}
	else {
	    // unknown attribute
	    val = null;
	}
	return val;

    }

    public boolean check (sysdbProducer prod, sysdbAttr attr, attrValue val) 
	throws xactSysdbException, nativeSysdbException {
	/* Return true to indicate that val is acceptable for xact */

	String name = attr.name();
	// Only the double-valued settings are validated; size and any other name are always accepted.
	if (name.equals("gain")  ||
	    name.equals("hi")    ||
	    name.equals("lo")) {
	    /* should be the string representation of a double float 
	     *  we will always keep this as a string for now.
	     */
	    try {
		Double.valueOf(val.str());
	    }
	    catch (NumberFormatException nfe) {
		throw new xactSysdbException("Invalid Attribute value", 3);
	    }
	}
	return true;
    }

    /**
     * Synchronized so commits on one instance do not interleave their updates and native pushes.
     */
    synchronized public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val) 
	throws xactSysdbException, nativeSysdbException {
	/* Perform the sysdb xact for val */

	System.out.println("In agcCommit: value=" + val.str());

	// After any commit, even for an unknown name, all four values are logged when tracing is on
	// and pushed again with setAGC.
	String name = attr.name();
	if (name.equals("gain")  ||
	    name.equals("hi")    ||
	    name.equals("lo"))   {
	    double tmp;
	    try {
		// The value is parsed again here and fails with the same error check uses.
		tmp = (new Double(val.str())).doubleValue();
	    }
	    catch (NumberFormatException nfe) {
		throw new xactSysdbException("Invalid Attribute value", 3);
	    }
	    
	    if (name.equals("gain")) {
		gain = tmp;
	    }
	    else if (name.equals("hi")) {
		hi = tmp;
	    }
	    else {
		lo = tmp;
	    }
	    

	}
	else if (name.equals("size")) {
	    size = val.int32();
	}

	/* Log current settings */
	if (atraceLog.if_trace (tRef, T_AGCA)) {
	    atraceLog.log_str (tRef, "gain: " + gain, M_AGCSET);
	    atraceLog.log_str (tRef, "size: " + size, M_AGCSET);
	    atraceLog.log_str (tRef, "hi: "   + hi,   M_AGCSET);
	    atraceLog.log_str (tRef, "lo: "   + lo,   M_AGCSET);
	}
	/* change local agc */
	agcNative.setAGC (gain, size, hi, lo);

    }
}

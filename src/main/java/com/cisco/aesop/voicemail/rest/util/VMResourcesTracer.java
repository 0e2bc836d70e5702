/*
 * Defines the voicemail-resources tracer: it registers a trace id under RestTracer.M_REST, exposes
 * one shared enabled instance, and returns fixed activity and message codes for info, warn and
 * error levels.
 */
package com.cisco.aesop.voicemail.rest.util;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.rest.util.RestTracer;

public class VMResourcesTracer extends RestTracer{

	public static final int E_REST_VMRSCRS = atraceLog.id("vmrs");

    public static final int A_INFO  = 1;
    public static final int MSG_INFO  = 1;

    public static final int A_WARN  = 2;
    public static final int MSG_WARN  = 2;
    
    /**
     * Activity codes are 1, 2 and 4, while message codes run 1, 2 and 3, so error is the only
     * level where the two differ.
     */
    public static final int A_ERROR = 4;
    public static final int MSG_ERROR = 3;


	 /**
	  * Uses E_REST_VMRSCRS, so this declaration must stay below it.
	  */
	 public static final int tracer_ref =
	 atraceLog.sysdb_lkup( RestTracer.M_REST,  E_REST_VMRSCRS);

	 /**
	  * Static fields initialize in textual order; this must stay below tracer_ref, or the
	  * constructor would receive 0.
	  */
	 public static final VMResourcesTracer tracer = new VMResourcesTracer(null, true);

	 /**
		 * Constructs a new VMResourcesTracer instance.
		 *
	     * @param   name        The name used for this instance.
	     * @param   isEnabled   Flag indicates if tracer is 'enabled' initially.
	     */
	    public VMResourcesTracer(final String name, final boolean isEnabled) {
	        super(tracer_ref,  name, isEnabled);
	    }
	    
	    protected int getInfoActivity(){
	    	return A_INFO;
	    }
	    
	    protected int getInfoMsg(){
	    	return MSG_INFO;
	    }
	    
	    protected int getErrorActivity(){
	    	return A_ERROR;
	    }
	    
	    protected int getErrorMsg(){
	    	return MSG_ERROR;
	    }
	    
	    protected int getWarnActivity(){
	    	return A_WARN;
	    }
	    
	    /**
	     * Warn returns 2 for both its activity and its message code.
	     */
	    protected int getWarnMsg(){
	    	return MSG_WARN;
	    }
	    
	    
	    
}

/*
 * Concrete tracer for the REST base resources. It supplies fixed activity and message ids and a
 * shared instance bound to the tracer reference looked up for the "rest" module and "bsrs" entity.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.atracesysdb.atraceLog;

public class RestTracerBase extends RestTracer
{
	
	
	public static final int E_REST_BASERSCRS   = atraceLog.id("bsrs");
	
    /**
     * Activity ids are distinct powers of two, while message ids run from 1 to 3.
     */
    public static final int A_INFO       = 1;
    
    public static final int MSG_INFO     = 1;
    
    public static final int A_WARN       = 2;
    
    public static final int MSG_WARN     = 2;
    
    public static final int A_ERROR      = 4;
    
    public static final int MSG_ERROR    = 3;
    
    
    public static final int tracer_ref = atraceLog.sysdb_lkup(
    	                                  RestTracer.M_REST,
    	                                  E_REST_BASERSCRS);
    
    
    
    /**
     * Declared after tracer_ref, so static initialization has already set the reference when this
     * constructor runs. It logs without a prefix and also prints to stdout.
     */
    public static final RestTracerBase tracer = new RestTracerBase(null,true);

    
	
	public RestTracerBase(String prefix, boolean printStdout) {
		super(tracer_ref, prefix, printStdout);
				
	}

	@Override
	protected int getErrorActivity() {
		return A_ERROR;
	}

	@Override
	protected int getErrorMsg() {
		return MSG_ERROR;
	}

	@Override
	protected int getInfoActivity() {
		return A_INFO;
	}

	@Override
	protected int getInfoMsg() {
		return MSG_INFO;
	}

	@Override
	protected int getWarnActivity() {
		return A_WARN;
	}

	@Override
	protected int getWarnMsg() {
		return MSG_WARN;
	}
}

/*
 * Defines the common REST error-log tracer, a RestTracer subclass tied to the trace entry looked
 * up from M_REST and the "comm" error identifier, with one shared static instance. Its overrides
 * return the activity and message codes for the info, warning and error levels.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * REST based Cisco AESOP Configuration Pages Common Error Log.
 */
public class RestTracerCommon extends RestTracer
{
    // Error Conditions
    public final static int E_REST_COMMON = atraceLog.id("comm");

    // Activities
    public final static int A_INFO = 1;
    public final static int MSG_INFO = 1;
    public final static int A_WARN = 2;
    public final static int MSG_WARN = 2;
    /**
     * Activity codes run 1, 2, 4 while message codes run 1, 2, 3, so the error activity and error
     * message values differ and must not be swapped.
     */
    public final static int A_ERROR = 4;
    public final static int MSG_ERROR = 3;

    // Tracer Identifier
    public final static int tracer_ref = atraceLog.sysdb_lkup(M_REST,
            E_REST_COMMON);

    // Tracer Object
    public final static RestTracerCommon tracer = new RestTracerCommon(null, true);

    public RestTracerCommon(String id, boolean goodMsg)
    {
        // Static fields initialise in textual order, so tracer_ref is already looked up when the
        // static tracer is built; declaring tracer above tracer_ref would pass 0 here.
        super(tracer_ref, id, goodMsg);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cisco.aesop.rest.util.RestTracer#getErrorActivity()
     */
    protected int getErrorActivity()
    {
        return A_ERROR;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.rest.util.RestTracer#getErrorMsg()
     */
    protected int getErrorMsg()
    {
        return MSG_ERROR;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.rest.util.RestTracer#getInfoActivity()
     */
    protected int getInfoActivity()
    {
        return A_INFO;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.rest.util.RestTracer#getInfoMsg()
     */
    protected int getInfoMsg()
    {
        return MSG_INFO;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.rest.util.RestTracer#getWarnActivity()
     */
    protected int getWarnActivity()
    {
        return A_WARN;
    }

    /* (non-Javadoc)
     * @see com.cisco.aesop.rest.util.RestTracer#getWarnMsg()
     */
    protected int getWarnMsg()
    {
        return MSG_WARN;
    }

}

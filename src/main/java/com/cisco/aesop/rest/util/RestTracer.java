/*
 * Routes info, warning, error and exception messages to the atrace log, and optionally to standard
 * output. Subclasses supply the activity and message ids, which the constructor caches. Every log
 * call then checks atraceLog.if_trace against those activities for the tracer reference before
 * writing. Levels cascade: enabling info also enables warn and error output, and enabling warn
 * also enables error.
 */
package com.cisco.aesop.rest.util;

import com.cisco.aesop.atracesysdb.atraceLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class RestTracer
{
    public static final int M_REST = atraceLog.id("rest");
    
    protected abstract int getInfoActivity();
    
    protected abstract int getWarnActivity();
    
    protected abstract int getErrorActivity();
    
    protected abstract int getInfoMsg();
    
    protected abstract int getWarnMsg();
    
    protected abstract int getErrorMsg();   
    
    private int tracerRef;
    
    private boolean printStdout;
    
    private String prefix;
        
    private int a_info;
    
    private int a_warn;
    
    private int a_error;
    
    private int msg_info;
    
    private int msg_warn;
    
    private int msg_error;
    
    
    /**
     * This constructor calls the abstract getters before any subclass fields are set, so overrides
     * must return constants rather than read instance state. A non-blank prefix gains ": ", so
     * "Auth" becomes "Auth: "; a null or blank prefix is stored as null.
     */
    public RestTracer(int tracerRef,String prefix,boolean printStdout) {
		super();
		this.printStdout = printStdout;
		this.tracerRef = tracerRef;		
		if ((prefix != null) && (prefix.trim().length() > 0))
			this.prefix = prefix+": ";
		else
			this.prefix = null;
				
		a_info     = getInfoActivity();
		a_warn     = getWarnActivity();
		a_error    = getErrorActivity();
		msg_info   = getInfoMsg();
		msg_warn   = getWarnMsg();
		msg_error  = getErrorMsg();
		
	}
    
    public boolean isPrintStdout() {
		return printStdout;
	}

	public void setPrintStdout(boolean printStdout) {
		this.printStdout = printStdout;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Stored as given, without the ": " suffix that the constructor adds.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * The message string is built only when it will be written to stdout or to the trace log.
	 */
	public void info(String message) {
		if (printStdout || isInfo()) {
			String s = prefix != null ? prefix+message : message;
			if (printStdout)
				System.out.println(s);
			if (isInfo()) {
				atraceLog.log_str(tracerRef,s,msg_info);
			}
		}
    }

    public void warn(String message) {
    	if (printStdout || isWarn()) {
    		String s = prefix != null ? prefix+message : message;
    		if (printStdout)
    			System.out.println(s);
    	    if (isWarn()) {
	    		atraceLog.log_str(tracerRef,s,msg_warn);
	    	}
    	}
    }

    public void error(String message) {
    	if (printStdout || isError()) {
    		String s = prefix != null ? prefix+message : message;
    		if (printStdout)
    			System.out.println(s);
	    	if (isError()) {
	    		atraceLog.log_str(tracerRef,s,msg_error);
	    	}
    	}
    }

    /**
     * The text is the prefix, then prefix_message and a space, then the throwable's string form,
     * followed by the stack trace written into the same buffer. Error-level tracing gates the
     * write to the log.
     */
    public void exception(String prefix_message,Throwable t) {
    	if (printStdout || isError()) {
	    	StringWriter sw = new StringWriter();
	            
	        if (prefix != null)
	        	sw.getBuffer().append(prefix);
	        
	        if (prefix_message != null)
	        	sw.getBuffer().append(prefix_message).append(" ");        
	           
	        sw.getBuffer().append(t.toString());
	
	    	PrintWriter pw = new PrintWriter(sw);
	    	t.printStackTrace(pw);        
	    	 	        
	        String s = sw.toString();
	        if (printStdout)
	        	System.out.println(s);
	        if (isError()) {
	    		atraceLog.log_str(tracerRef,s,msg_error);
	    	}	        
    	}
	}
    
    public void exception(Throwable t) {
    	exception(null,t);
	}

    public boolean isInfo() {
        return atraceLog.if_trace(tracerRef,a_info);
    }

    public boolean isWarn() {
        return (atraceLog.if_trace(tracerRef,a_warn)  || 
        		atraceLog.if_trace(tracerRef,a_info) );
    }

    public boolean isError() {
        return (atraceLog.if_trace(tracerRef,a_info)  ||
        		atraceLog.if_trace(tracerRef,a_warn)  ||
        		atraceLog.if_trace(tracerRef,a_error) );
    }

}

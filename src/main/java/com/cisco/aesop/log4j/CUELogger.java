package com.cisco.aesop.log4j;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Extension of the Logger class from log4j that uses atrace. A CUELogger 
 * is more or less a representation of the functionality necessary to 
 * get from log4j logging to atrace logging. The class itself relies upon 
 * the atrace library for most functionality.
 * <ul> 
 * <li> A CUE Logger is maintanied by a LoggerFactory, and will typically
 * be manufactured upon request for a "log4j category" through the 
 * LoggerFactory 
 * (returned by LoggerFactory.makeNewLoggerInstance(<cat-name>).
 * <li> The programmer then chooses which log4j level (debug, info, warning 
 *   etc).
 * <li> The factory is instantiated with mapping from log4j levels to 
 *   atrace levels.
 * <li> The factory maps categories names to aesop entities.
 *  
 * </ul>
 *
 */
public class CUELogger extends Logger {
	private String categoryName;
	private int atraceEntityRef;
	
	private static boolean initialized = false;
	/**
	 * These are shared by every CUELogger and are set only by init().
	 */
	private static CUEAtrace atraceImpl;
	private static ErrReport t_err;
	/*
	 * These are static / shared because level mappings between log4j and 
	 * atrace will be the same throughout (or else it would be an even
	 * more configurable implementation).
	 */
    private static int AESOP_TR_ALL_DBG;
    private static int AESOP_TR_ALL_INF;
    private static int AESOP_TR_ALL_WRN;
    private static int AESOP_TR_ALL_ERR;
    private static int AESOP_TR_ALL_CRSH;
	
    /**
     * Must be called prior to creating any instances (since sharable/static
     * data is captured here);
     * @param atr supplies the activity levels, entity refs and error logger
     */
    public static synchronized void init(CUEAtrace atr) {
    	// Only the first call takes effect. Later calls return here, so the first CUEAtrace's
    	// activities and error logger stay in use.
    	if (initialized) {
    		return;
    	}    	
    	atraceImpl = atr;
    	AESOP_TR_ALL_DBG = atr.getDebugActivity();
    	AESOP_TR_ALL_INF = atr.getInfoActivity();
    	AESOP_TR_ALL_WRN = atr.getWarnActivity();
    	AESOP_TR_ALL_ERR = atr.getErrorActivity();
    	AESOP_TR_ALL_CRSH = atr.getCrashActivity();
    	t_err = atr.getErrorLogger();
    	// Set last, so the flag is true only after every shared value is stored.
    	initialized = true;
    }

    /**
     * Requires {@link #init(CUEAtrace)} to have been called.
     * @param category
     */
    public CUELogger(String category) {
		super(category); // Logger
		categoryName = category;
		// The entity ref is looked up once, here. atraceImpl is null until init() runs, so
		// constructing a logger before then throws NullPointerException.
		atraceEntityRef = atraceImpl.getAesopEntityRef(category);
		System.out.println("Instantiate CUELogger on " + category);
		
	}

	/**
	 * Same format as in AtraceLogger: the message, a space, then t's stack trace when t is not null.
	 * message must be non-null.
	 */
	private String buildMessage(Object message, Throwable t) {
		StringWriter sw = new StringWriter();
		StringBuffer sb = new StringBuffer(message.toString());
		sb.append(" ");
		if (t != null) t.printStackTrace(new PrintWriter(sw));
		sb.append(sw.toString());
		return sb.toString();
	}
	
    public void debug(Object message) {
        
        if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_DBG)) {
            atraceLog.log_str(atraceEntityRef, message.toString(), 0);
        }
    }

    public void debug(Object message, Throwable t) {

    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_DBG)) {
            atraceLog.log_str(atraceEntityRef, buildMessage(message, t), 0);
        }
    }

    /**
     * Traced when enabled, and always reported to t_err at ESev.ERROR.
     */
    public void error(Object message) {
    	
    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_ERR)) {
            atraceLog.log_str(atraceEntityRef, message.toString(), 0);
        }
    	
    	// REVISIT translate to user friendly error code
    	t_err.reportErr(categoryName, " ", ESev.ERROR, message.toString());
    }

    public void error(Object message, Throwable t) {
    	// Built before the check because t_err needs the message whether or not tracing is on.
    	String s = buildMessage(message, t);
    	
    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_ERR)) {
            atraceLog.log_str(atraceEntityRef, s, 0);
        }
    	
    	// REVISIT translate to user friendly error code
    	t_err.reportErr(categoryName, " ", ESev.ERROR, s);
    }

    /**
     * Traced when enabled, and always reported to t_err at ESev.CRASH.
     */
    public void fatal(Object message) {
    	
    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_CRSH)) {
            atraceLog.log_str(atraceEntityRef, message.toString(), 0);
        }
    	
    	// REVISIT translate to user friendly error code
    	t_err.reportErr(categoryName, " ", ESev.CRASH, message.toString());
    }

    public void fatal(Object message, Throwable t) {
    	String s = buildMessage(message, t);
    	
    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_CRSH)) {
            atraceLog.log_str(atraceEntityRef, s, 0);
        }
    	
    	// REVISIT translate to user friendly error code
    	t_err.reportErr(categoryName, " ", ESev.CRASH, s);
    }

    public void info(Object message) {
        
        if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_INF)) {
            atraceLog.log_str(atraceEntityRef, message.toString(), 0);
        }
    }

    public void info(Object message, Throwable t) {
        
        if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_INF)) {
        	String s = buildMessage(message, t);
            atraceLog.log_str(atraceEntityRef, s, 0);
        }
    }

    public boolean isDebugEnabled() {
    	return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_DBG);
    }

    public boolean isEnabledFor(Priority level) {
    	// Matched by equals against the standard Level constants. A null level throws
    	// NullPointerException, and any other level reports disabled.
    	if (level.equals(Level.DEBUG)) {
    		return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_DBG);
    	} else if (level.equals(Level.INFO)) {
    		return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_INF);
    	} else if (level.equals(Level.WARN)) {
    		return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_WRN);
    	} else if (level.equals(Level.ERROR)) {
    		return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_ERR);
    	} else if (level.equals(Level.FATAL)) {
    		return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_CRSH);
    	} else {
    		return false; // unknown type 
    	} 
    }

    public boolean isInfoEnabled() {
    	return atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_INF);
    }

    public void warn(Object message) {
        
    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_WRN)) {
            atraceLog.log_str(atraceEntityRef, message.toString(), 0);
        }
    }

    public void warn(Object message, Throwable t) {
    	String s = buildMessage(message, t);
    	
    	if (atraceLog.if_trace(atraceEntityRef, AESOP_TR_ALL_WRN)) {
            atraceLog.log_str(atraceEntityRef, s, 0);
        }
    }
    
    public void l7dlog(Priority priority, String key, Object[] params, Throwable t) {
    	if (isEnabledFor(priority)) {
    		atraceLog.log_str(atraceEntityRef, "l7dlog called, not implemented", 0);
    	}
    }
    
    /**
     * These log() overloads only trace. They never report to t_err, even at ERROR or FATAL
     * priority.
     */
    public void log(Priority priority, Object message, Throwable t) {
    	if (this.isEnabledFor(priority)) {
    		String s = buildMessage(message, t);
    		atraceLog.log_str(atraceEntityRef, s, 0);
    	}
    }
    
    public void log(Priority priority, Object message) {
    	if (this.isEnabledFor(priority)) {
    		atraceLog.log_str(atraceEntityRef, message.toString(), 0);
    	}
    }

    public void log(String fqcn, Priority priority, Object message, Throwable t) {
    	if (this.isEnabledFor(priority)) {
    		String s = buildMessage(message, t);
    		// Example: fqcn "a.B" with message "x" traces as "a.B x " followed by the stack trace.
    		atraceLog.log_str(atraceEntityRef, fqcn + " " + s, 0);
    	}
    }

}

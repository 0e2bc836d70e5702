/*
 * Sends log messages at seven levels to up to two sinks: an ErrReport that every instance shares,
 * and the atraceLog trace stream for one module. The constructor resolves a module id into the
 * instance's trace reference, and each level method checks that reference against a level bit
 * before tracing. debug and xdebug only trace, while info, notice, warn, error and crash first
 * report to ErrReport and then trace. The Throwable overloads render the exception with its stack
 * trace; the plain message goes to ErrReport and the longer text goes to the trace. main runs
 * every level against the LTST module.
 */
package com.cisco.aesop.llama;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Its only instance state is the final tRef and the reporter is static, so an instance does not
 * change once it is built.
 */
public class LlamaTrace {
    /**
     * Entity name, passed to the ErrReport constructor and as the first argument of every
     * reportErr call.
     */
    final static String S_ENT_LLAMA = "limitsManager";
    
    // Llama trace modules
    final static int T_MOD_LLAMA       = atraceLog.id("LLMA");
    /**
     * Every module block follows the same pattern: a public id from atraceLog.id with a
     * four-letter tag, then six private level values 1, 2, 4, 8, 16 and 32, each a distinct power
     * of two, so one bit stands for one level.
     */
    public    final static int T_LSDB          = atraceLog.id("LSDB");
    private   final static int T_LSDB_XDEBUG = 1;
    private   final static int T_LSDB_DEBUG  = 2;
    private   final static int T_LSDB_INFO   = 4;
    private   final static int T_LSDB_WARN   = 8;
    private   final static int T_LSDB_ERROR  = 16;
    private   final static int T_LSDB_CRASH  = 32;

    /**
     * This block repeats the same six values, as does every block here, so a given level bit means
     * the same thing whatever module an instance was built for.
     */
    public    final static int T_LLIC          = atraceLog.id("LLIC");
    private   final static int T_LLIC_XDEBUG = 1;
    private   final static int T_LLIC_DEBUG  = 2;
    private   final static int T_LLIC_INFO   = 4;
    private   final static int T_LLIC_WARN   = 8;
    private   final static int T_LLIC_ERROR  = 16;
    private   final static int T_LLIC_CRASH  = 32;

    public    final static int T_LAPI          = atraceLog.id("LAPI");
    private   final static int T_LAPI_XDEBUG = 1;
    private   final static int T_LAPI_DEBUG  = 2;
    private   final static int T_LAPI_INFO   = 4;
    private   final static int T_LAPI_WARN   = 8;
    private   final static int T_LAPI_ERROR  = 16;
    private   final static int T_LAPI_CRASH  = 32;

    public    final static int T_LIVR          = atraceLog.id("LIVR");
    private   final static int T_LIVR_XDEBUG = 1;
    private   final static int T_LIVR_DEBUG  = 2;
    private   final static int T_LIVR_INFO   = 4;
    private   final static int T_LIVR_WARN   = 8;
    private   final static int T_LIVR_ERROR  = 16;
    private   final static int T_LIVR_CRASH  = 32;

    public    final static int T_LFEA          = atraceLog.id("LFEA");
    private   final static int T_LFEA_XDEBUG = 1;
    private   final static int T_LFEA_DEBUG  = 2;
    private   final static int T_LFEA_INFO   = 4;
    private   final static int T_LFEA_WARN   = 8;
    private   final static int T_LFEA_ERROR  = 16;
    private   final static int T_LFEA_CRASH  = 32;

    public    final static int T_LPLT          = atraceLog.id("LPLT");
    private   final static int T_LPLT_XDEBUG = 1;
    private   final static int T_LPLT_DEBUG  = 2;
    private   final static int T_LPLT_INFO   = 4;
    private   final static int T_LPLT_WARN   = 8;
    private   final static int T_LPLT_ERROR  = 16;
    private   final static int T_LPLT_CRASH  = 32;

    public    final static int T_LVMP          = atraceLog.id("LVMP");
    private   final static int T_LVMP_XDEBUG = 1;
    private   final static int T_LVMP_DEBUG  = 2;
    private   final static int T_LVMP_INFO   = 4;
    private   final static int T_LVMP_WARN   = 8;
    private   final static int T_LVMP_ERROR  = 16;
    private   final static int T_LVMP_CRASH  = 32;

    public    final static int T_LPRT          = atraceLog.id("LPRT");
    private   final static int T_LPRT_XDEBUG = 1;
    private   final static int T_LPRT_DEBUG  = 2;
    private   final static int T_LPRT_INFO   = 4;
    private   final static int T_LPRT_WARN   = 8;
    private   final static int T_LPRT_ERROR  = 16;
    private   final static int T_LPRT_CRASH  = 32;

    public    final static int T_LCLI          = atraceLog.id("LCLI");
    private   final static int T_LCLI_XDEBUG = 1;
    private   final static int T_LCLI_DEBUG  = 2;
    private   final static int T_LCLI_INFO   = 4;
    private   final static int T_LCLI_WARN   = 8;
    private   final static int T_LCLI_ERROR  = 16;
    private   final static int T_LCLI_CRASH  = 32;

    public    final static int T_LVMM          = atraceLog.id("LVMM");
    private   final static int T_LVMM_XDEBUG = 1;
    private   final static int T_LVMM_DEBUG  = 2;
    private   final static int T_LVMM_INFO   = 4;
    private   final static int T_LVMM_WARN   = 8;
    private   final static int T_LVMM_ERROR  = 16;
    private   final static int T_LVMM_CRASH  = 32;

    public    final static int T_LHST          = atraceLog.id("LHST");
    private   final static int T_LHST_XDEBUG = 1;
    private   final static int T_LHST_DEBUG  = 2;
    private   final static int T_LHST_INFO   = 4;
    private   final static int T_LHST_WARN   = 8;
    private   final static int T_LHST_ERROR  = 16;
    private   final static int T_LHST_CRASH  = 32;

    public    final static int T_LLNG          = atraceLog.id("LLNG");
    private   final static int T_LLNG_XDEBUG = 1;
    private   final static int T_LLNG_DEBUG  = 2;
    private   final static int T_LLNG_INFO   = 4;
    private   final static int T_LLNG_WARN   = 8;
    private   final static int T_LLNG_ERROR  = 16;
    private   final static int T_LLNG_CRASH  = 32;

    public    final static int T_LTST          = atraceLog.id("LTST");
    private   final static int T_LTST_XDEBUG = 1;
    private   final static int T_LTST_DEBUG  = 2;
    private   final static int T_LTST_INFO   = 4;
    private   final static int T_LTST_WARN   = 8;
    private   final static int T_LTST_ERROR  = 16;
    private   final static int T_LTST_CRASH  = 32;

    public    final static int T_LLMT          = atraceLog.id("LLMT");
    private   final static int T_LLMT_XDEBUG = 1;
    private   final static int T_LLMT_DEBUG  = 2;
    private   final static int T_LLMT_INFO   = 4;
    private   final static int T_LLMT_WARN   = 8;
    private   final static int T_LLMT_ERROR  = 16;
    private   final static int T_LLMT_CRASH  = 32;

    public    final static int T_LVMC          = atraceLog.id("LVMC");
    private   final static int T_LVMC_XDEBUG = 1;
    private   final static int T_LVMC_DEBUG  = 2;
    private   final static int T_LVMC_INFO   = 4;
    private   final static int T_LVMC_WARN   = 8;
    private   final static int T_LVMC_ERROR  = 16;
    private   final static int T_LVMC_CRASH  = 32;

    public    final static int T_LUTL          = atraceLog.id("LUTL");
    private   final static int T_LUTL_XDEBUG = 1;
    private   final static int T_LUTL_DEBUG  = 2;
    private   final static int T_LUTL_INFO   = 4;
    private   final static int T_LUTL_WARN   = 8;
    private   final static int T_LUTL_ERROR  = 16;
    private   final static int T_LUTL_CRASH  = 32;

    public    final static int T_LTCV          = atraceLog.id("LTCV");
    private   final static int T_LTCV_XDEBUG = 1;
    private   final static int T_LTCV_DEBUG  = 2;
    private   final static int T_LTCV_INFO   = 4;
    private   final static int T_LTCV_WARN   = 8;
    private   final static int T_LTCV_ERROR  = 16;
    private   final static int T_LTCV_CRASH  = 32;
        
    /**
     * The generic levels used by the methods come from the LTST block. This works for any module
     * passed to the constructor only because every block holds identical values; if one block's
     * values changed, only the LTST values would take effect here.
     */
    private final static int T_XDEBUG = T_LTST_XDEBUG;
    private final static int T_DEBUG  = T_LTST_DEBUG;
    private final static int T_INFO   = T_LTST_INFO;
    /**
     * NOTICE shares the INFO bit, 4, so enabling info tracing also enables notice tracing, and the
     * two cannot be told apart by level.
     */
    private final static int T_NOTICE = T_LTST_INFO;
    private final static int T_WARN   = T_LTST_WARN;
    private final static int T_ERROR  = T_LTST_ERROR;
    private final static int T_CRASH  = T_LTST_CRASH;

    /**
     * Every log_str call in this class passes this value, including the info-through-crash calls
     * marked "For now".
     */
    private final static int M_DEBUG  = 0; //Module for debug message
 
    /**
     * Static, so all instances share one reporter built with S_ENT_LLAMA.
     */
    private final static ErrReport syslog = new ErrReport(S_ENT_LLAMA);

    /**
     * Set once in the constructor; every if_trace and log_str call uses it, so trace output goes
     * to the module resolved at construction.
     */
    private final int tRef;

    /**
     * module is expected to be one of the public ids above, for example T_LTST as main passes.
     */
    public LlamaTrace(int module) {
        this.tRef = atraceLog.sysdb_lkup(T_MOD_LLAMA, module);
    }

    /**
     * Joins msg, a newline and the full stack trace printed into a StringWriter. For example,
     * "load failed" with an exception gives "load failed", then the exception line, then one "at
     * ..." line per frame. A null ex throws NullPointerException at printStackTrace.
     */
    private String buildMessage(String msg, Throwable ex) {
        StringWriter sw = new StringWriter();
        sw.write(msg);
        sw.write('\n');
        ex.printStackTrace(new PrintWriter(sw));
        return sw.getBuffer().toString();
    }

    /**
     * Traces only and never reports to ErrReport; the message is dropped unless the DEBUG bit, 2,
     * is enabled for tRef.
     */
    public void debug(String msg) {
        if (atraceLog.if_trace(tRef, T_DEBUG)) {
            atraceLog.log_str(tRef, msg, M_DEBUG);
        }
    }

    /**
     * The stack-trace text is built even when debug tracing is off, because buildMessage runs
     * before the if_trace check.
     */
    public void debug(String msg, Throwable exception) {
        debug(buildMessage(msg, exception));
    }

    /**
     * Works like debug but is gated on the XDEBUG bit, 1.
     */
    public void xdebug(String msg) {
        if (atraceLog.if_trace(tRef, T_XDEBUG)) {
            atraceLog.log_str(tRef, msg, M_DEBUG);
        }
    }

    public void xdebug(String msg, Throwable exception) {
        xdebug(buildMessage(msg, exception));
    }

    /**
     * Reports to ErrReport unconditionally and then traces only if the INFO bit is set, so the
     * report does not depend on trace settings.
     */
    public void info(String msg) {
        String evtmsg = "INFO";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.INFO, msg);
        if (atraceLog.if_trace(tRef, T_INFO)) {
            atraceLog.log_str(tRef, msg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * Splits the output: the short msg goes to ErrReport and longmsg goes only to the trace.
     */
    public void info(String msg, String longmsg) {
        String evtmsg = "INFO";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.INFO, msg);
        if (atraceLog.if_trace(tRef, T_INFO)) {
            atraceLog.log_str(tRef, longmsg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * Since buildMessage puts msg first, the trace receives the message plus the stack trace while
     * ErrReport receives the message alone.
     */
    public void info(String msg, Throwable exception) {
        info(msg, buildMessage(msg, exception));
    }

    /**
     * Gated on T_NOTICE, which is the INFO bit, so it traces exactly when info does, while
     * reporting with ESev.NOTICE instead of ESev.INFO.
     */
    public void notice(String msg) {
        String evtmsg = "NOTICE";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.NOTICE, msg);
        if (atraceLog.if_trace(tRef, T_NOTICE)) {
            atraceLog.log_str(tRef, msg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * Same short/long split as the two-string info overload, with ESev.NOTICE.
     */
    public void notice(String msg, String longmsg) {
        String evtmsg = "NOTICE";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.NOTICE, msg);
        if (atraceLog.if_trace(tRef, T_NOTICE)) {
            atraceLog.log_str(tRef, longmsg, M_DEBUG); //For now use M_DEBUG
        }
    }

    public void notice(String msg, Throwable exception) {
        notice(msg, buildMessage(msg, exception));
    }

    /**
     * Reports with ESev.WARN and traces on the WARN bit, 8.
     */
    public void warn(String msg) {
        String evtmsg = "WARN";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.WARN, msg);
        if (atraceLog.if_trace(tRef, T_WARN)) {
            atraceLog.log_str(tRef, msg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * msg goes to ErrReport and longmsg to the trace, gated on bit 8.
     */
    public void warn(String msg, String longmsg) {
        String evtmsg = "WARN";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.WARN, msg);
        if (atraceLog.if_trace(tRef, T_WARN)) {
            atraceLog.log_str(tRef, longmsg, M_DEBUG); //For now use M_DEBUG
        }
    }

    public void warn(String msg, Throwable exception) {
        warn(msg, buildMessage(msg, exception));
    }

    /**
     * Reports with ESev.ERROR and traces on the ERROR bit, 16.
     */
    public void error(String msg) {
        String evtmsg = "ERROR";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.ERROR, msg);
        if (atraceLog.if_trace(tRef, T_ERROR)) {
            atraceLog.log_str(tRef, msg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * Same split as the other two-string overloads, gated on bit 16.
     */
    public void error(String msg, String longmsg) {
        String evtmsg = "ERROR";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.ERROR, msg);
        if (atraceLog.if_trace(tRef, T_ERROR)) {
            atraceLog.log_str(tRef, longmsg, M_DEBUG); //For now use M_DEBUG
        }
    }

    public void error(String msg, Throwable exception) {
        error(msg, buildMessage(msg, exception));
    }

    /**
     * Reports with ESev.CRASH and traces on bit 32; nothing here stops the process, so the caller
     * continues once it returns.
     */
    public void crash(String msg) {
        String evtmsg = "";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.CRASH, msg);
        if (atraceLog.if_trace(tRef, T_CRASH)) {
            atraceLog.log_str(tRef, msg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * Same short/long split, gated on the CRASH bit.
     */
    public void crash(String msg, String longmsg) {
        String evtmsg = "";
        syslog.reportErr(S_ENT_LLAMA, evtmsg, ESev.CRASH, msg);
        if (atraceLog.if_trace(tRef, T_CRASH)) {
            atraceLog.log_str(tRef, longmsg, M_DEBUG); //For now use M_DEBUG
        }
    }

    /**
     * The stack trace reaches only the trace, and only if bit 32 is set; ErrReport still gets msg.
     */
    public void crash(String msg, Throwable exception) {
        crash(msg, buildMessage(msg, exception));
    }

    //TEST CASE
    public static void main(String[] args) {
        System.out.println("Log test");
        // Smoke run on the test module: each level is called once plain and once with an
        // exception. Which lines reach the trace depends on the bits enabled for LTST, while the
        // info, warn, error and crash calls always reach ErrReport.
        LlamaTrace lmlog = new LlamaTrace(LlamaTrace.T_LTST);

        // Test debug message
        Exception e = new Exception("DC: Test LlamaTrace Debug");
        // Neither debug call reaches ErrReport, so with the DEBUG bit off they leave no output.
        lmlog.debug("DC: testing debug");
        lmlog.debug("DC: testing debug with exception", e);

        // Test xdebug message
        Exception xe = new Exception("DC: Test LlamaTrace Xdebug");
        lmlog.xdebug("DC: testing xdebug");
        lmlog.xdebug("DC: testing xdebug with exception",xe);

        // Test info message
        Exception info = new Exception("DC: Test LlamaTrace Info");
        lmlog.info("DC: testing info");
        lmlog.info("DC: testing info with exception", info);

        // Test warn message
        Exception w = new Exception("DC: Test LlamaTrace Warn");
        lmlog.warn("DC: testing warn");
        lmlog.warn("DC: testing warn with exception", w);

        // Test error message
        Exception err = new Exception("DC: Test LlamaTrace Error");
        lmlog.error("DC: testing error");
        lmlog.error("DC: testing error with exception",err);

        // Test crash message
        Exception crash = new Exception("DC: Test LlamaTrace Crash");
        // crash only logs, so main returns normally after these calls.
        lmlog.crash("DC: testing crash");
        lmlog.crash("DC: testing crash with exception", crash);

    }
}

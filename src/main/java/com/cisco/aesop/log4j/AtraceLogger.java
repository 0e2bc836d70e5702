/*
 * Adapts log4j Logger calls to atrace: each level has its own activity code, and a message is
 * written with atraceLog.log_str to the entity reference only when atraceLog.if_trace reports that
 * activity traced. Error and fatal calls also always pass the text to the ErrReport, with severity
 * ERROR or CRASH, whether or not tracing is on. The generic log and l7dlog methods choose the
 * activity through isEnabledFor, and buildMessage supplies the message-plus-stack-trace text for
 * the Throwable overloads.
 */
package com.cisco.aesop.log4j;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class AtraceLogger extends Logger {
    private final ErrReport errReport;
    private final int entityRef;
    private final int actDebug;
    private final int actInfo;
    private final int actWarn;
    private final int actError;
    private final int actFatal;

    public AtraceLogger(String name, int entityRef, int actDebug,
            int actInfo, int actWarn, int actError, int actFatal, ErrReport errReport) {
        super(name);
        // Rejected at construction because error and fatal call errReport on every invocation, so
        // a null here would otherwise fail only at the first error log.
        if (errReport == null) {
            // TODO localise message
            throw new NullPointerException("errReport is null");
        }
        this.errReport = errReport;
        this.entityRef = entityRef;
        this.actDebug = actDebug;
        this.actInfo = actInfo;
        this.actWarn = actWarn;
        this.actError = actError;
        this.actFatal = actFatal;
    }

    /**
     * Build a detailed message comprising the message and the stack trace of
     * the given throwable.
     */
    private static String buildMessage(Object message, Throwable t) {
        StringWriter sw = new StringWriter();
        // The result is message.toString(), a space, then the stack trace; with t null the trace
        // part is empty, so message "x" gives "x " with a trailing space. A null message throws
        // NullPointerException here.
        StringBuffer sb = new StringBuffer(message.toString());
        sb.append(" ");
        if (t != null) t.printStackTrace(new PrintWriter(sw));
        sb.append(sw.toString());
        return sb.toString();
    }

    public void debug(Object message) {

        if (atraceLog.if_trace(entityRef, actDebug)) {
            atraceLog.log_str(entityRef, message.toString(), 0);
        }
    }

    public void debug(Object message, Throwable t) {

        if (atraceLog.if_trace(entityRef, actDebug)) {
            atraceLog.log_str(entityRef, buildMessage(message, t), 0);
        }
    }

    public void error(Object message) {
        String m = message.toString();
        if (atraceLog.if_trace(entityRef, actError)) {
            atraceLog.log_str(entityRef, m, 0);
        }
        // Reported even when the trace check above is false, so error text reaches ErrReport
        // regardless of trace settings; name is the logger name inherited from log4j.
        errReport.reportErr(name, " ", ESev.ERROR, m);
    }

    public void error(Object message, Throwable t) {
        // A null Throwable skips buildMessage, so the text has no trailing space, unlike
        // fatal(message, null), which always goes through buildMessage.
        String m = t == null ? message.toString() : buildMessage(message, t);
        if (atraceLog.if_trace(entityRef, actError)) {
            atraceLog.log_str(entityRef, m, 0);
        }
        errReport.reportErr(name, " ", ESev.ERROR, m);
    }

    public void fatal(Object message) {
        String m = message.toString();
        if (atraceLog.if_trace(entityRef, actFatal)) {
            atraceLog.log_str(entityRef, m, 0);
        }
        errReport.reportErr(name, " ", ESev.CRASH, m);
    }

    public void fatal(Object message, Throwable t) {
        String s = buildMessage(message, t);
        if (atraceLog.if_trace(entityRef, actFatal)) {
            atraceLog.log_str(entityRef, s, 0);
        }
        errReport.reportErr(name, " ", ESev.CRASH, s);
    }

    public void info(Object message) {

        if (atraceLog.if_trace(entityRef, actInfo)) {
            atraceLog.log_str(entityRef, message.toString(), 0);
        }
    }

    public void info(Object message, Throwable t) {

        // The stack trace is formatted only inside the check, so a disabled info level does no
        // string building.
        if (atraceLog.if_trace(entityRef, actInfo)) {
            String s = buildMessage(message, t);
            atraceLog.log_str(entityRef, s, 0);
        }
    }

    public boolean isDebugEnabled() {
        return atraceLog.if_trace(entityRef, actDebug);
    }

    public boolean isEnabledFor(Priority level) {
        // Compares the level's integer value with log4j's standard constants; a custom level with
        // any other value counts as disabled, so log and l7dlog then write nothing.
        switch (level.toInt()) {
        case Priority.DEBUG_INT:
            return atraceLog.if_trace(entityRef, actDebug);
        case Priority.INFO_INT:
            return atraceLog.if_trace(entityRef, actInfo);
        case Priority.WARN_INT:
            return atraceLog.if_trace(entityRef, actWarn);
        case Priority.ERROR_INT:
            return atraceLog.if_trace(entityRef, actError);
        case Priority.FATAL_INT:
            return atraceLog.if_trace(entityRef, actFatal);
        default:
            return false; // unknown type
        }
    }

    public boolean isInfoEnabled() {
        return atraceLog.if_trace(entityRef, actInfo);
    }

    public void warn(Object message) {

        if (atraceLog.if_trace(entityRef, actWarn)) {
            atraceLog.log_str(entityRef, message.toString(), 0);
        }
    }

    public void warn(Object message, Throwable t) {

        if (atraceLog.if_trace(entityRef, actWarn)) {
            atraceLog.log_str(entityRef, buildMessage(message, t), 0);
        }
    }

    public void l7dlog(Priority priority, String key, Object[] params, Throwable t) {
        if (isEnabledFor(priority)) {
            // Only a fixed notice is traced; key, params and t are not used.
            atraceLog.log_str(entityRef, "l7dlog called, not implemented", 0);
        }
    }

    public void log(Priority priority, Object message, Throwable t) {
        if (this.isEnabledFor(priority)) {
            String s = buildMessage(message, t);
            atraceLog.log_str(entityRef, s, 0);
        }
    }

    public void log(Priority priority, Object message) {
        if (this.isEnabledFor(priority)) {
            atraceLog.log_str(entityRef, message.toString(), 0);
        }
    }

    public void log(String fqcn, Priority priority, Object message, Throwable t) {
        if (this.isEnabledFor(priority)) {
            String s = buildMessage(message, t);
            // The fqcn is joined by a space, e.g. fqcn "a.B" and message "x" with t null give "a.B
            // x ".
            atraceLog.log_str(entityRef, fqcn + " " + s, 0);
        }
    }

}

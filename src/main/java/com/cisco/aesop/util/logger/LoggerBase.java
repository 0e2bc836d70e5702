package com.cisco.aesop.util.logger;

import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

/**
 * Error log of one module and entity, written through ErrReport.
 */
public class LoggerBase {

    private ErrReport err;
    private String entity;

    protected LoggerBase(String module, String entity) {
        err = new ErrReport(module);
        this.entity = entity;
    }

    public void logError(String function, String msg) {
        err.reportErr(entity, function, ESev.ERROR, msg);
    }
}

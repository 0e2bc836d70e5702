/*
 * Appends report lines, each with a timestamp, to messages.log in the aesop.data folder (default
 * data), opening the log on first use.
 */
package com.cisco.aesop.err;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Error reports of one facility, written with their severity to the error log
 * <code>messages.log</code> in the data folder (system property <code>aesop.data</code>).
 */
public class ErrReport {

    private static PrintWriter out;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");

    private final String facility;

    public ErrReport(String facility) {
        this.facility = facility;
    }

    public void reportErr(String module, String function, ESev sev, String msg) {
        // E.g. facility F, module db, empty function, sev WARN and msg x give "F-db WARN: x".
        write(facility + "-" + module + (function.length() > 0 ? " " + function : "") + " " + sev + ": " + msg);
    }

    /**
     * Static and synchronized because the one writer and the SimpleDateFormat, which is not
     * thread-safe, serve every instance.
     */
    private static synchronized void write(String line) {
        try {
            if (out == null) {
                File dir = new File(System.getProperty("aesop.data", "data"));
                dir.mkdirs();
                out = new PrintWriter(new FileWriter(new File(dir, "messages.log"), true), true);
            }
            out.println(sdf.format(new Date()) + " " + line);
        } catch (java.io.IOException e) {
            // Opening failed: the line goes to standard error and out stays null, so the next call
            // tries again.
            System.err.println(line);
        }
    }
}

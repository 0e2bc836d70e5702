/*
 * Checks that a trace handle looked up from two ids traces only at levels up to the one set for
 * its path, and that log_str writes the path, number and text to atrace.log under aesop.data.
 */
package com.cisco.aesop.atracesysdb;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class atraceLogTest {

    @Test
    public void linesAtOrBelowTheHandleLevelAreTracedToTheTraceFile() throws Exception {
        int h = atraceLog.sysdb_lkup(atraceLog.id("test"), atraceLog.id("lvl"));
        atraceLog.setLevel("test/lvl", 2);
        assertTrue(atraceLog.if_trace(h, 2));
        assertFalse(atraceLog.if_trace(h, 3));
        atraceLog.log_str(h, "hello trace", 7);
        String log = new String(Files.readAllBytes(new File(System.getProperty("aesop.data", "data"), "atrace.log").toPath()));
        assertTrue(log.contains("test/lvl #7 hello trace"));
    }
}

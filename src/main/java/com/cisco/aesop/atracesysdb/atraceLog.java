package com.cisco.aesop.atracesysdb;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The trace facility. A module and an entity, each named by a four-letter id, make a
 * trace handle; a line is written when the level asked for is at or below the level
 * set for the handle. Lines go to the trace file <code>atrace.log</code> in the data
 * folder (system property <code>aesop.data</code>). The level is set for all handles by
 * the system property <code>aesop.trace.level</code> (default 1), and for one handle by
 * <code>setLevel</code>; once a trace setting is written for the handle's entity in sysdb
 * (<code>serve</code>), by the activity bits set in it.
 */
public class atraceLog {

    private static final HashMap handles = new HashMap();
    private static final HashMap names = new HashMap();
    private static final HashMap levels = new HashMap();
    private static final HashMap settings = new HashMap();
    private static int defaultLevel = Integer.getInteger("aesop.trace.level", 1).intValue();
    private static PrintWriter out;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss.SSS");

    /** The int form of a four-letter id. */
    public static int id(String name) {
        int v = 0;
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (i < name.length() ? (name.charAt(i) & 0xff) : ' ');
        return v;
    }

    private static String name(int id) {
        StringBuffer sb = new StringBuffer();
        for (int i = 3; i >= 0; i--)
            sb.append((char) ((id >> (8 * i)) & 0xff));
        return sb.toString().trim();
    }

    /** The handle of an entity of a module. */
    public static synchronized int sysdb_lkup(int module, int entity) {
        String key = name(module) + "/" + name(entity);
        Integer h = (Integer) handles.get(key);
        if (h == null) {
            h = Integer.valueOf(handles.size() + 1);
            handles.put(key, h);
            names.put(h, key);
        }
        return h.intValue();
    }

    /** Sets the level of one handle, or of all handles when the name is null. */
    public static synchronized void setLevel(String moduleEntity, int level) {
        if (moduleEntity == null)
            defaultLevel = level;
        else
            levels.put(moduleEntity, Integer.valueOf(level));
    }

    /** A handle with a trace setting traces the activities whose bits are all set in it. */
    public static synchronized boolean if_trace(int handle, int level) {
        Integer m = (Integer) settings.get(names.get(Integer.valueOf(handle)));
        if (m != null)
            return (m.intValue() & level) == level;
        Integer l = (Integer) levels.get(names.get(Integer.valueOf(handle)));
        return level <= (l == null ? defaultLevel : l.intValue());
    }

    /**
     * Serves the trace setting of each entity of the trace command file
     * (<code>usr/trace/trace.tcmd</code> under <code>aesop.home</code>) in sysdb
     * <code>/sw/debug/atrace/&lt;module&gt; &lt;entity&gt; trace_setting</code>; a setting
     * written there decides what the entity's handle traces from then on.
     */
    public static void serve() throws Exception {
        BufferedReader r = new BufferedReader(new FileReader(System.getProperty("aesop.home", "") + "/usr/trace/trace.tcmd"));
        try {
        for (String l; (l = r.readLine()) != null;) {
            final String[] w = l.trim().split(" +");
            if (w.length != 6 || !w[2].equals("ENTITY") || !w[4].equals("ENT_ID"))
                continue;
            sysdbProducer p = new sysdbProducer("/sw/debug/atrace/" + w[1]);
            p.node_attach("<attrList><attrDecl type=\"INT32\"><node>" + w[3] + "</node><attr>trace_setting</attr><value>"
                + ((1 << defaultLevel) - 1) + "</value></attrDecl></attrList>");
            p.node_handle(w[3], new sysdbProvider() {
                public void startup(sysdbProducer p) { }
                public attrValue get(sysdbProducer p, sysdbAttr a, attrValue v) { return null; }
                public boolean check(sysdbProducer p, sysdbAttr a, attrValue v) { return true; }
                public void commit(sysdbProducer p, sysdbAttr a, attrValue v) {
                    synchronized (atraceLog.class) {
                        settings.put(w[1] + "/" + w[3], Integer.valueOf(v.int32()));
                    }
                }
            });
        }
        } finally {
            r.close();
        }
    }

    private static synchronized void write(int handle, String text) {
        try {
            if (out == null) {
                File dir = new File(System.getProperty("aesop.data", "data"));
                dir.mkdirs();
                out = new PrintWriter(new FileWriter(new File(dir, "atrace.log"), true), true);
            }
            Object n = names.get(Integer.valueOf(handle));
            out.println(sdf.format(new Date()) + " " + Thread.currentThread().getName() + " "
                    + (n == null ? String.valueOf(handle) : n) + " " + text);
        } catch (java.io.IOException e) {
            System.err.println("atrace: " + e);
        }
    }

    public static void log(int handle, int msg) {
        write(handle, "#" + msg);
    }

    public static void log_str(int handle, String s, int msg) {
        write(handle, "#" + msg + " " + s);
    }

    public static void log_int(int handle, int msg, int i1, int i2) {
        write(handle, "#" + msg + " " + i1 + " " + i2);
    }

    public static void clog(int handle, int msg, long taskId) {
        write(handle, "[" + taskId + "] #" + msg);
    }

    public static void clog_str(int handle, String s, int msg, long taskId) {
        write(handle, "[" + taskId + "] #" + msg + " " + s);
    }

    public static void clog_int(int handle, int msg, int i1, int i2, long taskId) {
        write(handle, "[" + taskId + "] #" + msg + " " + i1 + " " + i2);
    }
}

package com.cisco.aesop.startup;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.util.ArrayList;

/**
 * Startup synchronization of the applications of one process. Each application, by name, says
 * which phase it has arrived at, and waits for a phase of the system. The system is at the lowest
 * phase any application has arrived at or waits for, so waitfor(p) returns once every application
 * has done the work it does before p. Each application's phase, and the system's as "cli", are
 * published in sysdb <code>/sw/info/ps</code>, node = name, attribute "phase" (100 is online).
 */
public class StartupSync {

    public static final Integer APP_STARTING = Integer.valueOf(10);
    public static final Integer APP_SERV_DONE = Integer.valueOf(20);
    public static final Integer APP_SERV2_READY = Integer.valueOf(30);
    public static final Integer APP_SERV2_CONF_READY = Integer.valueOf(40);
    public static final Integer APP_CONF_READY = Integer.valueOf(50);
    public static final Integer APP_CONF_DONE = Integer.valueOf(60);
    public static final Integer APP_ONLINE_READY = Integer.valueOf(70);
    public static final Integer APP_ONLINE = Integer.valueOf(100);

    private static final ArrayList apps = new ArrayList();
    private static int systemPhase = 0;
    private static int traceHandle = atraceLog.sysdb_lkup(atraceLog.id("PLAT"), atraceLog.id("STRT"));

    private String name;
    private int phase = 0;

    public StartupSync(String name) {
        this.name = name;
        synchronized (apps) {
            apps.add(this);
        }
    }

    public void arrived(Integer p) {
        synchronized (apps) {
            advance(p.intValue());
        }
        publish(name, p.intValue());
    }

    public void waitfor(Integer p) throws InterruptedException {
        synchronized (apps) {
            advance(p.intValue());
            while (systemPhase < p.intValue())
                apps.wait();
        }
    }

    /** Moves this application on to p and recomputes the system phase. Called holding apps. */
    private void advance(int p) {
        if (p > phase)
            phase = p;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < apps.size(); i++)
            min = Math.min(min, ((StartupSync) apps.get(i)).phase);
        if (min > systemPhase) {
            systemPhase = min;
            apps.notifyAll();
            publish("cli", min);
        }
    }

    private static void publish(String node, int p) {
        if (atraceLog.if_trace(traceHandle, 1))
            atraceLog.log_str(traceHandle, node + " phase " + p, 0);
        try {
            sysdbAccess ps = new sysdbAccess("/sw/info/ps");
            try {
                ps.set(node, "phase", new attrValue(p));
            } finally {
                ps.relse();
            }
        } catch (sysdbException e) {
            if (atraceLog.if_trace(traceHandle, 1))
                atraceLog.log_str(traceHandle, "cannot publish " + node + " phase: " + e.getMessage(), 0);
        }
    }
}

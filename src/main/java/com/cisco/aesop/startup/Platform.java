/*
 * Brings up the platform in a single process. It creates the data folder, starts the sysdb server,
 * starts each service in a fixed order, and then runs embedded Tomcat over every directory in the
 * webapps folder, blocking until the server stops. A part that returns is run in place through
 * start, which logs and swallows any failure so the later parts still run. A part that blocks is
 * run through daemon on a daemon thread of its own. The system properties aesop.data,
 * aesop.webapps, aesop.http.port, aesop.wf.http.port and aesop.monitor.* set the folders, ports
 * and monitor settings.
 */
package com.cisco.aesop.startup;

import java.io.File;
import java.util.Timer;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;

import com.cisco.aesop.agc.agcSysdbProvider;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.configapi.ConfigAPI;
import com.cisco.aesop.cue.tomcat.monitor.CueHttpMonitor;
import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.llama.LlamaMainThread;
import com.cisco.aesop.mgmt.MgmtAgent;
import com.cisco.aesop.entity.AesopEntityProvider;
import com.cisco.aesop.err.ErrReport;
import com.cisco.aesop.gui.cme.ITSSyncWorker;
import com.cisco.aesop.gui.cme.RefreshTask;
import com.cisco.aesop.gui.cme.SyslogDaemon;
import com.cisco.aesop.log4j.AtraceLoggerFactory;
import com.cisco.aesop.mgmt.snmp.SnmpAgent;
import com.cisco.aesop.sitemanager.SiteManager;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.webapp.Webapp;

/**
 * Starts the platform in one JVM: the sysdb store, the database schema, each daemon and
 * embedded Tomcat with every web application under <code>webapps/</code>. Logs one line per
 * part started or left out.
 */
public class Platform {

    static void log(String part, String what) {
        System.out.println("platform: " + part + ": " + what);
    }

    /** A part of the platform. */
    interface Part {
        void run() throws Exception;
    }

    /** Runs one part; a part that fails is logged and left out. */
    static void start(String part, Part r) {
        try {
            // Catching Throwable rather than Exception means errors thrown by a part are also
            // logged, and startup goes on.
            r.run();
            log(part, "started");
        } catch (Throwable t) {
            log(part, "left out: " + t);
        }
    }

    /** Runs a part that never returns on a thread of its own. */
    static void daemon(String part, Part r) {
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                log(part, "stopped: " + e);
            }
        }, part);
        // Daemon threads do not keep the JVM alive; the process stays up only through the await at
        // the end of main.
        t.setDaemon(true);
        t.start();
        // This is logged as soon as the thread is launched, before the part has done any work; a
        // part that later returns normally logs nothing more.
        log(part, "started");
    }

    public static void main(String[] args) throws Exception {
        new File(System.getProperty("aesop.data", "data")).mkdirs();
        // sysdb is started outside start(), so a failure here ends main with an exception instead
        // of being logged and skipped.
        com.cisco.aesop.sysdb.sysdbServer.start();
        // The port shown is the property named by sysdbServer.PORT_PROPERTY, or DEFAULT_PORT when
        // that property is unset or is not a number.
        log("sysdb", "started on port " + Integer.getInteger(com.cisco.aesop.sysdb.sysdbServer.PORT_PROPERTY, com.cisco.aesop.sysdb.sysdbServer.DEFAULT_PORT));
        // From here on, parts start in the listed order, each once the previous one has returned
        // or, for daemon parts, once its thread has been launched.
        start("log4j to atrace", () -> new AtraceLoggerFactory(new String[] { "com.cisco.aesop", "org.apache" },
            atraceLog.id("PLAT"), new int[] { atraceLog.id("l4j"), atraceLog.id("apch") }, 3, 2, 1, 1, 1, new ErrReport("platform")));
        start("database schema", () -> DBSetup.createSchema());
        start("user store", () -> UmStoreSysdb.start());
        daemon("configapi", () -> new ConfigAPI());
        daemon("sitemanager", () -> new SiteManager());
        start("agc provider", () -> new agcSysdbProvider());
        daemon("licence manager", () -> new LlamaMainThread());
        start("ldap directory", () -> directory.LdapDirectory.start());
        start("entity provider", () -> new AesopEntityProvider().start());
        daemon("webapp", () -> new Webapp());
        start("voicemail engine", () -> MailboxManager.getInstance());
        start("management agent", () -> MgmtAgent.getInstance().start());
        start("snmp agent", () -> SnmpAgent.getInstance().start());
        start("vve subsystem", () -> com.cisco.aesop.wf.vve.SubsystemVVE.start());
        start("workflow engine", () -> com.cisco.wf.engine.WorkflowEngine.start());
        start("aaa configuration", () -> com.cisco.aesop.aaa.AaaConfig.start());
        start("trace settings", () -> atraceLog.serve());
        start("backup service", () -> backup.BackupRestore.start());
        start("scheduler", () -> com.cisco.aesop.scheduler.ScheduledTaskManager.start());
        start("smtp", () -> new com.cisco.aesop.smtp.SmtpService().start());
        start("syslog daemon", () -> SyslogDaemon.getInstance().start());
        // The Timer's own thread is a daemon named "cme refresh"; RefreshTask runs first after
        // INTERVAL_TIME milliseconds and then every INTERVAL_TIME milliseconds.
        start("cme refresh", () -> new Timer("cme refresh", true).schedule(new RefreshTask(), ITSSyncWorker.INTERVAL_TIME, ITSSyncWorker.INTERVAL_TIME));

        Tomcat tomcat = new Tomcat();
        // Integer.getInteger falls back to 80 when aesop.http.port is unset or is not a number;
        // the same rule gives 8080 for aesop.wf.http.port below.
        tomcat.setPort(Integer.getInteger("aesop.http.port", 80).intValue());
        Connector triggers = new Connector("HTTP/1.1");
        triggers.setPort(Integer.getInteger("aesop.wf.http.port", 8080).intValue());
        tomcat.getService().addConnector(triggers);
        // Tomcat's base directory is placed under the data folder, at data/tomcat by default.
        tomcat.setBaseDir(new File(System.getProperty("aesop.data", "data"), "tomcat").getPath());
        // The path is made absolute so the doc bases given to the monitor and to addWebapp do not
        // depend on the working directory.
        File webapps = new File(System.getProperty("aesop.webapps", "webapps")).getAbsoluteFile();
        CueHttpMonitor monitor = new CueHttpMonitor();
        monitor.setDocBases(System.getProperty("aesop.monitor.docBases", webapps.getPath()));
        monitor.setMode(System.getProperty("aesop.monitor.mode", "trusted"));
        monitor.setStandAloneApps(System.getProperty("aesop.monitor.standAloneApps", new File(webapps, "imapserver").getPath()));
        // The monitor is added both as a valve on the host pipeline and, below, as a lifecycle
        // listener of each context, so one instance serves every web application.
        tomcat.getHost().getPipeline().addValve(monitor);
        // listFiles returns null when the folder is missing or cannot be read; the loop condition
        // then adds no applications.
        File[] apps = webapps.listFiles();
        for (int i = 0; apps != null && i < apps.length; i++) {
            if (apps[i].isDirectory()) {
                // Each directory becomes a context named after it, e.g. webapps/voicemail is
                // served at /voicemail; plain files are skipped.
                Context ctx = tomcat.addWebapp("/" + apps[i].getName(), apps[i].getPath());
                ctx.addLifecycleListener(monitor);
                log("webapp /" + apps[i].getName(), "added");
            }
        }
        tomcat.start();
        log("tomcat", "started on port " + tomcat.getConnector().getPort());
        // Blocks main until the server is told to shut down.
        tomcat.getServer().await();
    }
}

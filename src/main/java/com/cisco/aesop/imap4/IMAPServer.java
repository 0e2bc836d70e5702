/*
 * Holds the IMAP settings as static fields and starts and stops the IMAP server from its thread
 * loop. run reads platform capabilities and imap4.conf into those fields, then loops: it starts
 * the server while both the configured and enabled flags are true, and waits on lock otherwise.
 * The static setters write each change through aConfFile and update the field. enableImapService
 * and addImapService also notify lock, so run's loop wakes and re-evaluates. Since lock,
 * throttleLock and aConfFile are assigned inside run, the setters and slot methods need run to
 * have reached those assignments first.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.cue.tomcat.monitor.intf.TrustedThreadMonitor;
import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.goodserver.server.ConfigException;
import com.goodserver.util.prefs.ConfFile;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IMAP4 server class.
 * It starts GoodServer IMAP4 server from AESOP environment.
 */
public class IMAPServer
extends Thread
{
    private static Logger aLogger = Logger.getLogger(IMAPServer.class.getName());
    /**
     * Resolved once at class load from the aesop.data system property, falling back to a relative
     * "data" directory when the property is unset.
     */
    private static final String IMAP_CONF_FILE = System.getProperty("aesop.data", "data") + "/usr/tomcat/webapps/imapserver/imap4.conf";
    public static final int DEFAULT_IDLE_TIMEOUT = 30;
    public static final int DEFAULT_MIN_SESSIONS = 1;
    /**
     * Not final because run replaces it with the platform's imap_max_sessions value, so
     * setMaxSessions compares against that platform value rather than 50.
     */
    public static int DEFAULT_MAX_SESSIONS = 50;
    public static final int DEFAULT_MAX_ACTIVE_THREADS = 2;
    public static final boolean DEFAULT_IMAP_STATUS = false;
    public static final String DEFAULT_SECURITY_MODE = "none";
    public static final int DISABLE_IMAP_SERVICE = 0;
    public static final int ENABLE_IMAP_SERVICE = 1;
    public static final int REMOVE_IMAP_SERVICE = 0;
    public static final int ADD_IMAP_SERVICE = 1;
    public static final String IMAP_CONFIGURED = "imapConfigured";
    public static final String IMAP_ENABLED = "imapEnabled";
    public static final String MAX_ACTIVE_THREADS = "maxActiveThreads";
    public static final String IDLE_TIMEOUT = "timeout";
    public static final String SSL_MAX_SESSIONS = "endpoint.ssl.pool.max";
    public static final String NON_SSL_MAX_SESSIONS = "endpoint.1.pool.max";
    public static final String ENABLE_NON_SSL_SESSION = "endpoint.1.enable";
    public static final String ENABLE_SSL_SESSION = "endpoint.ssl.enable";
    public static final String KEY_LABEL = "tls.key.alias";
    /**
     * These fields cache what imap4.conf holds; run loads them, and the setters keep them and the
     * file in step.
     */
    private static int idleTimeout = DEFAULT_IDLE_TIMEOUT;
    private static int maxSessions = DEFAULT_MAX_SESSIONS;
    private static int maxActiveThreads = DEFAULT_MAX_ACTIVE_THREADS;
    private static boolean imapServiceEnabled = DEFAULT_IMAP_STATUS;
    private static boolean imapServiceAdded = DEFAULT_IMAP_STATUS;
    /**
     * Counts callers that hold a service slot; read and changed only while holding throttleLock.
     */
    private static int currentActiveThreads = 0;
    private static String securityMode = DEFAULT_SECURITY_MODE;
    private static String keyLabel = "";
    /**
     * Guards currentActiveThreads for the slot methods; created in run.
     */
    private static Object throttleLock;
    /**
     * Monitor that run's loop waits on and that the enable and add methods notify. It stays null
     * until run assigns it, which restartIMAP checks.
     */
    private static Object lock;
    /**
     * Opened in run from IMAP_CONF_FILE; every putParameter and deleteParameter call goes through
     * it.
     */
    private static ConfFile aConfFile;
    private TrustedThreadMonitor monitor = null;

    protected IMAPServer() {
    }

    public void installMonitor(TrustedThreadMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Saves the whole file on every call, so a setter that writes two keys saves twice, and a
     * failed save leaves the earlier key already written.
     */
    private static void putParameter(
            final String name,
            final String value)
            throws java.io.IOException {
        aLogger.info("Setting the parameter " + name + " with value " + value);
        aConfFile.setProperty(name, value);
        aConfFile.save();
    }

    /**
     * A default value is stored by dropping its key; run then finds no key and leaves the field at
     * its default.
     */
    private static void deleteParameter(final String name)
            throws java.io.IOException {
        aConfFile.removeProperty(name);
        aConfFile.save();
    }

    public static int getIdleTimeout() {
        return idleTimeout;
    }

    /**
     * The argument is in minutes. For example, 45 is written as "2700", and run reads it back as
     * 2700 / 60 = 45. A value equal to the current one writes nothing.
     */
    public static void setIdleTimeout(int idleTimeout0)
            throws java.io.IOException {
        if (idleTimeout0 != idleTimeout) {
            if (idleTimeout0 == DEFAULT_IDLE_TIMEOUT) {
                deleteParameter(IDLE_TIMEOUT);
            } else {
                // minutes are stored as seconds
                putParameter(IDLE_TIMEOUT,
                        Integer.toString(idleTimeout0 * 60));
            }
            idleTimeout = idleTimeout0;
        }
    }

    public static int getMaxSessions() {
        return maxSessions;
    }

    /**
     * Writes the same number to both the SSL and non-SSL pool keys, because run reads the count
     * back from the non-SSL key only.
     */
    public static void setMaxSessions(int maxSessions0)
            throws java.io.IOException {
        if (maxSessions0 != maxSessions) {
            // When the value equals the default (the platform value once run has set it), both
            // keys are removed rather than written.
            if (maxSessions0 == DEFAULT_MAX_SESSIONS) {
                deleteParameter(SSL_MAX_SESSIONS);
                deleteParameter(NON_SSL_MAX_SESSIONS);
            } else {
                String value = Integer.toString(maxSessions0);

                putParameter(SSL_MAX_SESSIONS, value);
                putParameter(NON_SSL_MAX_SESSIONS, value);
            }
            maxSessions = maxSessions0;
        }
    }

    public static int getMaxActiveThreads() {
        return maxActiveThreads;
    }

    /**
     * Only the stored limit changes; callers that already hold a slot keep it, and
     * waitForServiceSlot applies the new limit the next time it checks.
     */
    public static void setMaxActiveThreads(int maxActiveThreads0)
            throws java.io.IOException {
        if (maxActiveThreads0 != maxActiveThreads) {
            if (maxActiveThreads0 == DEFAULT_MAX_ACTIVE_THREADS) {
                deleteParameter(MAX_ACTIVE_THREADS);
            } else {
                putParameter(MAX_ACTIVE_THREADS,
                        Integer.toString(maxActiveThreads0));
            }
            maxActiveThreads = maxActiveThreads0;
        }
    }

    public static String getSecurityMode() {
        return securityMode;
    }

    /**
     * Maps the mode to the two endpoint enable flags and writes only the flags that must change
     * from the current mode. For example, none to ssl writes non-SSL false and SSL true, and mixed
     * to none writes only SSL false because non-SSL is already true. securityMode0 must not be
     * null.
     */
    public static void setSecurityMode(String securityMode0)
            throws java.io.IOException,
                   GeneralSecurityException,
                   java.lang.Exception {
        aLogger.fine("Current security mode:" + securityMode + ", Security mode to be set:"
                + securityMode0);
        if (!securityMode0.equals(securityMode)) {
            if (securityMode0.equals("none")) {
                putParameter(ENABLE_SSL_SESSION, "false");
                if (securityMode.equals("ssl")) {
                    putParameter(ENABLE_NON_SSL_SESSION, "true");
                }
            } else if (securityMode0.equals("ssl")) {
                putParameter(ENABLE_NON_SSL_SESSION, "false");
                if (securityMode.equals("none")) {
                    putParameter(ENABLE_SSL_SESSION, "true");
                }
            } else if (securityMode0.equals("mixed")) {
                if (securityMode.equals("none")) {
                    putParameter(ENABLE_SSL_SESSION, "true");
                } else {
                    putParameter(ENABLE_NON_SSL_SESSION, "true");
                }
            }
            securityMode = securityMode0;
        }
    }

    public static String getKeyLabel() {
        return keyLabel;
    }

    /**
     * Always writes the label, even when it is unchanged. It then marks the service as configured,
     * which wakes run's loop if the service was not yet added.
     */
    public static void setKeyLabel(String keyLabel0)
            throws java.io.IOException,
                   GeneralSecurityException,
                   java.lang.Exception {
        putParameter(KEY_LABEL, keyLabel0);
        keyLabel = keyLabel0;
        addImapService(true);
    }

    public static boolean isImapServiceEnabled() {
        return imapServiceEnabled;
    }

    /**
     * With persistent false, only the in-memory flag changes and imap4.conf is left untouched. A
     * disabled state is stored by removing the key, which run reads as the default false. The
     * notify makes a running server stop and the loop re-check the flags.
     */
    public static void enableImapService(
            boolean enableStatus0, boolean persistent)
            throws java.io.IOException {
        if (imapServiceEnabled != enableStatus0) {
            if (persistent) {
                if (!enableStatus0) {
                    deleteParameter(IMAP_ENABLED);
                } else {
                    putParameter(IMAP_ENABLED, Boolean.toString(enableStatus0));
                }
            }
            imapServiceEnabled = enableStatus0;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    public static boolean isImapServiceAdded() {
        return imapServiceAdded;
    }

    /**
     * Like enableImapService, but the change is always persisted: removing the key means not
     * configured.
     */
    public static void addImapService(boolean service0)
            throws java.io.IOException {
        if (imapServiceAdded != service0) {
            if (!service0) {
                deleteParameter(IMAP_CONFIGURED);
            } else {
                putParameter(IMAP_CONFIGURED, Boolean.toString(service0));
            }
            imapServiceAdded = service0;
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Acts as a counting semaphore on throttleLock, allowing at most maxActiveThreads callers in
     * at once. Interrupts are swallowed and the wait is retried, so the call returns only after a
     * slot is taken. Each return must be paired with releaseServiceSlot.
     */
    public static void waitForServiceSlot() {
        synchronized (throttleLock) {
            while (true) {
                if (currentActiveThreads < maxActiveThreads) {
                    ++currentActiveThreads;
                    return;
                }
                try {
                    throttleLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * The count never drops below zero, so an unmatched release does no harm. notify wakes one
     * waiter, which then checks the limit again before taking the slot.
     */
    public static void releaseServiceSlot() {
        synchronized (throttleLock) {
            if (currentActiveThreads > 0) {
                --currentActiveThreads;
            }
            throttleLock.notify();
        }
    }

    /**
     * Restarts the IMAP server by disabling and re-enabling the service
     * without persisting the status change.
     */

    public static void restartIMAP() throws java.io.IOException {
        // In the server process, the two non-persistent calls wake run's loop. It stops the
        // server, and once the flags are both true again it starts a new one. Because run checks
        // the flags under lock before waiting, a notify sent early is not lost.
        try {
            if (lock == null) {
                // Not the server's process (the CLI): the restart goes through the sysdb conf node.
                sysdbAccess sx = new sysdbAccess("/sw/apps/imap");
                try {
                    // Sets the conf node's enable attribute to 0 and then to 1; the finally
                    // releases the handle even if a set throws.
                    sx.set("conf", "enable", new attrValue(0));
                    sx.set("conf", "enable", new attrValue(1));
                } finally {
                    sx.relse();
                }
                return;
            }
            enableImapService(false, false);
            enableImapService(true, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * If imap_enable is 0, run returns before it creates the locks or loads any settings.
     */
    public void run() {
        sysdbAccess pcaccess = null;

        TraceHandler traceLog = new TraceHandler();
        StartupSync sync;
        String[] confFiles = { IMAP_CONF_FILE };

        //Check if the module supports imap service
        try {
            pcaccess = new sysdbAccess("/sw/apps/platformCapabilities");
            if (pcaccess.get("imap", "imap_enable",
                      attrType.INT32).int32() == 0) {
                aLogger.fine("IMAP service is not supported on"
                                + " this module. Exit.");
                pcaccess.relse();
                return;
            }
            pcaccess.relse();
            pcaccess = null;
            pcaccess = new sysdbAccess("/sw/apps/platformCapabilities");
            // The platform session count becomes both the default and the starting value; a pool
            // size in imap4.conf overrides it below.
            DEFAULT_MAX_SESSIONS = pcaccess.get("imap", "imap_max_sessions",
                                                    attrType.INT32).int32();
            maxSessions = DEFAULT_MAX_SESSIONS;
        } catch (Exception e) {
            aLogger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            try {
                if (pcaccess != null) {
                    pcaccess.relse();
                }
            } catch (Exception ignored) {
            }
        }

        sync = new StartupSync("imap");
        // Signals the starting phase before configuration; APP_CONF_DONE and APP_ONLINE follow
        // once the settings are loaded.
        sync.arrived(StartupSync.APP_STARTING);

        // Created before the sysdb nodes, so requests that arrive through those nodes and call the
        // static setters find lock non-null.
        lock = new Object();
        throttleLock = new Object();

        traceLog.setLevel(Level.FINEST);

        // Sends this package's and the server library's records, at every level, to TraceHandler
        // only; parent handlers are turned off so nothing is logged twice.
        Logger gsLogger = 
                Logger.getLogger("com.goodserver");
        gsLogger.addHandler(traceLog);
        gsLogger.setLevel(Level.ALL);
        gsLogger.setUseParentHandlers(false);
        
        Logger imapLogger = 
                Logger.getLogger("com.cisco.aesop.imap4");
        imapLogger.addHandler(traceLog);
        imapLogger.setLevel(Level.ALL);
        imapLogger.setUseParentHandlers(false);

        //create sysdbProducer using the sysdb nodes.
        try {
            imapLogger.fine("Creating sysdb nodes");

            // The instances are not kept; each constructor is called for its side effect, such as
            // IMAPSysdbCloseConnection registering its handler.
            new IMAPSysdbServiceNode();
            new IMAPSysdbConfNode();
            new IMAPSysdbRequestNode();
            new SysdbCtrlNode();
            new IMAPSysdbCloseConnection();
        } catch (Exception e) {
            imapLogger.log(Level.SEVERE, e.getMessage(), e);
            return;
        }

        // Read the settings from the configuration file
        imapLogger.fine("Reading config from the imap4.conf file");

        String configFile = IMAP_CONF_FILE;
        File file = new File(configFile);
        // The settings the product ships with are copied to the data folder on first start.
        try {
            // A missing file is copied once from the webapps folder given by aesop.webapps. If the
            // copy fails, only a log entry is written, and the exists check below ends run.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                java.nio.file.Files.copy(new File(System.getProperty("aesop.webapps", "webapps"), "imapserver/imap4.conf").toPath(), file.toPath());
            }
        } catch (java.io.IOException e) {
            imapLogger.log(Level.SEVERE, e.getMessage(), e);
        }

        if (file.exists() && !file.isDirectory()) {
            aConfFile = null;
            try {
                aConfFile = new ConfFile(file);
            } catch (java.io.IOException e) {
                imapLogger.log(Level.SEVERE, e.getMessage(), e);
                return;
            }
            // This reads the non-SSL key despite the variable's name; setMaxSessions writes the
            // same value to both keys.
            String ssl_max_sessions =
                    aConfFile.getProperty(NON_SSL_MAX_SESSIONS);
            if (ssl_max_sessions != null && !ssl_max_sessions.equals("")) {
                maxSessions = Integer.parseInt(ssl_max_sessions);
                imapLogger.config("setting maxSessions:" + maxSessions);
            }
            String idleTimeoutStr = aConfFile.getProperty(IDLE_TIMEOUT);
            if (idleTimeoutStr != null && !idleTimeoutStr.equals("")) {
                // Seconds in the file become whole minutes here; for example "1800" gives 30, and
                // "90" gives 1.
                idleTimeout = Integer.parseInt(idleTimeoutStr) / 60;
                imapLogger.config("setting idleTimeout:" + idleTimeout);
            }
            String enabled = aConfFile.getProperty(IMAP_ENABLED);

            if (enabled != null && !enabled.equals("")) {
                // Any text other than "true" reads as false.
                imapServiceEnabled = enabled.equals("true") ? true : false;
                imapLogger.config("setting imapServiceEnabled:" +
                        imapServiceEnabled);
            }
            String configured = aConfFile.getProperty(IMAP_CONFIGURED);
            if (configured != null && !configured.equals("")) {
                imapServiceAdded = configured.equals("true") ? true : false;
                imapLogger.config("setting imapServiceAdded:" +
                          imapServiceAdded);
            }
            
            String maxThreads = 
                    aConfFile.getProperty(MAX_ACTIVE_THREADS);
            if (maxThreads != null && !maxThreads.equals("")) {
                maxActiveThreads = Integer.parseInt(maxThreads);
                imapLogger.config("setting maxActiveThreads :"
                        + maxActiveThreads);
            }
            
            String nonSSLParam = aConfFile.getProperty(ENABLE_NON_SSL_SESSION);
            String SSLParam = aConfFile.getProperty(ENABLE_SSL_SESSION);
            
            // Both "true" gives mixed, only non-SSL "true" gives none, and only SSL "true" gives
            // ssl. If either key is missing, or both are false, securityMode keeps its default
            // "none".
            if (SSLParam != null
                    && nonSSLParam != null) {
                if (SSLParam.equals("true")
                           && nonSSLParam.equals("true")) {
                    securityMode = "mixed";
                } else if (nonSSLParam.equals("true")) {
                    securityMode = "none";
                } else if (SSLParam.equals("true")) {
                    securityMode = "ssl";
                }
                imapLogger.config("setting securityMode:"
                    + securityMode);
            }
            // An empty value is accepted here, unlike the numeric keys above.
            String label = aConfFile.getProperty(KEY_LABEL);
            if (label != null) {
                keyLabel = label;
            }
        } else {
            imapLogger.severe(
                    "Unable to locate configuration file " +
                    "[" + configFile + "].");
            return;
        }

        try {
            // Marks configuration done, waits at the APP_CONF_DONE step of the startup sync, then
            // reports the application online.
            sync.arrived(StartupSync.APP_CONF_DONE);
            sync.waitfor(StartupSync.APP_CONF_DONE);
            sync.arrived(StartupSync.APP_ONLINE);
        } catch (InterruptedException e) {
            imapLogger.log(Level.SEVERE, e.getMessage(), e);
        }

        // Each pass either runs a server until notified or idles until notified. Any failure to
        // start the server ends the thread, so later flag changes have no effect.
        while (true) {
            if (imapServiceAdded && imapServiceEnabled) {
                try {
                    imapLogger.info("Starting the IMAP server");
                    IMAPServerHelper.startServer(confFiles, monitor);
                } catch (ConfigException e) {
                    imapLogger.log(Level.SEVERE,
                            "Failed starting service due to a " +
                            "configuration error", e);
                    return;
                } catch (Exception e) {
                    imapLogger.log(Level.SEVERE,
                            "Error occurred starting service", e);
                    return;
                }
                synchronized (lock) {
                    try {
                        // The flags are checked again while holding lock, so a change made between
                        // startServer and this point is not missed.
                        if (imapServiceAdded && imapServiceEnabled) {
                            lock.wait();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
                imapLogger.info("Stopping the IMAP server");
                // Reached after any wakeup, including an interrupt, so the server is stopped and
                // the flags are checked again on the next pass.
                IMAPServerHelper.stopServer();
            } else { // wait for a status change
                synchronized (lock) {
                    try {
                        if (!(imapServiceAdded && imapServiceEnabled)) {
                            lock.wait();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    }
}

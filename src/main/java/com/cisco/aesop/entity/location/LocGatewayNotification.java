package com.cisco.aesop.entity.location;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbProducer;

import java.io.InputStreamReader;

/**
 * The <code>LocGatewayNotification</code> manages the VM location gateway update notifications.
 */
public class LocGatewayNotification implements AesopConstants {
    /**
     * Class name used as the prefix of every log message written by this class.
     */
    private static final String name = LocGatewayNotification.class.getName();

    /**
     * Tag for send the local attribute sn update notification to gateways.
     */
    public static final char sysdbAttrPrefixOfSNUpdate = '0';

    /**
     * Tag for send the local attribute update notification to gateways.
     */
    public static final char sysdbAttrPrefixOfGeneralUpdate = '1';

    /**
     * Tag for send new set of location info notification to gateways.
     */
    public static final char sysdbAttrPrefixOfSetUpdate = '2';

    /**
     * trace debug flag
     */
    private static int T_DBG = 1;

    /**
     * trace handle
     */
    private static int traceHandle = atraceLog.sysdb_lkup(T_ENTITYMANAGER, T_LOC_HELPER);

    /**
     * ClassLoader used for reading in required xml files
     */
    private static ClassLoader lder = null;

    protected static final String sysdbPath = "/sw/apps/umg/event";
    protected static final String node = "location";

    /**
     * Set together by init() and cleared together by reset(). A non-null dir marks the class as
     * initialized, and producer is always assigned before dir.
     */
    protected static sysdbProducer producer = null;
    protected static sysdbDir dir = null;

    /**
     * Resets sysdb variables
     */
    protected synchronized static void reset() {
        // Release errors are ignored, so both fields are still cleared and the next init() builds
        // fresh objects. If dir.relse() throws, producer.relse() is not reached.
        if (null != dir) {
            try {
                dir.relse();
                producer.relse();
            } catch (Throwable t) {
            }
            dir = null;
            producer = null;
        }
    }

    /**
     * Creates sysdb variables. If create fails, logs failure.
     */
    protected synchronized static boolean init() {
        // return right away if already inited
        if (null != dir) {
            return true;
        }

        try {
            // The producer is created and given the node definition before dir is opened, so dir
            // stays null until every step has succeeded. Any Throwable is logged and init()
            // reports false.
            producer = new sysdbProducer(sysdbPath);
            // readFile() never throws. When the resource cannot be read, it logs and hands an
            // empty string to node_attach.
            producer.node_attach(readFile("com/cisco/aesop/entity/location/LocGatewayNotification.xml"));
            dir = new sysdbDir(sysdbPath);
        } catch (Throwable t) {
            log(name + " initialization failed: " + t.toString());
            if (null == dir && null != producer) {
                try {
                    producer.relse();
                } catch (Throwable t2) {
                }
                producer = null;
            }
            reset();
            return false;
        }

        return true;
    }

    /**
     * Sends a location update notification for update-sn.
     */
    public static void sendLocSNUpdateNotification() {
        // Initialization is lazy and is retried on every send. If it fails, the notification is
        // dropped and only the init failure is logged.
        if (init() == false) {
            return;
        }

        log(name + " send update-sn");

        try {
            // The char prefix is joined as text, not added numerically, because the other operand
            // is a String: '0' + "-locSNUpdate" gives "0-locSNUpdate". Each call opens the
            // attribute, sets it to 1 and releases it.
            sysdbAttr attrSNUpdate = new sysdbAttr(dir, node, sysdbAttrPrefixOfSNUpdate + "-locSNUpdate");
            try {
                attrSNUpdate.set(new attrValue(1));
            } finally {
                attrSNUpdate.relse();
            }
        } catch (Throwable t) {
            // Failures are only logged; callers get no sign that the notification was not sent.
            log(name + " sendLocSNUpdateNotification failed: " + t.toString());
        }
    }

    /**
     * Sends a location update notification.
     */
    public static void sendLocUpdateNotification() {
        if (init() == false) {
            return;
        }

        log(name + " send update-location");

        try {
            sysdbAttr attrLocUpdate = new sysdbAttr(dir, node, sysdbAttrPrefixOfGeneralUpdate + "-locUpdate");
            try {
                attrLocUpdate.set(new attrValue(1));
            } finally {
                attrLocUpdate.relse();
            }
        } catch (Throwable t) {
            log(name + " sendLocUpdateNotification failed: " + t.toString());
        }
    }

    /**
     * Sends a location set notification.
     */
    public static void sendLocNewUpdateNotification() {
        if (init() == false) {
            return;
        }

        log(name + " send set");

        try {
            sysdbAttr attrSetUpdate = new sysdbAttr(dir, node, sysdbAttrPrefixOfSetUpdate + "-locSetUpdate");
            try {
                attrSetUpdate.set(new attrValue(1));
            } finally {
                attrSetUpdate.relse();
            }
        } catch (Throwable t) {
            log(name + " sendLocNewUpdateNotification failed: " + t.toString());
        }
    }

    /**
     * Reads a file and returns as a String
     * @param resourceName Relative path of the resource to be returned
     * @return String with contents of file
     */
    private static synchronized String readFile(String resourceName) {
        // The class loader is looked up once and cached. A null result is not cached, so the
        // lookup is retried on the next call.
        if (null == lder) {
            //----------------------------------
            // Initialize ClassLoader
            //----------------------------------
            try {
                lder = LocGatewayNotification.class.getClassLoader();
                if (null == lder) {
                    log("readFile() Unable to find ClassLoader");
                    return "";
                }
            } catch (Throwable t) {
                log("readFile() Unable to find ClassLoader: " + t.toString());
                return "";
            }
        }

        // If the resource is missing, getResourceAsStream returns null and the InputStreamReader
        // constructor throws; the catch below turns that into an empty string. Bytes are decoded
        // with the platform default charset.
        InputStreamReader isr = null;
        try {
            //-------------------------------------
            // Read resource into character buffer
            //-------------------------------------
            isr = new InputStreamReader(lder.getResourceAsStream(resourceName));

            StringBuffer rdfBuff = new StringBuffer();
            
            char[] cBuff = new char[256];
            int numRead = 0;
            // Reads in 256-char chunks until -1. For example, a 600-char file arrives as 256, 256
            // and 88 chars.
            while ((numRead = isr.read(cBuff, 0, cBuff.length)) != -1) {
                rdfBuff.append(cBuff, 0, numRead);
            }

            return rdfBuff.toString();
        } catch (Throwable t) {
            log("readFile(" + resourceName + ") File reading error: " + t.toString());
            return "";
        } finally {
            //-------------------------------------
            // Always close file once finished
            //-------------------------------------
            if (null != isr) {
                try {
                    // A close failure is ignored, so it cannot replace the result already being
                    // returned.
                    isr.close();
                } catch (Throwable t) {}
            }
        }
    }
    
    /**
     * The message is only written when debug tracing is enabled, but callers still build the
     * string first.
     */
    private synchronized static void log(String message) {
        if(atraceLog.if_trace(traceHandle, T_DBG))
            atraceLog.log_str(traceHandle, message, 0);
    }
}

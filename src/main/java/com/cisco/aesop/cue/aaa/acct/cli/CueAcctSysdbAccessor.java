/*
 * Reads and writes the accounting configuration held in sysdb and seeds it with defaults. Each
 * accessor opens a sysdbDir and binds a sysdbAttr for one node and attribute. It performs a single
 * get or set, then releases the attribute before the directory. Callers that change event settings
 * then call refreshAcctService, which sets a refresh attribute to 1. initializeConfig loads a
 * bundled XML file into the events directory and then makes the same refresh call.
 */
package com.cisco.aesop.cue.aaa.acct.cli;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbProducer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class CueAcctSysdbAccessor {

    // Sysdb parameter for enabling accounting for imap
    static final String ACCT_SYSDB_EVENTS_DIR = "/sw/aaa/acct/cfg/events";
    static final String ACCT_SYSDB_IMAP_NODE = "imap";
    static final String ACCT_SYSDB_EVENT_DESCRIPTION_ATTR = "description";
    static final String ACCT_SYSDB_EVENT_ENABLED_ATTR = "enabled";

    // Sysdb paramter for enabling accouting
    static final String ACCT_SYSDB_MAIN_DIR = "/sw/aaa/acct/cfg/main";
    static final String ACCT_SYSDB_GENERAL_NODE = "general";
    static final String ACCT_SYSDB_ENABLED_ATTR = "AcctEnabled";

    // sysdb parameter to update accounting on changes
    static final String ACCT_SYSDB_REFRESH_DIR = "/sw/aaa/acct/cfg/refresh";
    static final String ACCT_SYSDB_REFRESH_NODE = "acctnode";
    static final String ACCT_SYSDB_REFRESH_ATTR = "refresh";

    // Static data for preloading default configuration into sysdb.
    static final String ACCT_SYSDB_CUE_EVENTS_SCHEMA_FILE = CueAcctSysdbAccessor.class.getResource("cue_acct_events.xml").getPath();

    // Sysdb parameter for setting the default configuration
    static final int ACCT_EVENT_ENABLE_STATE_DEFAULT = 0; // disabled
    static final String ACCT_ADDRESS_DEFAULT  = "";
    
    public static void setEventImap(int enable) throws sysdbException {
        sysdbDir syscue_events=new sysdbDir(ACCT_SYSDB_EVENTS_DIR);
        sysdbAttr imap_event_enable=new sysdbAttr(syscue_events,ACCT_SYSDB_IMAP_NODE,ACCT_SYSDB_EVENT_ENABLED_ATTR);
        // The finally block releases both handles even when set throws: first the attribute, then
        // the directory it was bound to.
        try {
            imap_event_enable.set(new attrValue(enable));
        } finally {
            imap_event_enable.relse();
            syscue_events.relse();
        }
    }


    /**
     * Used by the CLI's "default" form; it stores 0.
     */
    public static void setEventImap() throws sysdbException {
        setEventImap(ACCT_EVENT_ENABLE_STATE_DEFAULT);
    }


    public static int getEventImap() throws sysdbException {
        sysdbDir syscue_events=new sysdbDir(ACCT_SYSDB_EVENTS_DIR);
        sysdbAttr imap_event_enable=new sysdbAttr(syscue_events,ACCT_SYSDB_IMAP_NODE,ACCT_SYSDB_EVENT_ENABLED_ATTR);
        int enabled;
        try {
            // Read as a 32-bit int and returned unchanged, so a value outside 0 and 1 reaches the
            // caller as is.
            enabled = imap_event_enable.get(attrType.INT32).int32();
        } finally {
            imap_event_enable.relse();
            syscue_events.relse();
        }
        return enabled;
    }
        
    public static void refreshAcctService() throws sysdbException {
        // Signal the accounting service to refresh its configuration.
        sysdbDir syscue_events=new sysdbDir(ACCT_SYSDB_REFRESH_DIR);
        sysdbAttr imap_event_enable=new sysdbAttr(syscue_events,ACCT_SYSDB_REFRESH_NODE,ACCT_SYSDB_REFRESH_ATTR);
        // Writes the same value, 1, on every call.
        imap_event_enable.set(new attrValue(1));
        imap_event_enable.relse();
        syscue_events.relse();
    }

    public static void initializeConfig() throws Exception {
        BufferedReader in = null;
        try {
            File file = new File(ACCT_SYSDB_CUE_EVENTS_SCHEMA_FILE);
            // The char buffer is sized to the file's length in bytes, and one read call fills it
            // from the start.
            char[] cueAcctxml = new char[(int)file.length()];
            // Read the default event configuration file into memory.
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                
            in.read(cueAcctxml, 0, cueAcctxml.length);
            
            sysdbProducer sysdbprod = new sysdbProducer(ACCT_SYSDB_EVENTS_DIR);
            // The whole file text goes to node_attach on a producer for the events directory as
            // one string.
            sysdbprod.node_attach(new String(cueAcctxml));
        } catch (Exception e) {
            
            throw e;
        } finally {
            // The reader is closed whether or not loading succeeded. A failure to close is
            // rethrown.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
        
        // Reached only when the XML was attached without an exception, so the refresh comes after
        // the defaults are in place.
        refreshAcctService();
    }
}

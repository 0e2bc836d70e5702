package com.cisco.aesop.vmgui.common;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * The Trace class provide a layer of functionality between the GUI and the 
 * atraceLog class.
 *
 */
public class Trace {
    /**
     * Module and event ids come from four-character tags resolved by atraceLog.id when the class
     * loads.
     */
    public final static int M_GUI = atraceLog.id("webI");   // Module is gui
    public final static int E_AXLLAYER = atraceLog.id("axel");  // Event is axlLayer
    /**
     * Action flags within an event are distinct bits (1, 2, 4, ...), so they can be combined; they
     * restart at 1 for each event and mean nothing outside it.
     */
    public final static int A_AXL_POST = 1;
    public final static int A_AXL_READ = (A_AXL_POST<<1);
    public final static int A_AXL_DELETE = (A_AXL_READ<<1);
    /**
     * Static fields initialise in textual order, so each ref must stay below the event id it uses.
     */
    public final static int axl_ref = getRef(M_GUI, E_AXLLAYER);
    
    public final static int E_SYSDB = atraceLog.id("sydb");  // Event is sysdb
    public final static int A_SYSGET = 1;
    public final static int A_SYSSET = (A_SYSGET<<1);
    public final static int A_PROSTART = (A_SYSSET<<1);
    public final static int A_PROSHUT = (A_PROSTART<<1);
    public final static int A_PROGET = (A_PROSHUT<<1);
    /**
     * Sixth flag: 1 shifted left five times, 32.
     */
    public final static int A_PROSET = (A_PROGET<<1);
    public final static int sydb_ref = getRef(M_GUI, E_SYSDB);
    
    public final static int E_CONTROLLER = atraceLog.id("ctrl"); 
    public final static int A_REQUEST = 1;
    public final static int A_STARTUP = (A_REQUEST<<1);
    public final static int ctrl_ref = getRef(M_GUI, E_CONTROLLER);
    
    public final static int E_SESSION = atraceLog.id("sess"); 
    public final static int A_LOGIN = 1;
    public final static int A_LOGOUT = (A_LOGIN<<1);
    public final static int sess_ref = getRef(M_GUI, E_SESSION);

    public final static int E_DATABASE = atraceLog.id("datb"); 
    public final static int A_CONNECT = 1;
    public final static int A_QUERY = (A_CONNECT<<1);
    public final static int A_RESULTS = (A_QUERY<<1);
    public final static int vmdb_ref = getRef(M_GUI, E_DATABASE);

    //user trace information.
    public final static int E_USER = atraceLog.id("user");
    public final static int A_USAVE = 1;
    public final static int A_UREAD = (A_USAVE<<1);
    public final static int A_UDELETE = (A_UREAD<<1);
    public final static int user_ref = getRef(M_GUI, E_USER);
    public final static int T_USER_EMPTY = 0;

    //group trace information.
    public final static int E_GROUP = atraceLog.id("grup"); 
    public final static int A_GSAVE = 1;
    public final static int A_GREAD = (A_GSAVE<<1);
    public final static int A_GDELETE = (A_GREAD<<1);
    public final static int grup_ref = getRef(M_GUI, E_GROUP);
    
    //priv trace information.
    public final static int E_PRIV = atraceLog.id("priv"); 
    public final static int A_PRIV =1;
    public final static int MSG_PRIV = 0;
    public final static int priv_ref = getRef(M_GUI, E_PRIV);

    /** Look up the trace reference for the given module and event ids. */
    public static int getRef(int i_module_id, int i_event_id) {
        // Callers pass the resulting ref as the module id and an action flag as the event id.
        return atraceLog.sysdb_lkup(i_module_id, i_event_id);
    }

    /** Trace <parm>i_msg_id</parm> in module/event if tracing is enabled
        for it. */
    public static void log(int i_module_id, int i_event_id, int i_msg_id) {
        // Tracing is checked per module and event before anything is written.
        if (atraceLog.if_trace(i_module_id, i_event_id)) {
            atraceLog.log(i_module_id, i_msg_id);
        }
    }

    /** Trace <parm>ax_str</parm> with <parm>i_msg_id</parm> in module/event
        if tracing is enabled for it. */
    public static void log_str(int i_module_id, int i_event_id, int i_msg_id,
                               String ax_str)
    {
        if (atraceLog.if_trace(i_module_id, i_event_id)) {
            // Appending "" turns a null string into the text "null".
            atraceLog.log_str(i_module_id, ax_str + "", i_msg_id);
        }
    }

    /** Trace <parm>i_cnt</parm> and <parm>i_sub</parm> with
        <parm>i_msg_id</parm> in module/event if tracing is enabled for it. */
    public static void log_int(int i_module_id, int i_event_id, int i_msg_id,
                               int i_cnt, int i_sub)
    {
        if (atraceLog.if_trace(i_module_id, i_event_id)) {
            atraceLog.log_int(i_module_id, i_msg_id, i_cnt, i_sub);
                }



    }
}

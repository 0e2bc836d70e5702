/*
 * Defines the trace references used when distribution lists and locations are logged. Each entity
 * id comes from atraceLog.id. The action constants are distinct bit values 1, 2 and 4, and each
 * reference combines the inherited M_GUI module with the entity id through getRef.
 */
package com.cisco.aesop.gui.entity;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace
{

        /**
         *
         *  Entity Trace Reference values
         */
        public static final int E_DLIST   = atraceLog.id("dlst");
        public static final int A_LISTSAVE = 1;
        public static final int A_LISTREAD = 2;
        public static final int A_LISTDELETE = 4;
        /**
         * Code that traces distribution lists passes this value as the first argument of
         * Trace.log_str, together with one of the A_LIST constants.
         */
        public static final int dlist_ref  = getRef(M_GUI, E_DLIST);

        public static final int E_LOC   = atraceLog.id("locs");
        public static final int A_LOCSAVE = 1;
        public static final int A_LOCGET = 2;
        public static final int A_LOCDEL = 4;
        public static final int location_ref  = getRef(M_GUI, E_LOC);

}

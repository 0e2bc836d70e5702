package com.cisco.aesop.gui.notification;

import com.cisco.aesop.atracesysdb.atraceLog;

// Class Trace
public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
   // Event IDs:
   public static final int E_NOTF =
      atraceLog.id("notf");
  
   // Condition IDs:
   public static final int A_NOTFSAVE = 1;
   /**
    * Condition ID for fetching, beside A_NOTFSAVE = 1 for saving.
    */
   public static final int A_NOTFGET = 2;
   

   // Define ints for use with the trace macros:
   public static final int notification_ref =
      getRef(M_GUI, E_NOTF);

   //condition variable
   public static int T_NOTF_EMPTY = 0;
}

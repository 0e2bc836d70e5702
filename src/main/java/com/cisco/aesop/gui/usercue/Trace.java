/*
 * Writes free-text trace messages under the GUI module's "strm" trace entity.
 */
package com.cisco.aesop.gui.usercue;

import com.cisco.aesop.atracesysdb.atraceLog;

public class Trace extends com.cisco.aesop.vmgui.common.Trace
{
   private static final int E_STRM = atraceLog.id("strm");
   private static final int A_STRM = 1;
   private static final int MSG_STRM_EMPTY = 0;

   /**
    * Looked up once when the class loads, so every log call reuses the same reference.
    */
   private static final int aview_ref =
              getRef(M_GUI, E_STRM);

   public static void log(String msg) {
      log_str(aview_ref, A_STRM, MSG_STRM_EMPTY, msg);
   }
}

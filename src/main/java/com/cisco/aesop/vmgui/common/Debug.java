package com.cisco.aesop.vmgui.common;

import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 *  Debug is a public class used by other classes for debug logging
 *  and for reporting errors through the error manager.
 */
public class Debug
{
  
  /**
   * SimpleDateFormat is not thread-safe. This shared instance is used only inside the synchronized
   * log, which serializes access to it.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
  private static final String module = "com.cisco.aesop.vmgui";
  private static ErrReport rpt = new ErrReport( "webInterface" );
  private static final ESev[] levels = { ESev.CRASH, ESev.ERROR, ESev.WARN, ESev.DEBUG, ESev.INFO };
  
  

  // NAME: log
  // NOTES:  writes the given text, prefixed with a timestamp and the thread name,
  //         to standard error. The caller and level are not used.
  // RETURN: 
  // EXCEPT: 

  public synchronized static void log( java.lang.Object mi, int level, String text )
  {
    
    System.err.println( sdf.format( new Date( System.currentTimeMillis() ) ) + " : " + 
                        Thread.currentThread().getName() + " : " + text );
    
  }
  
  
  // NAME: reportErr
  // NOTES: use errmgr to report error.
  // RETURN: 
  // EXCEPT: 
  public synchronized static void reportErr( String module, String err, int sev, String text )
  {
    
    // sev indexes levels: 0 CRASH, 1 ERROR, 2 WARN, 3 DEBUG, 4 INFO. Any other value throws
    // ArrayIndexOutOfBoundsException. The module parameter shadows the field.
    rpt.reportErr( module, err, levels[ sev ], text );
   
  }

}

/*
 * Shows the notification security thresholds. It reads five integer attributes from a fixed sysdb
 * parent path and prints each one as an aligned line on the terminal driver's output. clone
 * returns a nop command when cloning is unsupported.
 */
package com.cisco.aesop.mgmt.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_notif_config implements Command { 
  public show_notif_config() { }
  public Object clone() { 
      try { 
	  return super.clone(); 
      } 
      catch (CloneNotSupportedException e) { 
	  System.out.println(e); 
	  return new nop();

      } 
  }

  /**
   * Set at the start of each eval; the format helpers write through it, so they rely on eval
   * having assigned it first.
   */
  PrintWriter out;
  /**
   * Pads the label and colon to column 30 and the value to column 36; for example, "PIN reset
   * threshold:" is 20 characters and gets 10 spaces, and value 3 then gets 5 more.
   */
  private void format(String desc, String val1, String desc2) {
    StringBuffer sb = new StringBuffer();
    sb.append(desc);
    sb.append(':');
    while (sb.length() < 30) sb.append(" ");
    sb.append(val1);
    while (sb.length() < 36) sb.append(" ");
    sb.append(desc2);
    out.println(sb);
  }
  private void format(String desc, int val1, String desc2) {
    format(desc, String.valueOf(val1), desc2);
  }
  private void format(String desc, long val1, String desc2) {
    format(desc, String.valueOf(val1), desc2);
  }
  private void format(String desc, double val, String desc2) {
    format(desc, String.valueOf(val), desc2);
  }

  public Response eval(ModeState state, Gram gram, List tokenValues,
                       List args, TtyDriver driver) throws IOException {

    Response response = null;
    out = new PrintWriter(driver.getOutput());
    try {
        String parent = "/sw/apps/notification/security";
 
      // All five values are read before anything is printed, so a sysdb failure on any read leaves
      // the output free of partial threshold lines.
      int val1 = SysdbUtil.getInt(parent, "login", "user");
      int val2 = SysdbUtil.getInt(parent, "login", "password");
      int val3 = SysdbUtil.getInt(parent, "pin", "uid");
      int val4 = SysdbUtil.getInt(parent, "pin", "password");
      int val5 = SysdbUtil.getInt(parent, "pin", "reset");

      format("Login user threshold",     val1,"(errors within a 5 minute interval)");
      format("Login password threshold", val2,"(errors within a 5 minute interval)");
      format("PIN uid threshold",        val3,"(errors within a 5 minute interval)");
      format("PIN password threshold",   val4,"(errors within a 5 minute interval)");
      format("PIN reset threshold",      val5,"(resets within a 5 minute interval)");

      response = new Response(1);
    } catch (sysdbException e) {
      // Only sysdbException is caught here; the response carries code 3 and the exception message.
      response = new Response(3, e.getMessage());
    }

    return response;
  }

}

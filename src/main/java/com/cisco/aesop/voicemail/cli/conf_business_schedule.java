/*
 * Configures the currentBizSchedule string in node defaults of /sw/apps/Voicemail, using
 * ConfString for nvgen and eval. noeval is overridden so "no" stores the fixed schedule name
 * "systemschedule" instead of the sysdb default, with the same handle release and error reporting
 * as the base class.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

public class conf_business_schedule extends ConfString {
  public conf_business_schedule() {
    super("/sw/apps/Voicemail","defaults","currentBizSchedule");
  }

  public Response noeval(ModeState mode,
			 Gram gram,
			 String line,
			 List params,
			 List info, TtyDriver driver) throws IOException {
    Response r = null;
    try {
      SysdbAccess sa = new SysdbAccess(dirpath);
      try {
      // The literal "systemschedule" replaces the default lookup of the base class, so nvgen will
      // show the command after "no" unless sysdb's default is that same string.
      attrValue av = new attrValue("systemschedule");
      sa.set(nodenm, attrnm,av);
      } finally {
	sa.relse();
      }
      r = new Response(1);
    } catch(xactSysdbException e) {
      r = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    } catch(sysdbException e) {
      r = new Response(3,e.toString());
    }
    return r;    
  }

}

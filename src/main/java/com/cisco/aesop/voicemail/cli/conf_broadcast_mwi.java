/*
 * Implements the CLI flag command that turns the mwi attribute of the broadcast node in
 * /sw/apps/Voicemail on and off. eval stores 1 and noeval stores 0, so the plain command and its
 * "no" form are exact opposites. nvgen emits the command when the stored value is anything other
 * than 0, replaying the parameters exactly as given. Each method opens one SysdbAccess and
 * releases it in a finally block, and sysdb errors are returned as a Response(3) with their text.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

public class conf_broadcast_mwi implements ConfigCommand {

  /**
     Clone ourselves, or fail over to a nop command if we can't.
  */

  public Object clone() {
    try {
      return super.clone();
    } catch(CloneNotSupportedException e) {
      return new nop();
    }
  }

  public Response nvgen(ModeState mode, Gram gram, List params) {
    Response r = null;
    try {
      SysdbAccess sy = new SysdbAccess("/sw/apps/Voicemail");
      try {
      int av = sy.get("broadcast","mwi", attrType.INT32).int32();
      int defval = sy.def("broadcast","mwi", attrType.INT32).int32();
      
      // The decision rests only on the stored value: 0 means the flag is off and nothing is
      // emitted, and any other number regenerates the command.
      if ( av == 0 ) {
	r = new Response(1);
      } else {
	// regenerate the command line
	StringBuffer buf = new StringBuffer();
	// Joins all parameters with single spaces; the last one is appended after the loop so the line
	// has no trailing space, e.g. a b c gives "a b c".
	for (int i=0; i < params.size()-1; i++) { 
	  buf.append( (String) params.get(i) );
	  buf.append(" ");
	}
	buf.append( (String) params.get(params.size()-1));
	r = new Response(mode,buf.toString(),7,sortkey());
      }
      } finally {
      sy.relse();
      }
    } catch(xactSysdbException e) {
      r = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    } catch(sysdbException e) {
      r = new Response(3,e.toString());
    }
    return r;
  }

  public Response eval(ModeState mode, Gram gram, List params, List info, TtyDriver driver)
       throws IOException {
    Response r = null;
    try {
      SysdbAccess sy = new SysdbAccess("/sw/apps/Voicemail");
      // The value is built before the try; only the SysdbAccess handle needs releasing, which the
      // finally block does.
      attrValue av = new attrValue(1);
      try {
      sy.set("broadcast","mwi",av);
      } finally {
      sy.relse();
      }
      r = new Response(1);
    } catch(sysdbException e) {
      r = new Response(3,e.getMessage());
    }
    return r;
  }

  public Response noeval(ModeState mode, Gram gram, String line, List params, List info, TtyDriver driver)
    throws IOException {
    Response r = null;
    try {
      SysdbAccess sy = new SysdbAccess("/sw/apps/Voicemail");
      // Writing 0 clears the flag, and nvgen will then omit the command.
      attrValue av = new attrValue(0);
      try {
      sy.set("broadcast","mwi",av);
      } finally {
      sy.relse();
      }
      r = new Response(1);
    } catch(sysdbException e) {
      r = new Response(3,e.getMessage());
    }
    return r;
  }

  public String sortkey() {
    return "voicemail broadcast mwi";
  }

}

/*
 * Implements the CLI command that switches the addressingMode attribute of the defaults node in
 * /sw/apps/Voicemail between 1, for the keyword "extension", and 0, for "name". nvgen emits the
 * command only when the keyword in parameter 3 is "extension" and the stored mode is 1. eval reads
 * its keyword from info entry 3 instead and writes the matching value. noeval always writes 0, the
 * same value as "name". Every sysdb handle is released in a finally block.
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

public class conf_addressing_mode implements ConfigCommand {

  public Object clone() {
    try {
      return super.clone();
    } catch( CloneNotSupportedException e) {
      return new nop();
    }
  }

  public Response nvgen(ModeState mode, Gram gram, List params) {
    Response r = null;
    // Lowercasing lets any letter case of the keyword match, e.g. "Extension" is treated like
    // "extension".
    String value = ((String) params.get(3)).toLowerCase();
    try {
      if ( value.equals("extension") ) {
	SysdbAccess sy = new SysdbAccess("/sw/apps/Voicemail");
	try {
	int av = sy.get("defaults","addressingMode", attrType.INT32).int32();
	if ( av == 1) { 
	  StringBuffer buf = new StringBuffer();
	  // Unlike the ConfInteger loop, every parameter is copied, because the keyword itself carries
	  // the setting; each word gets a trailing space.
	  for (int i=0; i < params.size(); i++) { 
	    buf.append( (String) params.get(i) );
	    buf.append(" ");
	  }
	  r = new Response(mode,buf.toString(),7,sortkey());
	} else {
	  r = new Response(1);
	}
	} finally {
	sy.relse();
	}
      } else {
	r = new Response(1);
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

    String value = ((String) info.get(3)).toLowerCase();
    Response r = null;
    try {
      SysdbAccess sy = new SysdbAccess("/sw/apps/Voicemail");
      try {
      // A keyword other than "extension" or "name" writes nothing, but the method still returns
      // Response(1).
      if ( value.equals("extension") ) {
	sy.set("defaults","addressingMode",new attrValue( 1 ));
      } 
      else if ( value.equals("name") ) {
	sy.set("defaults","addressingMode",new attrValue( 0 ));
      }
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
      try {
      // Writes 0, so "no" gives the same stored state as choosing "name".
      sy.set("defaults","addressingMode",new attrValue( 0 ));
      } finally {
      sy.relse();
      }
      r = new Response(1);
    } catch(sysdbException e) {
      r = new Response(3,e.getMessage());
    }
    return r;
  }

  /**
     Return the sort key for this command.
   */
    
  public String sortkey() {
    return "voicemail conf_addressing_mode";
  }

}

/*
 * Backs CLI configuration commands that bind one 32-bit integer attribute of a sysdb node, with
 * subclasses fixing the directory, node and attribute names through the constructor. Each command
 * method opens a SysdbAccess on the directory, reads or writes the attribute, and releases the
 * handle in a finally block, so the handle is freed even when the read or write throws. nvgen
 * emits the command only when the stored value differs from the default, eval stores the number
 * given as the last parameter, and noeval writes the default back. Sysdb failures become a
 * Response(3) carrying the error text, and transaction errors also carry their error code.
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

class ConfInteger implements ConfigCommand {
  String dirpath;
  String nodenm;
  String attrnm;

  protected ConfInteger(String p, String n, String a) {
    dirpath = p;
    nodenm = n;
    attrnm = a;
  }

  /**
   * If super.clone throws CloneNotSupportedException, a nop command is returned in place of a
   * copy, so callers always receive some command object.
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
      SysdbAccess sa = new SysdbAccess(dirpath);
      try {
	int value = sa.get(nodenm, attrnm, attrType.INT32).int32();
	int defval = sa.def(nodenm, attrnm, attrType.INT32).int32();
	// A value equal to the default needs no saved command, so an empty Response(1) is returned and
	// nothing is written to the generated configuration.
	if ( value == defval ) {
	  r = new Response(1);
	} else {
	  // regenerate the command with the current value
	  StringBuffer buf = new StringBuffer();
	  // Copies every parameter except the last, whose slot is taken by the stored number; e.g.
	  // params p0 p1 p2 with a stored value of 300 give the line "p0 p1 300".
	  for (int i=0; i < params.size()-1; i++) { 
	    buf.append( (String) params.get(i) );
	    buf.append(" ");
	  }
	  buf.append( value );
	  r = new Response(mode,buf.toString(),7,sortkey());
	}
      } finally {
	// Runs after both the success path and a thrown sysdbException, so the directory handle is
	// released before the catch clauses build their error response.
	sa.relse();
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
    Integer value = null;
    try {
      // A final word that is not a decimal int, or is outside int range, makes the Integer
      // constructor throw, and the error returns before any sysdb handle is opened.
      value = new Integer((String)params.get(params.size()-1));
    } catch(NumberFormatException e) {
      return new Response(3,"Invalid numeric value");
    }
    try {
      SysdbAccess sy = new SysdbAccess(dirpath);
      try {
	attrValue av = new attrValue(value.intValue());
	sy.set(nodenm,attrnm,av);
      } finally {
	sy.relse();
      }
      r = new Response(1);
    } catch(xactSysdbException e) {
      r = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
    } catch(sysdbException e) {
      r = new Response(3,e.toString());
    }
    return r;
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
	// The default is fetched as INT32 and written back unchanged, so "no" restores whatever
	// default sysdb holds for this attribute.
	attrValue av = sa.def(nodenm,attrnm, attrType.INT32);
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


  public String sortkey() {
    return "voicemail "+nodenm+" "+attrnm;
  }

}

/*
 * Backs CLI configuration commands that bind one string attribute of a sysdb node, with subclasses
 * supplying the directory, node and attribute names. It follows the same pattern as the integer
 * variant: every method opens a SysdbAccess, does one read or write, and releases the handle in a
 * finally block. nvgen compares the stored string with its default and emits a command only when
 * they differ, eval stores the last parameter as typed, and noeval restores the default. Sysdb
 * errors are reported as a Response(3) with the error text, and transaction errors also carry
 * their code.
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

class ConfString implements ConfigCommand {
  String dirpath;
  String nodenm;
  String attrnm;

  protected ConfString(String p, String n, String a) {
    dirpath = p;
    nodenm = n;
    attrnm = a;
  }

  /**
   * When cloning is refused, a nop command stands in for the copy, so callers never receive null.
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
    String value = null;
    try {
      SysdbAccess sa = new SysdbAccess(dirpath);
      try {
	value = sa.get(nodenm, attrnm, attrType.STR).str();
	String defval = sa.def(nodenm, attrnm, attrType.STR).str();
	// The comparison is exact and case-sensitive, so "Abc" against a default of "abc" counts as
	// changed and is regenerated.
	if ( value.equals(defval) ) {
	  r = new Response(1);
	} else {
	  // regenerate the command with the current value
	  StringBuffer buf = new StringBuffer();
	  // All parameters but the last are copied; the last is replaced by the stored string, e.g. p0
	  // p1 p2 with stored "x" gives "p0 p1 x".
	  for (int i=0; i < params.size()-1; i++) { 
	    buf.append( (String) params.get(i) );
	    buf.append(" ");
	  }
	  buf.append( value.length() == 0 ? "\"\"" : value ); // "" replays as an empty word
	  r = new Response(mode,buf.toString(),7,sortkey());
	}
      } finally {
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
    // The last parameter is taken as the value with no conversion, so unlike the integer variant
    // there is no parse step that can fail before sysdb is opened.
    String value = (String) params.get(params.size()-1);
    try {
      SysdbAccess sy = new SysdbAccess(dirpath);
      try {
	attrValue av = new attrValue(value);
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
	// The default is read as STR and written straight back, so noeval resets the attribute to the
	// sysdb default.
	attrValue av = sa.def(nodenm,attrnm, attrType.STR);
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

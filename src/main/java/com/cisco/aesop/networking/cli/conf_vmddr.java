/*
 * Stores the voicemailDDR flag as an INT32 in the "defaults" directory under the
 * /sw/apps/networking/smtp sysdb path, and writes it back out as configuration. eval writes 1 and
 * noeval writes 0. nvgen reads the value to decide whether a "no" line must be produced. Each
 * method opens its own SysdbAccess, calls relse on the normal path and passes the handle to
 * SysdbAccess.release in finally.
 */
package com.cisco.aesop.networking.cli;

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

public class conf_vmddr implements ConfigCommand {
	
	/**
	 * If Object.clone refuses, a nop command is returned in place of a copy of this one.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch(CloneNotSupportedException unexpected) {
			return new nop();
		}
	}

	public Response nvgen(ModeState ms, Gram g, List cl) {
	    Response ret;
	    SysdbAccess db = null;

	    try {
        String path = "/sw/apps/networking/smtp";
  	    String dir = "defaults";
	      db = new SysdbAccess(path);
	      int ddrv = db.get(dir, "voicemailDDR", attrType.INT32).int32();
	      db.def(dir, "voicemailDDR", attrType.INT32).int32();
	      
	      // A value of 1 is what eval stores, so no line is produced. Any other value, such as the
	      // 0 that noeval stores, yields "no " followed by each token of cl and a trailing space.
	      // For example, tokens a and b give "no a b ".
	      if (ddrv == 1)
	        ret = new Response(1);
	      else {
	        StringBuffer buf = new StringBuffer();
	        buf.append("no ");
	        int i = 0;
	        for (;  i < cl.size();  i++)
	          buf.append((String)(cl.get(i)) + " ");
	        ret = new Response(ms, buf.toString(), 7, sortkey());
        }
        
        // db is nulled after relse, so the release call in finally gets a live handle only when an
        // exception skipped relse.
        db.relse();
        db = null;
	    } catch(xactSysdbException e) {
	      // For the transaction exception, the error code goes in front of the message. Any other
	      // sysdb exception is reported through its toString.
	      ret = new Response(3, "errcode "+e.errcode()+ " "+e.getMessage());
	    } catch(sysdbException e2) {
        ret = new Response(3, e2.toString());
	    } finally {
	      SysdbAccess.release(db);
	    }
    
	    return ret;
	}

  public Response noeval(ModeState ms, Gram g, String pk, List ol, List cl, TtyDriver td) throws IOException {
      Response ret;
      SysdbAccess db = null;
      
      try {
          String path = "/sw/apps/networking/smtp";
          String dir = "defaults";
          db = new SysdbAccess(path);
          // Storing 0 makes the next nvgen produce the "no" form.
          db.set(dir, "voicemailDDR", new attrValue(0));
          db.relse();
          db = null;
          ret = new Response(1);     
      } catch(sysdbException e) {
          ret = new Response(3, e.getMessage());
      } finally {
          SysdbAccess.release(db);
      }
      
      return ret;
  }
    
	public Response eval(ModeState ms, Gram g, List ol, List cl, TtyDriver td) throws IOException {
	    Response ret;
        SysdbAccess db = null;
        
        try {
            String path = "/sw/apps/networking/smtp";
            String dir = "defaults";
		  
            db = new SysdbAccess(path);
            // Storing 1 makes nvgen produce nothing for this flag.
            db.set(dir, "voicemailDDR", new attrValue(1));
            db.relse();
            db = null;
            ret = new Response(1);
        } catch(sysdbException e) {
            ret = new Response(3, e.getMessage());
        } finally {
            SysdbAccess.release(db);
        }
        
        return ret;
  }

  public String sortkey() { return "network voicemail ddr"; }
}

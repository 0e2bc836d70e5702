/*
 * Controls whether voicemail plays the caller ID, stored as the playCallerId INT32 attribute under
 * /sw/apps/Voicemail defaults. eval writes 1 and noeval writes 0, each through a SysdbAccess that
 * is released in a finally block. nvgen reads the value back and, when it is nonzero, echoes the
 * command's own pattern tokens as the configuration line.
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

public class conf_clid implements ConfigCommand  {

  public conf_clid() { }

  public Object clone() {
  
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new nop();
        }
  }  

  /**
  *  Return the configuration command if playing the caller ID is enabled.
  */
  public Response nvgen(ModeState m, Gram g, List p) {
                        
	SysdbAccess sysdb_access = null;
	Response res;

        try {

            sysdb_access = new SysdbAccess("/sw/apps/Voicemail");
            try {

            int value = sysdb_access.get("defaults", "playCallerId", attrType.INT32).int32();
            sysdb_access.def("defaults", "playCallerId", attrType.INT32).int32();

	    // Only 0 suppresses output; any nonzero value is treated as enabled.
	    if (value == 0) {
                res = new Response(1);

            } else {
           
                StringBuffer ms = new StringBuffer();            
                // Each pattern token is followed by a space, so the template keeps a trailing
                // blank: tokens voicemail and caller-id give 'voicemail caller-id '.
                for(int i=0; i<p.size(); i++) {
                    ms.append((String) p.get(i) + " ");
                }
                String template = ms.toString();

                res = new Response(m, template, 7, sortkey());
            }

            } finally {
                // Release sits in an inner finally so the handle is returned even when get or the
                // formatting throws; the outer catches then turn the exception into the response.
                sysdb_access.relse();
            }

        } catch(xactSysdbException e) {
            // A transaction error has its errcode placed in front of the message; other
            // sysdbExceptions are reported through toString.
            res =  new Response(3, "errcode " + e.errcode() + " " + e.getMessage());

        } catch(sysdbException e) {
            res =  new Response(3, e.toString());
        }

        return res;
  }

    /**
     *  Set the play Caller ID parameter
     */
    public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    throws IOException
    {

        Response res;
        SysdbAccess sysdb_access = null;

        try
        {
            sysdb_access = new SysdbAccess("/sw/apps/Voicemail");
            try {
                // Writing 1 is what nvgen later reads as enabled; noeval writes 0, the only value
                // nvgen leaves out.
                sysdb_access.set("defaults", "playCallerId", new attrValue(1));
            } finally {
                sysdb_access.relse();
            }

            res = new Response(1);
        }
        catch(sysdbException e)
        {
            res = new Response(3, e.getMessage());
        }

        return res;
    }


  /**
  *  Remove the play Caller ID parameter
  */
  public Response noeval(ModeState m, Gram g, String s, List tx, List r, TtyDriver tty)
           throws IOException {

                        Response res; 
			SysdbAccess sysdb_access = null; 

                        try {

				sysdb_access = new SysdbAccess("/sw/apps/Voicemail"); 
				try {
					sysdb_access.set("defaults", "playCallerId", new attrValue(0));
				} finally {
					sysdb_access.relse();
				}

                                res = new Response(1);

                        } catch(sysdbException e) {
                                res = new Response(3, e.getMessage());
                        }

                        return res;
    }


    public String sortkey() { 
	return "voicemail conf_caller_id"; 
    }
}

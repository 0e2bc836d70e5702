/*
 * Implements the msgPropertiesDofw switch under defaults in /sw/apps/Voicemail, kept as an integer
 * in sysdb. eval sets it to 1, noeval to 0, and nvgen regenerates the command from its option
 * tokens only when the stored value is not zero. Every method opens its own SysdbAccess and
 * releases it in a finally block.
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

import java.util.List;

public class conf_msg_properties_dofw implements ConfigCommand
{
   public conf_msg_properties_dofw()
   {
   }

   public Object clone()
   {
      try {
         return super.clone();
      }
      catch (CloneNotSupportedException ex) {
         /* fall back to a no-op command */
      }

      return new nop();
   }

   /*----------------------------------------------------------------------------*/
   public Response nvgen(ModeState ms, Gram g, List options)
   {
      Response resp = null;

      try {
         // Constructing the access sits before the inner try, so a constructor failure skips relse
         // and lands in the catch blocks.
         SysdbAccess ac = new SysdbAccess("/sw/apps/Voicemail");
         try {
         int isSet = ac.get("defaults", "msgPropertiesDofw", attrType.INT32).int32();
         // A stored 0, as written by noeval, yields Response(1) with no text; 1 or any other
         // nonzero value emits the line.
         if (isSet == 0) {
            resp = new Response(1);
         }
         else {
            StringBuffer buf = new StringBuffer();
            // Tokens are joined with a space after each one, so ["x", "y"] becomes "x y ",
            // trailing space included.
            for (int i=0; i<options.size(); ++i)
               buf.append((String)options.get(i)+" ");
            resp = new Response(ms, buf.toString(), (byte)7, sortkey());
         }
         }
         finally {
            // Runs even when the get throws, so the access is always handed back before the error
            // response is built.
            ac.relse();
         }
      }
      catch (xactSysdbException e) {
         // The transaction exception adds its error code ahead of the message, while other sysdb
         // exceptions are shown with toString().
         resp = new Response(3,"errcode "+e.errcode()+" "+e.getMessage());
      }
      catch (sysdbException e) {
         resp = new Response(3, e.toString());
      }

      return resp;
   }

   /*----------------------------------------------------------------------------*/
   public Response eval(ModeState ms, Gram g, List options, List expl,
      TtyDriver ttyDrv) throws java.io.IOException
   {
      Response resp = null;

      try {
         SysdbAccess ac = new SysdbAccess("/sw/apps/Voicemail");
         try {
            ac.set("defaults", "msgPropertiesDofw", new attrValue(1));
         }
         finally {
            ac.relse();
         }
         // Reached only when the set and the relse both completed without an exception.
         resp = new Response(1);
      }
      catch (sysdbException e) {
         resp = new Response(3, e.getMessage());
      }

      return resp;
   } /* eval() */

   /*----------------------------------------------------------------------------*/
   public Response noeval(ModeState ms, Gram g, String cmd, List options,
      List expl, TtyDriver ttyDrv) throws java.io.IOException
   {
      Response resp = null;

      try {
         SysdbAccess ac = new SysdbAccess("/sw/apps/Voicemail");
         try {
            ac.set("defaults", "msgPropertiesDofw", new attrValue(0));
         }
         finally {
            ac.relse();
         }
         resp = new Response(1);
      }
      catch (sysdbException e) {
         resp = new Response(3, e.getMessage());
      }

      return resp;
   }

   /*----------------------------------------------------------------------------*/
   public String sortkey()
   {
      return("voicemail conf_msg_properties_dofw");
   }
}

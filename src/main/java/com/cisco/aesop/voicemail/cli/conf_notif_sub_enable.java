/*
 * Turns message notification on or off for single owners through
 * MsgNotificationConfig.setUserMsgNotifEnabled, with the owner taken from the fourth option token.
 * nvgen lists every owner returned by getEnabledOwners as a "voicemail notification owner NAME
 * enable" line, so parsing such a line back puts NAME at token 3, where eval reads it.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.util.List;

public class conf_notif_sub_enable implements ConfigCommand
{
   /*----------------------------------------------------------------------------*/
   public conf_notif_sub_enable()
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

   /*---------------------------------------------------------------------------*/
   public Response nvgen(ModeState ms, Gram g, List options)
   {
      Response resp = null;
      String text = null;
      StringBuffer buf = null;

      try {
         String[] owners = MsgNotificationConfig.getEnabledOwners();

         buf = new StringBuffer();

         // A null owner array is handled like an empty one and yields no lines.
         if (owners != null)
            for (int i = 0; i<owners.length; i++) {
               // Newlines separate lines rather than end them: owners {"u1", "u2"} give two lines
               // with no trailing newline.
               if (i != 0)
                  buf.append("\n");
               buf.append("voicemail notification owner " + owners[i] + " enable");
            }
      }
      catch (Exception e) {
         // Any exception, not only MsgNotificationConfigException, becomes Response(3) with its
         // message.
         return(new Response(3, e.getMessage()));
      }

      text = buf.toString();
      // No enabled owners leaves the text empty, so Response(1) is returned with nothing to
      // generate.
      if (text.length() > 0)
         resp = new Response(ms, text, (byte)7, sortkey());
      else
         resp = new Response(1);

      return(resp);
   }

   /*----------------------------------------------------------------------------*/
   public Response noeval(ModeState ms, Gram g, String cmd, List options,
      List expl, TtyDriver ttyDrv) throws java.io.IOException
   {
      String owner = (String)options.get(3);

      try {
         // Passes false for the same owner token that eval enables, so this undoes one owner
         // without touching the others.
         MsgNotificationConfig.setUserMsgNotifEnabled(owner, false);
      }
      catch (MsgNotificationConfigException e) {
         return(new Response(3, e.getMessage()));
      }

      return(new Response(1));
   }

   /*----------------------------------------------------------------------------*/
   public Response eval(ModeState ms, Gram g, List options, List expl,
      TtyDriver ttyDrv) throws java.io.IOException
   {
      String owner = (String)options.get(3);
      try {
         MsgNotificationConfig.setUserMsgNotifEnabled(owner, true);
      }
      catch (MsgNotificationConfigException e) {
         return(new Response(3, e.getMessage()));
      }

      return(new Response(1));
   }

   /*----------------------------------------------------------------------------*/
   public String sortkey()
   {
      /*
      ** This NVGEN level sorts after conf_notif_attr
      */

      return("voicemail z.1");
   }

}

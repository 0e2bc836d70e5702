/*
 * Maps a voicemail command onto the non-subscriber restriction table name held by VMNonSubscriber.
 * eval stores the name given on the command line, noeval stores an empty name, and nvgen writes
 * the command back out only when the current name is not a default one. Every
 * VMNonSubscriberException becomes a Response(3) with its message.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMNonSubscriber;
import com.cisco.aesop.voicemail.vmconfig.VMNonSubscriberException;

import java.util.List;

public class conf_non_subscriber_restriction implements ConfigCommand
{
   /*---------------------------------------------------------------------------*/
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
   public Response nvgen(ModeState ms, Gram cmd, List options)
   {
      try {
         String tableName = VMNonSubscriber.getRestrictionTableName();
         // Default table names generate no configuration text, so only a changed name appears, as
         // "voicemail non-subscriber restriction NAME".
         if (VMNonSubscriber.isDefaultRestrictionTableName(tableName))
            return(new Response(1));
         else
            return(new Response(ms,
               "voicemail non-subscriber restriction " + tableName, (byte) 7, sortkey()));
      }
      catch (VMNonSubscriberException e) {
         return (new Response(3, e.getMessage()));
      }
   }

   /*---------------------------------------------------------------------------*/
   public Response noeval(ModeState ms, Gram cmd, String cli, List options,
      List expl, TtyDriver ttyDrv) throws java.io.IOException
   {
      try {
         VMNonSubscriber.setRestrictionTableName("");
         return (new Response(1));
      }
      catch (VMNonSubscriberException e) {
         return (new Response(3, e.getMessage()));
      }
   }

   /*---------------------------------------------------------------------------*/
   public Response eval(ModeState ms, Gram cmd, List options, List expl,
      TtyDriver ttyDrv) throws java.io.IOException
   {
      try {
         // Takes the fourth token, which is where NAME falls when the nvgen line "voicemail
         // non-subscriber restriction NAME" is parsed back.
         VMNonSubscriber.setRestrictionTableName(((String) options.get(3)));
         return(new Response(1));
      }
      catch (VMNonSubscriberException e) {
         return(new Response(3, e.getMessage()));
      }
   }

   /*---------------------------------------------------------------------------*/
   public String sortkey() {
      // Passed into the nvgen Response as the position key for this command's output.
      return("voicemail non-subscriber restriction");
   }
}

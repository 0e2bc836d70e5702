/*
 * Handles the system-wide voicemail notification settings (enable, preference, connect-timeout,
 * allow-login and email attach), all read and written through static MsgNotificationConfig calls.
 * eval and noeval choose the setting from a prefix of the third option token, then set it or
 * restore its reset value. nvgen, answering only for the enable form, reads all five settings and
 * emits one line for each that is turned on or changed, joined into a single block.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.notification.Device;
import com.cisco.aesop.entity.notification.NotificationProfile;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.util.List;

public class conf_notif_attr implements ConfigCommand
{
   private String ownerType = null;
   private String id = null;
   private String profile = null;
   private int deviceType = -1;
   private String attribute = null;
   private String value = null;
   private AesopEntity owner = null;
   private NotificationProfile prof = null;
   private Device device = null;

   /*----------------------------------------------------------------------------*/
   public conf_notif_attr()
   {
   }

   /*----------------------------------------------------------------------------*/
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

      // Every form other than enable returns Response(1) with no text, so the whole block is
      // produced from this form alone.
      if (!options.get(2).equals("enable"))
         return(new Response(1));

      try {
         boolean msgNotifEnabled = MsgNotificationConfig.getMsgNotifEnabled();
         String msgNotifPreference = MsgNotificationConfig.getMsgNotifPreference();
         int msgNotifConnectTimeout = MsgNotificationConfig.getMsgNotifConnectTimeout();
         boolean msgNotifAllowLogin = MsgNotificationConfig.getMsgNotifAllowLogin();
         boolean msgNotifAttachVM = MsgNotificationConfig.getMsgNotifAttachVM();

         buf = new StringBuffer();

         if (msgNotifEnabled)
            buf.append("voicemail notification enable\n");

         // Only "A" is written out, as "preference all"; "U", which noeval restores, generates
         // nothing.
         if (msgNotifPreference.equals("A"))
            buf.append("voicemail notification preference all\n");

         // 48 is the value noeval restores, so it is left out; a stored 30 yields "voicemail
         // notification connect-timeout 30".
         if (msgNotifConnectTimeout != 48)
            buf.append("voicemail notification connect-timeout " + msgNotifConnectTimeout + "\n");

         if (msgNotifAllowLogin)
            buf.append("voicemail notification allow-login\n");

         if (msgNotifAttachVM)
            buf.append("voicemail notification email attach\n");
      }
      catch (Exception e) {
         // Any failure while reading the settings drops the partial text and returns the exception
         // message.
         return(new Response(3, e.getMessage()));
      }

      text = buf.toString();
      // When every setting is at its reset value the text is empty and Response(1) is returned
      // instead of an empty block.
      if (text.length() > 0)
         resp = new Response(ms, text, (byte)7, sortkey());
      else
         resp = new Response(1);

      return(resp);
   }

   /*---------------------------------------------------------------------------*/
   public Response noeval(ModeState ms, Gram g, String cmd, List options,
      List expl, TtyDriver ttyDrv) throws java.io.IOException
   {
      // Token 2 names the setting; only a lowercased prefix of it is tested, so abbreviated forms
      // are accepted.
      String val = ((String)options.get(2)).toLowerCase();

      try {
         // Two letters are needed to tell enable from email; a token matching none of the prefixes
         // changes nothing and still returns Response(1).
         if (val.startsWith("en"))
            MsgNotificationConfig.setMsgNotifEnabled(false);
         else if (val.startsWith("p"))
            MsgNotificationConfig.setMsgNotifPreference("U");
         else if (val.startsWith("em"))
            MsgNotificationConfig.setMsgNotifAttachVM(false);
         else if (val.startsWith("c"))
            MsgNotificationConfig.setMsgNotifConnectTimeout(48);
         else if (val.startsWith("a"))
            MsgNotificationConfig.setMsgNotifAllowLogin(false);
      }
      catch (MsgNotificationConfigException e) {
         return(new Response(3, e.getMessage()));
      }

      return(new Response(1));
   }

   /*----------------------------------------------------------------------------*/
   public Response eval(ModeState ms, Gram g, List options, List expl, TtyDriver ttyDrv)
      throws java.io.IOException
   {
      String val = ((String)options.get(2)).toLowerCase();

      try {
         if (val.startsWith("en"))
            MsgNotificationConfig.setMsgNotifEnabled(true);
         else if (val.startsWith("p")) {
            // For preference the value is token 3: a prefix "a" stores "A", "u" stores "U", and
            // anything else leaves the preference unchanged.
            val = ((String)options.get(3)).toLowerCase();
            if (val.startsWith("a"))
               MsgNotificationConfig.setMsgNotifPreference("A");
            else if (val.startsWith("u"))
               MsgNotificationConfig.setMsgNotifPreference("U");
         }
         else if (val.startsWith("em"))
            MsgNotificationConfig.setMsgNotifAttachVM(true);
         else if (val.startsWith("c"))
            MsgNotificationConfig.setMsgNotifConnectTimeout(Integer.parseInt((String)options.get(3)));
         else if (val.startsWith("a"))
            MsgNotificationConfig.setMsgNotifAllowLogin(true);
      }
      catch (MsgNotificationConfigException e) {

         /* Check to see if the SMTP server has been configured */

         if (e.getErrCode() == 8) {
            // This error code is answered with Response(1) carrying the text below, not the
            // Response(3) used for every other code.
            return(
               new Response(1,
                  "SMTP server not configured, email and text pager notification may not work"));
         }

         /* Otherwise send back an ERROR message */

         return(new Response(3, e.getMessage()));
      }

      return(new Response(1));
   }

   /*----------------------------------------------------------------------------*/
   public String sortkey()
   {
      return("voicemail a.1");
   }

}

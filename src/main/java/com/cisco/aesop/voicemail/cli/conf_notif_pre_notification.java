package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maintains the prefix text. Text is added one line at a time with "append", or typed as several
 * lines ended by a delimiter. The stored text is capped at 250 characters.
 */
public class conf_notif_pre_notification implements ConfigCommand
{
   private static ErrReport rpt = new ErrReport("voicemail");

   /*----------------------------------------------------------------------------*/
   public conf_notif_pre_notification()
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
      ArrayList list = new ArrayList();

      try {
         String text = MsgNotificationConfig.getPreNotificationText();

         /* Return no message if nothing is present */

         if (text.length()==0)
            return(new Response(1));

         /*
         ** Split the user message on newlines; each line becomes
         ** one "append" command in the list
         */

         String[] userText = text.split("\n", -1);
         // The split keeps trailing empty strings, so "a\n" gives appends "a" and "". Replaying
         // these from empty rebuilds "a\n" exactly.
         for (int i=0; i<userText.length ; i++) {
            list.add("voicemail notification text prefix append \"" +
               userText[i] + "\"");
         }
      }
      catch (Exception e) {
         /* Log the error and return */
         rpt.reportErr("voicemail", "conf_notif_pre_notification",
            ESev.ERROR, e.toString());
         return(new Response(3, e.getMessage()));
      }

      // Each element of the list becomes one generated line.
      return(new Response(ms, list, (byte) 7, sortkey()));
   }

   /*---------------------------------------------------------------------------*/
   public Response noeval(ModeState ms, Gram g, String cmd, List options, List expl, TtyDriver ttyDrv)
      throws java.io.IOException
   {
      Writer os = ttyDrv.getOutput();

      try {
         MsgNotificationConfig.setPreNotificationText("");
      }
      catch (MsgNotificationConfigException e) {
         os.write("Error:" + e.getMessage() +"\n");
         return(new Response(3, e.getMessage()));
      }

      return(new Response(1));
   }

   /*----------------------------------------------------------------------------*/
   public Response eval(ModeState ms, Gram g, List options, List expl, TtyDriver ttyDrv)
      throws java.io.IOException
   {

      String delimiter;
      int maxTextMsgLength = 250;
      Writer os = ttyDrv.getOutput();

      // Token layout is voicemail notification text prefix <append|delimiter> <text>. Token 4 is
      // compared case-insensitively with "append".
      delimiter = (String)options.get(4);

      String userMessage = "";

      if (delimiter.equalsIgnoreCase("append")) {

         /* Start from the text already configured */

         try {
            userMessage = MsgNotificationConfig.getPreNotificationText();
         }
         catch (MsgNotificationConfigException e) {
            os.write("Error:" + e.getMessage() +"\n");
            return(new Response(3, e.getMessage()));
         }

         /*
         ** if the userMessage is empty simply append the one liner
         ** otherwise append a \n too.
         */

         if (userMessage.length() == 0)
            userMessage = userMessage + (String)options.get(5);
         else {
            userMessage = userMessage + "\n";
            userMessage = userMessage + (String)options.get(5);
         }
      }

      else {

         /*
         ** This means an end of input string was specified, switch to
         ** multiple lines.  Token 4 is the end of input string.
         */

         /*
         ** Tell the user to enter the mail text message. By having found
         ** a string delimiter we assume a mutiple line input next.
         */
         ttyDrv.print("Enter TEXT message.  End with the string '"+delimiter+"'.\n");
         ttyDrv.print("Maximum prefix text size is " + maxTextMsgLength + " characters, " +
                      "it may contain only word characters, " +
                      "numbers and symbols \"+\" \".\" and \",\".\n\n");

         while (true) {

            /*
            ** the askuserEdit method returns the line minus the new line
            */

            String text = ttyDrv.askuserEdit("");

            // Text before the delimiter on the ending line is kept. Anything after it is dropped.
            int n = text.indexOf(delimiter);

            if (n != -1) {
               /*
               ** Found at least one EOI delimiter on this input line
               */
               String preString = text.substring(0, n);
               userMessage = userMessage + preString;
               break;
            }

            userMessage = userMessage + text;
            // Every line before the ending line keeps its newline, so the lines are joined by
            // "\n".
            userMessage = userMessage + "\n";

            /*
            ** If message max text message size is reached
            ** break even if no EOI has been used.
            */

            if (userMessage.length() > maxTextMsgLength)
               break;
         }
      }
      // Without a limit argument, trailing empty lines are dropped. Empty lines pass anyway,
      // because the pattern allows zero characters.
      String textLines[] = userMessage.split("\n");
      for(int j = 0; j < textLines.length; j++) {
         Pattern pattern = Pattern.compile("^[a-zA-Z0-9,+. ]*$");

         Matcher matcher =
         pattern.matcher(textLines[j]);
         // The pattern is anchored at both ends, so each whole line may hold only letters, digits,
         // space, comma, plus and period.
         if (!matcher.find()) {
            return(new Response(3, "Error: Text message may contain " +
                                "only word characters, numbers and symbols "+
                                "\"+\" \".\" and \",\"."));
         }
      }

      /* Trim to the maximum text size */

      if (userMessage.length() > maxTextMsgLength) {
         userMessage = userMessage.substring(0, maxTextMsgLength);
         ttyDrv.print("Maximum text message size ("+ maxTextMsgLength +
                      " characters) reached. Text message will be trimmed.");
      }

      /* Store the text message */

      try {
         MsgNotificationConfig.setPreNotificationText(userMessage);
      }
      catch (MsgNotificationConfigException e) {
         os.write("Error:" + e.getMessage() +"\n");
         return(new Response(3, e.getMessage()));
      }

      return (new Response(1));
   } // eval

   /*----------------------------------------------------------------------------*/
   public String sortkey()
   {
      return "voicemail notification text prefix";
   }
}

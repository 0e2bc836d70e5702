/*
 * Lists the subscribers that have message notification turned on, one per line, but first checks
 * the system-wide notification switch.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * show voicemail notification (subscribers).<br>
 * 
 */
public class show_notif_owners implements Command {

	public show_notif_owners(){
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return new nop();
    }
  }

  public Response eval(ModeState state, Gram gram, List tokens, List options, TtyDriver tty)
      throws IOException {
    PrintWriter pw = null;

    pw = new PrintWriter(tty.getOutput());

    try {
      boolean msgEnabled = MsgNotificationConfig.getMsgNotifEnabled();

      // When the system-wide switch is off, the message is returned in the response and no owner
      // list is read.
      if (!msgEnabled)
          return new Response(1, "Message notification is disabled on a systemwide basis.");

      String[] owners = MsgNotificationConfig.getEnabledOwners();

      // A null or empty owner list is treated the same way, giving code 1 with an explanatory
      // message rather than an empty listing.
      if (owners == null || owners.length == 0) 
          return new Response(1, "Message notification not turned on for any subscriber.");

      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < owners.length; i++) {
          sb.append(owners[i] + "\n");
      }

      // write, unlike println, adds nothing after the list; each name already ends in a newline.
      pw.write(sb.toString());

    } catch (MsgNotificationConfigException e) {
        return new Response(3, e.getMessage());
    }

    return new Response(1);

  }

  public String sortkey() {
    return "show voicemail notification";
  }
}

/*
 * Shows whether message notification is enabled for one owner and which notification profile that
 * owner uses, after an owner-access check on the fifth command token.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * show voicemail notification owner detail.<br>
 * 
 */
public class show_notif_owner_detail implements AuthorizeExecCommand {

    public show_notif_owner_detail() {
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex1) {
            return new nop();
        }
    }

    public Response noeval(AuthorizeCommandContext context) throws IOException {
        return new Response(3, "Not supported");
    }
  
    public Response eval(AuthorizeCommandContext context) throws IOException {
        Response response;
        String owner = null;
        String profile = null;
        PrintWriter pw = null;
        boolean enabled = false;

        pw = new PrintWriter(context.tty.getOutput());
        owner = (String) (context.tokens).get(4);
        // Access is checked before any configuration read, so a denied caller gets only the
        // access-denied response.
        if (!AuthorizeCLIUser.allowOwnerAccess(owner, context)) {
            return new Response(3, "Access denied");
        }
        try {
            // Both values are read before anything is printed, so a failure in either returns code
            // 3 and leaves the terminal untouched.
            enabled = MsgNotificationConfig.getUserMsgNotifEnabled(owner);
            profile = MsgNotificationConfig.getUserMsgNotifProfile(owner);

            StringBuffer sb = new StringBuffer();

            sb.append("    Message Notification:    " + (enabled ? "enabled" : "disabled") + "\n");
            // The profile line has no trailing newline because println ends it.
            sb.append("    Profile:                 " + profile);

            pw.println(sb);

        } catch (MsgNotificationConfigException e) {
            return new Response(3, e.getMessage());
        }
        response = new Response(1);

        return response;
    }

    public String sortkey() {
        return "show voicemail notification";
    }
}

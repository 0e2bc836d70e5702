/*
 * Prints the notification cascade rules of one subscriber, named by the fifth command token, after
 * checking that the caller may access that owner. VMClient returns the rules as rows of two
 * strings, a target and a delay in minutes, and each row becomes one indented line.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * show voicemail notification owner cascade.<br>
 * 
 */
public class show_notif_owner_cascade implements AuthorizeExecCommand {

    public show_notif_owner_cascade() {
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
        // Token index 4 holds the owner name; allowOwnerAccess must pass before any lookup is
        // made.
        String owner = (String) (context.tokens).get(4);
        if (!AuthorizeCLIUser.allowOwnerAccess(owner, context)) {
            return new Response(3, "Access denied");
        }

        PrintWriter pw = new PrintWriter(context.tty.getOutput());

        try {
            StringBuffer sb = new StringBuffer("Cascade To: \n");
            String[][] cascadeRules = VMClient.getCascadeRulesForSubscriber(owner);

            // A null rule array prints only the heading.
            if (cascadeRules != null) {
                for (int i = 0; i < cascadeRules.length; i++) {
                    StringBuffer line = new StringBuffer();
                    line.append("      " + cascadeRules[i][0]);
                    // Pads the six-space indent plus the target to column 46 so the delays line
                    // up; e.g. target 1001 makes a 10-character prefix, so 36 spaces follow, while
                    // a target longer than 40 characters gets no padding.
                    int spaces = 46 - line.length();
                    for (int j = 0; j < spaces; j++) {
                        line.append(" ");
                    }
                    line.append("after " + cascadeRules[i][1] + " minutes\n");
                    sb.append(line);
                }
            }
            pw.println(sb);
        } catch (Exception e) {
            return new Response(3, e.getMessage());
        }
        response = new Response(1);
        return response;
    }

    public String sortkey() {
        return "show voicemail notification";
    }
}

/*
 * Reads the live-reply settings from VMLiveReply and prints them to the terminal as an aligned
 * report, one line per setting. All four settings are fetched before any text is built, so a
 * VMLiveReplyException from any of them yields a Response with code 3 and its message, and no
 * partial report is printed.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReply;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReplyException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

//show voicemail live-reply
//status:

//	Restriction Table:

//	Remote subscriber dialing
//   calling number rule:
//   number preference:

public class show_voicemail_livereply implements Command
{
    /**
     * If Object.clone refuses the copy, a new nop is returned instead of letting
     * CloneNotSupportedException escape.
     */
    public Object clone()
    {
        try {
            return super.clone();
        } catch(CloneNotSupportedException e) {
            return new nop();
        }
    }

    public Response eval(ModeState mstate, Gram gram, List argv, List stk,
                    TtyDriver drv) throws IOException {
        Response  resp = null;
        PrintWriter out = new PrintWriter(drv.getOutput());

        try {
            boolean enabled = VMLiveReply.isEnabled();
            String  table = VMLiveReply.getRestrictionTableName();
            String  rule = VMLiveReply.getCallingNumberRule();
            // The switch below turns pref into text, and only the values 0 to 3 have labels.
            int pref = VMLiveReply.networkPrecedence();

            StringBuffer sb = new StringBuffer();
            sb.append("status:                                 "
                + ((enabled == true) ? "enabled" : "disabled"));
            sb.append("\nRestriction Table:                      " + table);
            sb.append("\nRemote subscriber dialing");
            // Every '-' in the rule is shown as '+', so a stored rule of -91 prints as +91.
            sb.append("\n   calling number rule:                 " + 
                            rule.replace('-', '+'));
            sb.append("\n   number preference:                   ");
            switch (pref) {
            case 0:
                sb.append("disabled\n");
                break;
            case 1:
                sb.append("calling number rule only\n");
                break;
            case 2:
                sb.append("E164 number only\n");
                break;
            case 3:
                sb.append("E164 number then calling number rule\n");
                break;
            // Any value outside 0 to 3, such as -1 or 4, prints as internal error and the command
            // does not fail.
            default:
                sb.append("internal error\n");
            }

            out.println(sb);

            resp = new Response(1);

        } catch (VMLiveReplyException e) {
            resp = new Response(3, e.getMessage());
        }

        return resp;
    }

    public String sortkey()
    {
        return "show voicemail live-reply";
    }
}

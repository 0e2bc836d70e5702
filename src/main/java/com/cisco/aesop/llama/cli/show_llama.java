/*
 * Prints license status for voicemail, IVR or both through Llama.showVoicemail and Llama.showIvr
 * to the terminal output. The command's length and its fifth token choose which sections print.
 * Status 3 is returned when no section was selected, otherwise status 1.
 */
package com.cisco.aesop.llama.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.llama.Llama;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_llama implements Command {
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException exc) {
            return new nop();
        }
    }

    public Response eval(ModeState ms,
                         Gram gram,
                         List token_values,
                         List tokens,
                         TtyDriver driver)
            throws IOException {
        PrintWriter writer = new PrintWriter(driver.getOutput());
        boolean show_voicemail = false;
        boolean show_ivr = false;
        boolean show_all = false;

        // The length is taken from token_values while the keyword is read from tokens; four values
        // means no keyword was given, so both sections print.
        int token_size = token_values.size();

        if (token_size == 4) {
            show_all = true;
        }
        else if (token_size == 5) {
            // With five tokens the fifth names the section; an unknown word leaves every flag
            // false.
            String ct = (String) tokens.get(4);
            if (ct.equals("all")) {
                show_all = true;
            }
            else if (ct.equals("voicemail")) {
                show_voicemail = true;
            }
            else if (ct.equals("ivr")) {
                show_ivr = true;
            }
        }
        // When all sections are shown, voicemail is written before IVR.
        if (show_all || show_voicemail) {
            Llama.showVoicemail(writer);
        }

        if (show_all || show_ivr) {
            Llama.showIvr(writer);
        }

        Response resp = null;
        // No flag set means an unrecognized length or keyword, and nothing has been printed.
        if (!show_all && !show_voicemail && !show_ivr) {
            resp = new Response(3,"Invalid Command.");
        }
        else {
            resp = new Response(1);
        }
        return resp;
    }

    public String sortkey() {
        return "show";
    }
}

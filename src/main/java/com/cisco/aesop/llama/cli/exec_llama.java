/*
 * Handles license activation commands. eval reads a count from the token list, and noeval handles
 * the negated form with a count of zero. Both hand off to activateLicense with a fixed license
 * name chosen by the third token. activateLicense first calls Llama.activateLicense without EULA
 * acceptance; on error code 18 it shows the EULA, prompts until the user answers yes or no, and on
 * yes retries with acceptance set. Results come back as a Response with status 1 or 3, and any
 * unmatched command shape yields status 3 "Invalid command."
 */
package com.cisco.aesop.llama.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.llama.LlamaException;
import com.cisco.csl.license.LicenseEulaType;
import com.cisco.csl.license.LicenseMgmt;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class exec_llama implements PrefixCommand {
    /**
     * Returns a copy from Object.clone, or a nop command if cloning is refused.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException exc) {
            return new nop();
        }
    }

    /**
     * Returns status 1 with a notice that the change applies at next reload, or status 3 carrying
     * the library's message; a count of zero is reported as disabling the license.
     */
    private Response activateLicense(String name, int count, TtyDriver driver)
                throws IOException {
        PrintWriter writer = new PrintWriter(driver.getOutput());
        try {
            Llama.activateLicense(name, count, false);
        }
        catch (LlamaException ex) {
            // Error code 19 still yields status 1: with the library's message for a positive
            // count, or with the disable notice for zero.
            if (ex.getErrCode() == 19) {
                if (count > 0) {
                    return new Response(1, ex.getMessage());
                }
                else {
                    return new Response(1,
                                              "License will be disabled at next reload");
                }
            }
            else if (ex.getErrCode() != 18) {
                return new Response(3, ex.getMessage());
            }
            // The EULA has to be accepted before activation; ask the user and retry
            LicenseMgmt lic = new LicenseMgmt();
            String eulastr = lic.licenseGetEulaString(name, LicenseEulaType.LICENSE_EULA_OP_ACTIVATE);
            String reply = driver.askuser(eulastr + "\nACCEPT? [y/n]?", true);
            writer.write("\n");
            // The check is a case-insensitive prefix, so "Yes" accepts and "No" declines, and any
            // other reply reprompts with no limit; declining returns status 1 with no message.
            while (!reply.toLowerCase().startsWith("y")) {
                if (reply.toLowerCase().startsWith("n")) {
                    return new Response(1, null);
                }
                reply = driver.askuser("Please answer 'y' or 'n': ", true);
            }
            try {
                // Second attempt with the acceptance flag set; a failure here is reported with
                // status 3 and the user is not prompted again.
                Llama.activateLicense(name, count, true);
            }
            catch (LlamaException ex1) {
                return new Response(3, ex1.getMessage());
            }
        }

        // Reached after a successful activation, either on the first call or after the EULA retry.
        if (count > 0) {
            return new Response(1,
                                      "License activation count saved for use at next reload");
        }
        else {
            return new Response(1,
                                      "License will be disabled at next reload");
        }
    }

    public Response eval(ModeState ms,
                         Gram gram,
                         List token_values,
                         List tokens,
                         TtyDriver driver)
            throws IOException {
        Response ret = null;
        // The third token picks the license. Voicemail and ivr expect five tokens with the count
        // at index 4, so a five-token line ending in "25" activates 25. Ports expects four tokens
        // with the count at index 3.
        int token_size = tokens.size();
        String token = (String) tokens.get(2);
        if (token.equals("voicemail")) {
            if (token_size == 5) {
                String ct = (String) token_values.get(4);
                ret = activateLicense("VMIVR-VM-MBX", new Integer(ct).intValue(), driver);
            }
        } else if (token.equals("ivr")) {
            if (token_size == 5) {
                String ct = (String) token_values.get(4);
                ret = activateLicense("VMIVR-IVR-SESS", new Integer(ct).intValue(), driver);
            }
        } else if (token.equals("ports")) {
            if (token_size == 4) {
                String ct = (String) token_values.get(3);
                ret = activateLicense("VMIVR-PORT", new Integer(ct).intValue(), driver);
            }
        }
        // A null result means the keyword was unknown or the token count did not match that
        // keyword's expected length.
        if (ret == null) {
            ret = new Response(3, "Invalid command.");
        }
        return ret;
    }

    public Response noeval(ModeState ms,
                           Gram gram,
                           String token,
                           List token_values,
                           List tokens,
                           TtyDriver driver)
            throws IOException {
        Response ret = null;
        int token_size = tokens.size();
        // Only a leading "no" is handled. Each license is disabled by activating it with a count
        // of zero, and each expected length is one shorter than in eval because no count is given.
        if (token.equals("no")) {
            token = (String) tokens.get(2);
            if (token.equals("voicemail")) {
                if (token_size == 4) {
                    ret = activateLicense("VMIVR-VM-MBX", 0, driver);
                }
            } else if (token.equals("ivr")) {
                if (token_size == 4) {
                    ret = activateLicense("VMIVR-IVR-SESS", 0, driver);
                }
            } else if (token.equals("ports")) {
                if (token_size == 3) {
                    ret = activateLicense("VMIVR-PORT", 0, driver);
                }
            }
        }
        if (ret == null) {
            ret = new Response(3, "Invalid command.");
        }
        return ret;
    }

    public String sortkey() {
        return "exec";
    }
}

/*
 * Keeps an old command name working. eval writes two notice lines ahead of the parent's output and
 * returns the parent's Response unchanged.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

//
// Deprecated zero-out command: prints a deprecation notice and then runs
// the caller-flow restriction table display of show_caller_callflow_restriction.
//   
public class show_zero_out_restriction extends show_caller_callflow_restriction
{
    private String deprecationMessage = new String ("Use of Zeroout CLI command has been deprecated.");

    public Response eval(ModeState mstate, Gram gram, List argv, List stk,
                    TtyDriver drv) throws IOException {
        Response  resp = null;
        PrintWriter out = new PrintWriter(drv.getOutput());
        out.println(deprecationMessage);
        out.println("CLI Executed  - \"show voicemail conversation caller caller-flow restriction-table\"");
        // All arguments, the driver included, are passed on untouched, so error handling is left
        // to the parent.
        resp = super.eval(mstate, gram, argv, stk, drv);

        return resp;
    }
} /* show_zero_out_restriction */

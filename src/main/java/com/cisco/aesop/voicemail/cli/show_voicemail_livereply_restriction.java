/*
 * Prints the restriction table used for live reply. The table name comes from VMLiveReply and the
 * formatted table text comes from RestrictionTable.printRestrictionTable. Either lookup can throw,
 * and each exception type becomes a Response with code 3 and the exception message, so nothing is
 * printed when the name or the table cannot be read.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReply;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReplyException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

//show voicemail live-reply restriction-table

public class show_voicemail_livereply_restriction implements Command
{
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

        try 
        {
            String table = VMLiveReply.getRestrictionTableName();
            // The name has to be read first because it selects which table is formatted.
            out.println(RestrictionTable.printRestrictionTable(table));
            resp = new Response(1);
        } 
        catch (VMLiveReplyException e)
        {
            resp = new Response(3, e.getMessage());
        }
        catch (ConfigManagerException e)
        {
            resp = new Response(3, e.getMessage());
        }

        return resp;
    }

    public String sortkey()
    {
        return "show voicemail live-reply restriction-table";
    }
}

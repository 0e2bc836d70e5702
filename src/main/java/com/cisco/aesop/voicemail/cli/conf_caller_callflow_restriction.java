/*
 * Maps the caller-flow restriction-table command onto VMZeroOut. eval stores the table name from
 * the sixth token, and noeval stores an empty name. nvgen writes the command back only when
 * VMZeroOut says the stored name is not the default. Both setting paths go through
 * setRestrictionTable, so a VMZeroOutException becomes a Response carrying its message and is not
 * propagated.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMZeroOut;
import com.cisco.aesop.voicemail.vmconfig.VMZeroOutException;

import java.io.IOException;
import java.util.List;

public class conf_caller_callflow_restriction implements ConfigCommand
{
    public Object clone() {
        // If the superclass refuses to clone, a nop command is handed back instead, so the caller
        // still receives a command object.
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return new nop();
        }
    }

    /**
    *  Return the configuration command if a non-default table is set.
    */
    public Response nvgen(ModeState m, Gram g, List p) {
        try {
            String fd = VMZeroOut.getRestrictionTableName();
            // A default table needs no configuration line, so nothing is emitted for it.
            if (VMZeroOut.isDefaultRestrictionTableName(fd))
                return Response.OK;
            return new Response(m, "voicemail conversation caller caller-flow " +
                "restriction-table " + fd, 7, sortkey());
        }
        catch (VMZeroOutException e) {
        return new Response(3, e.getMessage());
        }
    }

    /**
    *  Configure the no version of the caller-flow restriction table.
    */
    public Response noeval(ModeState m, Gram g, String s, List tx, List r, TtyDriver tty)
    throws IOException {
        return setRestrictionTable("");
    }

    /**
    *  Configure the caller-flow restriction table.
    */
    public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    throws IOException {
        // Token index 5 holds the table name: for 'voicemail conversation caller caller-flow
        // restriction-table T' it is T.
        return setRestrictionTable((String)tx.get(5));
    }

    public String sortkey() {
        return "voicemail conversation caller caller-flow restriction-table";
    }


    /////////////////////////////////////////////////////////////////////////
    //                        Misc code 
    /////////////////////////////////////////////////////////////////////////

    protected Response setRestrictionTable(String tableName)
    {
        try
        {
            VMZeroOut.setRestrictionTableName(tableName);
            return Response.OK;
        }
        catch (VMZeroOutException e)
        {
            return new Response(3, e.getMessage());
        }
    }

}

/*
 * A location-mode configuration command whose eval, noeval and nvgen each return a status-1
 * Response without reading the mode state or the arguments. It therefore neither changes a
 * location nor emits a configuration line, and only cloning and its sort key carry behaviour.
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;

import java.io.IOException;
import java.util.List;

public class locn_senderphoneprefix implements ConfigCommand
{
    LocnName mname = null;

    /**
     * A refused clone yields a nop command instead of an exception.
     */
    public Object clone()
    {
        try { return super.clone(); }
        catch (CloneNotSupportedException e) { return new nop(); }
    }

    public Response eval(ModeState s, Gram g, List a, List e, TtyDriver d) throws IOException
    {
        return new Response(1);
    }

    public Response noeval(ModeState s, Gram g, String pfx, List a, List e, TtyDriver d) throws IOException
    {
        return new Response(1);
    }

    public Response nvgen(ModeState s, Gram g, List a)
    {
        return new Response(1);
    }

    public String sortkey()
    {
        return "locn_vsenderphoneprefix";
    }
}

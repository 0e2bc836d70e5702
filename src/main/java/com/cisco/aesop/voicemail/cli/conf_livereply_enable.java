/*
 * Switches the live-reply feature on and off. eval calls VMLiveReply.enable and noeval calls
 * disable. nvgen emits "voicemail live-reply enable" only while the feature is on. Any
 * VMLiveReplyException becomes a Response(3) holding the exception text.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReply;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReplyException;

import java.io.IOException;
import java.util.List;

/**
 * The conf_livereply_enable interface is part of the Gateway.  It provides commands to enable and disable the Voicemail
 * Live Reply feature.
 */

public class conf_livereply_enable implements ConfigCommand
{

    /**
     * Make a copy of this command.
     *
     * @return a copy of this command.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return new nop();
        } 
    }

    public Response nvgen(ModeState state, Gram gram, List tokens)
    {
        try
        {
            boolean enabled = VMLiveReply.isEnabled();
            // Off is the default, so nothing is written to the configuration while the feature is
            // disabled.
            if ( enabled == false )
            {
                return new Response(1);    // default is "No"
            }
            else
            {
                // This branch runs only when enabled is true, so the prefix is empty here and the
                // line is always "voicemail live-reply enable".
                String enString = (enabled ? "" : "no ");
                return new Response(state, enString + "voicemail live-reply enable", 7, sortkey());
            }
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public Response noeval(ModeState state, Gram gram, String keyword, List grammar, List tokens, TtyDriver driver)
        throws IOException
    {
        try
        {
            VMLiveReply.disable();
            return new Response(1);
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public Response eval(ModeState state, Gram gram, List grammar, List tokens, TtyDriver driver)
        throws IOException
    {
        try
        {
            // No tokens are read; every successful eval switches the feature on.
            VMLiveReply.enable();
            return new Response(1);
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public String sortkey()
    {
        // The key is the shared prefix of the other live-reply sort keys, not a full command line.
        return "voicemail live-reply";
    }

}

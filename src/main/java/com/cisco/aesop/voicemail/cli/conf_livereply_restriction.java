/*
 * Names the restriction table that limits live-reply callback destinations, kept through
 * VMLiveReply. eval stores the fourth token as the table name and noeval stores an empty name.
 * nvgen writes "voicemail live-reply restriction" followed by the name, unless VMLiveReply treats
 * the stored name as the default.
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
 * The conf_livereply_restriction interface is part of the Gateway.  It provides commands to set the destination restriction
 * table for Live Reply callbacks.
 */

public class conf_livereply_restriction implements ConfigCommand 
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
            String tableName = VMLiveReply.getRestrictionTableName();
            
            // VMLiveReply decides what counts as the default name. Such a name yields Response(1)
            // and no configuration line.
            if ( VMLiveReply.isDefaultRestrictionTableName(tableName) ) {
                return new Response(1);    
            }
            else
            {
                return new Response(state, "voicemail live-reply restriction " + tableName,
                    7, sortkey());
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
            // noeval clears the setting by storing an empty name through the same setter that eval
            // uses, not through a separate reset call.
            VMLiveReply.setRestrictionTableName("");
            return new Response(1);
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public Response eval(ModeState state, Gram gram, List tokens, List grammar, TtyDriver driver)
        throws IOException
    {
        try
        {
            // The fourth token is stored as the table name with no token-count check in this
            // method. VMLiveReply can still reject it by throwing, which is reported as a
            // Response(3) with its message.
            VMLiveReply.setRestrictionTableName((String)tokens.get(3));
            return new Response(1);
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public String sortkey()
    {
        return "voicemail live-reply restriction";
    }
}

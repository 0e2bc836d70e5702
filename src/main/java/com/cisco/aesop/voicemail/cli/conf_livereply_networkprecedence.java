/*
 * Sets the order of networks tried for live-reply callbacks, held by VMLiveReply as an array of
 * one or two names. eval stores the names that follow the three command tokens. noeval either
 * clears the list or restores the default, depending on the keyword. nvgen rebuilds the command
 * line from the stored array. A null or empty stored list that is not the default is written in a
 * "no" form, so a cleared setting also appears in the generated configuration.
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
 * The conf_livereply_networkprecedence interface is part of the Gateway.  It provides commands to set the precedence of 
 * networks for Live Reply callbacks.
 */

public class conf_livereply_networkprecedence implements ConfigCommand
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
            // Only the four-token grammar ending in "phonenumberE164", compared ignoring case,
            // produces output; every other grammar variant returns Response(1).
            if ( tokens.size() == 4 && ((String)tokens.get(3)).equalsIgnoreCase("phonenumberE164") )
            {
                String[] precedence = VMLiveReply.getNetworkPrecedence();
    
                // The default order is not written, so only a changed order appears in the
                // configuration.
                if ( VMLiveReply.isDefaultNetworkPrecedence(precedence) )
                {
                    return new Response(1);
                }
                else
                {
                    // A null or empty array is what noeval leaves after a "no" keyword. The line
                    // is "no" plus the first three tokens, each followed by a space, with no
                    // network names.
                    if ( precedence == null || precedence.length == 0 )
                    {
                        StringBuffer sb = new StringBuffer("no ");
                        for ( int i = 0; i < 3; i++)
                        {
                            sb.append((String)tokens.get(i));
                            sb.append(" ");    
                        }
                        return new Response(state, sb.toString(), 7, sortkey());
                    }
                    else
                    {
                        StringBuffer sb = new StringBuffer();
                
                        for ( int i = 0; i < 3; i++)
                        {
                            sb.append((String)tokens.get(i));
                            sb.append(" ");    
                        }
                        // Joins all names but the last with single spaces and appends the last one
                        // alone, so no space trails; for example {X, Y} gives "... X Y".
                        for ( int i = 0; i < precedence.length-1; ++i)
                            sb.append(precedence[i]).append(" ");
                        sb.append(precedence[precedence.length-1]);                    
                        return new Response(state, sb.toString(), 7, sortkey());
                    }
                }     
            }
            else
            {  
                return new Response(1);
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
            // A "no" keyword, compared ignoring case, stores null, which nvgen renders in the "no"
            // form. Any other keyword restores the default order, which nvgen omits.
            if ( keyword.equalsIgnoreCase("no") )
                VMLiveReply.setNetworkPrecedence(null);
            else
                VMLiveReply.setDefaultNetworkPrecedence();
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
            // Four tokens store a one-entry order and five tokens a two-entry order. Any other
            // count returns a syntax message and stores nothing.
            if ( tokens.size() == 4 )
            {
                VMLiveReply.setNetworkPrecedence(new String[] {(String)tokens.get(3)});
                return new Response(1);
            }
            else if ( tokens.size() == 5)
            {
                VMLiveReply.setNetworkPrecedence(new String[] {(String)tokens.get(3), (String)tokens.get(4)});            
                return new Response(1);
            }
            else
            {
                return new Response(3, "Invalid live reply network precedence syntax");
            }         
            
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public String sortkey()
    {
        return "voicemail live-reply network-precedence";
    }

}

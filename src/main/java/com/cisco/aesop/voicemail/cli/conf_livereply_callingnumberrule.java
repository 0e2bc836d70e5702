/*
 * Maps the live-reply calling-number-rule command onto VMLiveReply. eval stores the rule from the
 * fourth token, noeval restores the default rule, and nvgen writes the stored rule back out as a
 * command line. Each method turns a VMLiveReplyException into a Response(3) carrying the exception
 * message, so a storage failure comes back as text rather than as a thrown error.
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
 * The conf_livereply_callingnumberrule interface is part of the Gateway.  It provides commands to set the calling-number-rule
 * for Live Reply callbacks.
 */

public class conf_livereply_callingnumberrule implements ConfigCommand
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
            // Output comes only from the four-token grammar whose last token is "extension",
            // compared ignoring case; any other grammar variant yields Response(1) and no line.
            if ( tokens.size() == 4 && ((String)tokens.get(3)).equalsIgnoreCase("extension") )
            {
                String rule = VMLiveReply.getCallingNumberRule();
                
                // A rule that VMLiveReply reports as the default is left out of the generated
                // configuration, so only a changed rule is written.
                if ( tokens.size() == 4 && VMLiveReply.isDefaultCallingNumberRule(rule) ){
                    return new Response(1);    
                }
                else
                {        
                    StringBuffer sb = new StringBuffer();
        
                    // Copies the first three command tokens, each followed by one space, and then
                    // appends the stored rule. For example, tokens voicemail, live-reply and
                    // calling-number-rule give "voicemail live-reply calling-number-rule "
                    // followed by the rule.
                    for ( int i = 0; i < 3; i++)
                    {
                        sb.append((String)tokens.get(i));
                        sb.append(" ");    
                    }
                
                    sb.append(VMLiveReply.getCallingNumberRule());
    
                    return new Response(state, sb.toString(), 7, sortkey());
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
            VMLiveReply.setDefaultCallingNumberRule();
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
            // Accepts exactly four tokens. The fourth is passed unchanged to VMLiveReply, which
            // can still reject it by throwing.
            if ( tokens.size() == 4 )
            {
                VMLiveReply.setCallingNumberRule((String)tokens.get(3));
                return new Response(1);
            }
            else
            {
                return new Response(3, "Invalid live reply calling number rule syntax");
            }
            
        }
        catch (VMLiveReplyException e)
        {
            return new Response(3, e.getMessage());
        }
    }

    public String sortkey()
    {
        return "voicemail live-reply calling-number-rule";
    }

}

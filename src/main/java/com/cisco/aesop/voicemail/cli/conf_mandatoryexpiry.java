/*
 * Toggles the mandatoryMsgExpiry integer on the defaults node under /sw/apps/Voicemail. eval
 * stores 1, noeval stores 0, and nvgen echoes the command tokens while the stored value is
 * non-zero. Each method opens its own SysdbAccess and releases it in a finally block, so a failing
 * get or set still frees the handle before the exception is turned into a Response(3).
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

////////////////////////////////////////////////////////////////////////////
///
/// @class
//  Sets mandatory message expire option
//
////////////////////////////////////////////////////////////////////////////
public class conf_mandatoryexpiry implements ConfigCommand
{
    /** clone

    * Need to define it because we extend ConfigCommand. */
    
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // should not be here
            return new nop();
        }
    }

    /** generate the command when mandatory expiry is on. */

    public Response nvgen(ModeState state, Gram gram, List tokens)
    {
	SysdbAccess da = null;
        Response r = null;
    
    
        try
        {
            da = new SysdbAccess("/sw/apps/Voicemail");
            try {
            // Zero is the off state; any non-zero value, not only 1, makes nvgen write the line.
            int config_value = da.get("defaults","mandatoryMsgExpiry", attrType.INT32).int32();
            da.def("defaults","mandatoryMsgExpiry", attrType.INT32).int32();
            
            if ( config_value == 0 )
            {
                r = new Response(1);
            }
            else
            {
                StringBuffer sb = new StringBuffer();
                // Echoes every token the grammar supplied, each followed by a space, so the
                // generated line repeats the command as entered; for example tokens a, b, c give
                // "a b c ".
                for (int i = 0; i < tokens.size(); i++)
                {
                    sb.append( (String) tokens.get(i) + " ");
                }
                r = new Response(state, sb.toString(),
                                    7, sortkey());    
                
            }
            
            } finally {
                da.relse();
            }
            
        }
        catch (xactSysdbException e)
        {
            // Transaction failures report their error code ahead of the message, as "errcode N
            // text"; other sysdb failures use the exception's toString.
            r = new Response(3, "errcode " + e.errcode() + " " + e.getMessage());
        }
        catch (sysdbException e)
        {
            r = new Response(3, e.toString());
        }
            
        return r;
        }

    /**
     *  eval - turn mandatory message expiry on. */

    public Response eval(ModeState state, Gram gram, List grammar, List tokens, TtyDriver driver)
        throws IOException 
    {
	    SysdbAccess da=null;
        Response r;
        try 
        {
            da=new SysdbAccess("/sw/apps/Voicemail");
            try {

            // The stored value is 1 whatever the tokens hold; the command takes no argument.
            attrValue def = new attrValue(1);
        
            da.set("defaults", "mandatoryMsgExpiry", def);
            } finally {
                da.relse();
            }
            r =  new Response(1);
        } 
        catch (sysdbException e) 
        {
            r = new Response(3, e.getMessage());
        }

        return r;
    }

    /** noeval - turn mandatory message expiry off. */

    public Response noeval(ModeState state, Gram gram, String keyword,
			   List grammar, List tokens, TtyDriver driver)
	throws IOException
    {
	SysdbAccess da=null;
        Response r;
        try 
        {
            da=new SysdbAccess("/sw/apps/Voicemail");
            try {

            attrValue def = null;
		
        
            // always reset the value to 0
            def = new attrValue(0);
            // The keyword and tokens are not inspected, so every negated form ends with the same 0
            // value, which nvgen then leaves out.
            da.set("defaults", "mandatoryMsgExpiry", def);
            } finally {
                da.relse();
            }
            r =  new Response(1);
        } 
        catch (sysdbException e) 
        {
            r = new Response(3, e.getMessage());
        }

        return r;
    }	

    /** sort so set voicemail mandatory commands together. */

    public String sortkey()
    {
        // The key groups this command during formatting and is not itself a valid command line.
        return "voicemail conf_message_mandatory_expiry";
    } 

} // conf_mandatoryexpiry

/*
 * Binds the msgNotifRestrictionTable attribute of the Voicemail defaults node to ConfString. eval
 * is overridden so that the value written is the last command token, stored as a string through a
 * SysdbAccess that is released in a finally block.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.IOException;
import java.util.List;

/** conf_msg_notif_restr_table
    * Voicemail Message Notification Restriction Table default settings. */

public class conf_msg_notif_restr_table extends ConfString
{
    public conf_msg_notif_restr_table()
    {
        super("/sw/apps/Voicemail", "defaults", "msgNotifRestrictionTable");
    }
    
    public Response eval(ModeState state, Gram gram, List tokens, List grammar, TtyDriver driver)
        throws IOException
    {
        SysdbAccess da=null;
        attrValue atVal;
        Response r;
        // Taking the last token rather than a fixed index finds the table name however many
        // keyword tokens come before it.
        String val = (String)tokens.get(tokens.size() - 1);
        
        try
        {
            da = new SysdbAccess(dirpath);
            try {
            atVal = new attrValue(val);
            da.set(nodenm, attrnm, atVal);
            } finally {
                da.relse();
            }
            r = new Response(1);
        }
        catch (xactSysdbException e)
        {
            // Transaction failures report only their message, while other sysdb failures report
            // the exception's toString.
            r = new Response(3, e.getMessage());
        }
        catch (sysdbException e)
        {
            r = new Response(3, e.toString());
        }

    return r;   
    }
}

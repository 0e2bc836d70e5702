/*
 * Ties the fax restriction table name to the faxRestrictionTableName attribute under
 * /sw/apps/Voicemail defaults. It inherits everything from ConfString except eval, which writes
 * the token itself through its own SysdbAccess.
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

public class conf_fax_restriction 
extends ConfString 
{  
public conf_fax_restriction()      
    {    super("/sw/apps/Voicemail", "defaults", "faxRestrictionTableName");    }  

    /** 
     * Stores the last token as the fax restriction table name.
     */
    public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    throws IOException 
    {
        Response res;
        SysdbAccess sysdb_access = null;

        // The table name is the last token whatever the command length, so tokens ending in 'tbl'
        // store 'tbl'. An empty list would make get(-1) throw IndexOutOfBoundsException before
        // SysDB is opened.
        String tablename = (String)tx.get(tx.size()-1);

        try 
        {
            sysdb_access = new SysdbAccess("/sw/apps/Voicemail");
            try
            {
                sysdb_access.set("defaults", "faxRestrictionTableName", new attrValue(tablename));
            }
            finally
            {
                sysdb_access.relse();
            }

            res = new Response(1);
        } 
        catch(xactSysdbException e) 
        {
            res = new Response(3, e.getMessage());
        } 
        catch(sysdbException e) 
        {
            res = new Response(3, e.toString());
        }
        return res;
    }



}

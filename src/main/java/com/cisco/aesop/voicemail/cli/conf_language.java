/*
 * Adds to ConfString an nvgen that emits the default-language command only when the flag node's
 * langIdDefault attribute is 1. The language itself is read through the inherited dirpath, nodenm
 * and attrnm fields.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.util.List;

public class conf_language 
extends ConfString 
{  
public conf_language()      
    {    super("/sw/apps/Voicemail", "defaults", "langId");    }  

    public Response nvgen(ModeState m, Gram g, List p) 
    {

        SysdbAccess sysdb_access = null;
        Response res;

        try 
        {

            sysdb_access = new SysdbAccess(dirpath);
            try
            {

            int assigned = sysdb_access.get("flag", "langIdDefault", attrType.INT32).int32();
            // Any flag value other than 1 returns Response(1) without reading the language
            // attribute.
            if (assigned == 1) 
            {
                String lang = sysdb_access.get(nodenm, attrnm, attrType.STR).str();

                StringBuffer ms = new StringBuffer();
                // All pattern tokens except the last are copied with a trailing space, and the
                // stored language takes the place of the last one, so four tokens give the first
                // three followed by the language.
                for(int i=0; i<p.size()-1; i++) 
                {
                    ms.append((String) p.get(i));
                    ms.append(" ");
                }

                ms.append(lang);

                String template = ms.toString();
                res =  new Response(m, template, 7, sortkey());
            } 
            else
            {
                res = new Response(1);
            }

            }
            finally
            {
                sysdb_access.relse();
            }
        }
        catch(xactSysdbException e) 
        {
            res =  new Response(3, "errcode " + e.errcode() + " " + e.getMessage());

        } 
        catch(sysdbException e) 
        {
            res =  new Response(3, e.toString());
        }

        return res;
    }
}

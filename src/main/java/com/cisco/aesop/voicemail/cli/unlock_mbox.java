/*
 * Unlocks a mailbox by writing one attribute of the unlockMbx record under /sw/apps/Voicemail
 * through SysdbAccess, keyed either by owner or by phone number.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrValue;

import java.io.IOException;
import java.util.List;

//unlock mailbox <phoneNo> or unlock mbx owner <ownerDN> (eg: unlock mbx phone 5101)
//

public class unlock_mbox 
implements Command
{
    public unlock_mbox() {
    }

    public Object clone()
    {
        try {
            return super.clone();
        } catch(CloneNotSupportedException ce) {

            return new nop();
        }
    }

    public Response eval(ModeState mstate, Gram gram, List argv, List stk,
                    TtyDriver drv) throws IOException {
        Response  resp = null;

        try {
            SysdbAccess sysdb = 
                new SysdbAccess("/sw/apps/Voicemail");

            try {

            // Token 3 picks the key and is compared without regard to case. owner writes ownerDn
            // and anything else writes phoneNo. The value is always argument 4, as in unlock mbx
            // phone 5101.
            String temp = (String)stk.get(3);

            if (temp.equalsIgnoreCase("owner") == true)
            {
                sysdb.set("unlockMbx", "ownerDn",
                    new attrValue((String)argv.get(4)));
            } else {
                sysdb.set("unlockMbx", "phoneNo", new attrValue((String)argv.get(4)));
            }

            } finally {
                // The release runs even when set throws, and the outer catch still receives that
                // exception.
                sysdb.relse();
            }

            resp = new Response(1);

        } catch (Exception e) {	

            // Every exception, including one from a short or mistyped argument list, becomes a
            // Response with code 3 and its message.
            resp = new Response(3, e.getMessage());
        }

        return resp;
    }

    public String sortkey() {
        return "mbx unlock";
    }
}

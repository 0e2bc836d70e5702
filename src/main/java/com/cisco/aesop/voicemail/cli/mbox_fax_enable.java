/*
 * Handles a mailbox's fax-enable setting in the voicemail sysdb store under
 * /sw/apps/Voicemail/mailboxes, keyed by the name in the MboxName mode state. eval writes
 * faxEnabled as 1 and noeval writes it as 0. nvgen reads it back and emits a "no fax enable" line
 * only when it is 0. Each method opens a SysdbAccess and releases it in a finally block.
 * Announcement-only mailboxes (mailboxFlag 1) are refused by eval and skipped by nvgen.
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

import java.io.IOException;
import java.util.List;

public class mbox_fax_enable implements ConfigCommand {

    /**
     * Set from the mode state at the start of each nvgen, eval and noeval call, so it holds
     * whichever mailbox the latest call served.
     */
    MboxName mname = null;
    
    /**
     * Returns a shallow copy that shares mname; if Object.clone refuses, a nop command is returned
     * instead.
     */
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    public Response nvgen(ModeState mstate, Gram gram, List grammar) {

	mname = (MboxName)mstate;

	String first = (String) grammar.get(0);
	// Places this line under its mailbox in the running config; for example, sort "a" gives
	// "a.mbox_fax_enable".
	String sort = mname.getsort() + "." + sortkey();

	Response response;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {
	    attrValue mailboxFlag = sd.get(mname.getname(), "mailboxFlag", attrType.INT32);

	    if (mailboxFlag.int32() == 1) {
		return new Response(1);
	    }

	    attrValue faxEnable = sd.get(mname.getname(), "faxEnabled", attrType.INT32);

	    // Only a stored 0 produces config text; any other value, such as 1, yields Response(1)
	    // with no line.
	    if (faxEnable.int32() == 0) {
		response = new Response(mname, "no fax enable",
					7, sort);		    
	    } else {
		response = new Response(1);
	    }
	    } finally {
		// Runs even on the early return above, so the sysdb handle is released on every path.
		sd.relse();
	    }
	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());
	}
	return response;
    }

    public Response eval(ModeState mstate, Gram gram,
			 List grammar, List tokens,
			 TtyDriver tty) throws IOException {

	Response response;
	mname = (MboxName)mstate;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {

	    // announcement-only mailboxes can't have fax enabled
	    attrValue mailboxFlag = sd.get(mname.getname(), "mailboxFlag", attrType.INT32);
	    if (mailboxFlag.int32() == 1) {
		return new Response(3, "Invalid configuration for announcement-only mailbox");
	    }

	    attrValue faxEnable = new attrValue(1);
	    sd.set(mname.getname(), "faxEnabled", faxEnable);
	    } finally {
		sd.relse();
	    }
	    response = new Response(1);

	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());
	}
	return response;
    }

    public Response noeval(ModeState mstate, Gram gram, String command,
			   List grammar, List tokens,
			   TtyDriver tty) throws IOException {

	Response response;
	mname = (MboxName)mstate;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    attrValue faxEnable = new attrValue(0);
	    try {
		sd.set(mname.getname(), "faxEnabled", faxEnable);
	    } finally {
		sd.relse();
	    }
	    response = new Response(1);

	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());
	}
	return response;
    }

    public String sortkey(){
        return "mbox_fax_enable";
    }
}

/*
 * Turns the playTutorial attribute of a mailbox on or off in the voicemail mailboxes sysdb path.
 * eval and noeval each open a SysdbAccess, write one fixed value, release the handle in a finally
 * block, and map a sysdbException to Response(3) with its message.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

/**
 * Sets playTutorial to 1, and "no" sets it to 0. nvgen emits nothing, so the setting is absent
 * from the running config.
 */
public class mbox_tutorial implements AuthorizeConfigCommand {

    MboxName mname = null;
    
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    /**
     * Reads no sysdb state, and the arguments are ignored.
     */
    public Response nvgen(ModeState mstate, Gram gram, List grammar) {
	return new Response(1);
    }

    public Response eval(AuthorizeCommandContext ctxt) throws IOException {

	Response response;
	mname = (MboxName)ctxt.mstate;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {
            // eval writes 1 without reading the current value first.
            attrValue value = new attrValue(1);
            sd.set(mname.getname(), "playTutorial", value);
	    } finally {
		sd.relse();
	    }
	    // Reached only after both set and relse completed without a sysdbException.
	    response = new Response(1);

	} catch (sysdbException e) {
	    response = new Response(3,
				    e.getMessage());	
	}
	return response;
    }

    public Response noeval(AuthorizeCommandContext ctxt) throws IOException {

	Response response;
	mname = (MboxName)ctxt.mstate;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {
            // Zero is written whatever the current value is, so repeating "no" has no further
            // effect.
            attrValue value = new attrValue(0);
            sd.set(mname.getname(), "playTutorial", value);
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

    /**
     * Returned as this command's sort key. No method of this class uses it itself.
     */
    public String sortkey(){
        return "mbox_tutorial";
    }
}

/*
 * Keeps the pinlessLogin attribute of one mailbox under the voicemail mailboxes path in sysdb:
 * eval writes 2, noeval writes 0, and nvgen reads it back to decide whether a running-config line
 * is printed. Each method casts the mode state to MboxName, opens a SysdbAccess, and releases it
 * in a finally block before any error is turned into a response. Success returns Response(1), and
 * a sysdbException becomes Response(3) carrying its message.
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

/**
 * pinlessLogin is shared with the subphone command. This one writes 2, that one writes 1, and "no"
 * of either writes 0, so enabling one replaces the other.
 */
public class mbox_login_pinless_anyphone implements ConfigCommand {

    /**
     * Mailbox context of the latest call. Every method reassigns it from its mode state before
     * using it.
     */
    MboxName mname = null;
    
    public Object clone() {
        try {
            return super.clone();	
        } catch(java.lang.CloneNotSupportedException e) {
            return(new nop());
        }	
    }

    /**
     * Echoes the first three grammar words, but only when the stored value is 2.
     */
    public Response nvgen(ModeState mstate, Gram gram, List grammar) {

	mname = (MboxName)mstate;

	// The grammar list must hold at least three words, or get throws before sysdb is opened.
	String first = (String) grammar.get(0);
	String second = (String) grammar.get(1);
	String third = (String) grammar.get(2);

	String sort =  mname.getsort() + "." + sortkey();

	Response response;

	try {
	    SysdbAccess sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {
	    // Any stored value other than 2 prints nothing, including 0 after "no" and 1 from the
	    // subphone command.
	    attrValue pinless = sd.get(mname.getname(), "pinlessLogin", attrType.INT32);

	    if (pinless.int32() == 2) {

		StringBuffer nvSB = new StringBuffer();
		nvSB.append(first+" ");
		nvSB.append(second+" ");
		nvSB.append(third);

		response = new Response(mname, nvSB.toString(),
					7, sort);	
	    } else {
		response = new Response(1);
	    }
	    } finally {
	    // This runs whether get succeeded or threw, so the handle is released before the catch
	    // below builds its response.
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

	    // 2 is the value nvgen of this command looks for.
	    int value=2;
	    attrValue pinless = new attrValue(value);

	    // The value is written without reading the current one first, so repeating the command
	    // changes nothing.
	    sd.set(mname.getname(), "pinlessLogin", pinless);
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
	    try {
	    // Zero clears pinless login whichever variant was set.
	    attrValue pinless = new attrValue(0);
	    sd.set(mname.getname(), "pinlessLogin", pinless);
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
        return "mbox_login_pinless_anyphone";
    }
}

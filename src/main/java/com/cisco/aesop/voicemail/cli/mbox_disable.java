/*
 * Maps the enable command of the mailbox in the current mode onto the integer enabled attribute
 * under /sw/apps/Voicemail/mailboxes. nvgen reads the attribute back to rebuild the configuration,
 * while eval and noeval write it. Each method casts the mode state to MboxName and stores it in
 * mname, then opens a SysdbAccess and releases it in a finally block. A sysdbException becomes a
 * Response with code 3 and the exception's message.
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
 * Despite the class name, the positive form writes enabled=1 and the no form writes enabled=0.
 */
public class mbox_disable implements ConfigCommand {
	/**
	 * Overwritten at the start of nvgen, eval and noeval, so it only reflects the most recent
	 * call.
	 */
	MboxName mname = null;

	/**
	 * If cloning is refused, a nop command is returned in place of throwing.
	 */
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			obj = new nop();
		}
		return obj;
	}

	public Response nvgen(ModeState state, Gram grammar, List tokens) {
		SysdbAccess sd = null;
		Response r;
		mname = (MboxName) state;

		String name = (String) tokens.get(0);
		// Nests this line under the mailbox's own sort key; a parent key of mbox1 gives
		// mbox1.mbox_disable.
		String sort = mname.getsort() + "." + sortkey();

		try {
			sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {

			attrValue attr = sd.get(mname.getname(), "enabled",attrType.INT32);
			// Only a disabled mailbox gets a configuration line, "no enable"; an enabled one shows
			// nothing.
			if(attr.int32() == 0) {
				r = new Response(mname, "no enable", 7, sort);
			}else {
				r = new Response(1);
			}
			} finally {
				sd.relse();
			}
		} catch (sysdbException e) {
			r = new Response(3, e.getMessage());
		}
		return r;
	}

	public Response eval(ModeState state, Gram grammar, List tokens,
			List redirs, TtyDriver tty) throws IOException {
		Response response;
		SysdbAccess sd = null;
		mname = (MboxName) state;

		try {
			sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");

			// The positive form enables the mailbox.
			attrValue attr = new attrValue(1);
			try {
				sd.set(mname.getname(), "enabled", attr);
			} finally {
				sd.relse();
			}

			response = new Response(1);
		} catch (sysdbException e) {
			response = new Response(3, e.getMessage());
		}
		return response;
	}

	public Response noeval(ModeState state, Gram grammar, String function,
			List tokens, List redirs, TtyDriver tty) throws IOException {
		Response response;
		SysdbAccess sd = null; 
		mname = (MboxName) state;

		try {
			sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");

			// The no form disables the mailbox.
			attrValue attr = new attrValue(0);
			try {
				sd.set(mname.getname(),"enabled",attr);
			} finally {
				sd.relse();
			}

			response = new Response(1);
		} catch (sysdbException e) {
			response = new Response(3, e.getMessage());
		}
		return response;	
	}

	public String sortkey() {
		return "mbox_disable";
	}

}

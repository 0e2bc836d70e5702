/*
 * Reads, sets and clears the mailboxDesc attribute of the current mailbox under the mailboxes
 * sysdb path. Each method casts the mode state to MboxName and opens a SysdbAccess, releasing it
 * in a finally block. It then returns code 1 or a code-3 response carrying the sysdb error.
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

public class mbox_description implements ConfigCommand {
	/**
	 * Holds the mailbox of the latest call, and each method reassigns it before use.
	 */
	MboxName mname = null;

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
		String s = null;
		Response r;

		mname = (MboxName) state;

		String name = (String) tokens.get(0);
		String sort = mname.getsort() + "." + sortkey();

		try {
			sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {

			attrValue attr = sd.get(mname.getname(), "mailboxDesc",attrType.STR);
			
			String desc = attr.str();
			// An empty description yields no configuration line. Otherwise the line is the first
			// token, a space and the quoted text, e.g. description "Front desk", sorted under the
			// mailbox sort key plus ".mbox_description".
			if(desc.length()>0){
				s = new StringBuffer().append(name + " ").append('"')
				.append(desc).append('"').toString();
				r = new Response(mname, s, 7, sort);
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

	public Response eval(ModeState state, Gram grammar,
			List tokens, List redirs, TtyDriver tty) throws IOException {
		Response response;
		SysdbAccess sd = null;
		mname = (MboxName) state;

		String mdescription = (String) tokens.get(1);

		try {
			sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {

			attrValue attr = new attrValue(mdescription);
			sd.set(mname.getname(), "mailboxDesc", attr);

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
			try {

			// Clearing stores an empty string instead of removing the attribute, and nvgen treats
			// that as no description.
			attrValue attr = new attrValue("");
			sd.set(mname.getname(),"mailboxDesc",attr);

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
		return "mbox_description";
	}
}

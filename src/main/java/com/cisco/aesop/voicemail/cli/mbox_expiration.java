/*
 * Manages the expiryTime attribute of the current mailbox, comparing it with expiryTime under the
 * voicemail "defaults" entry. nvgen prints a line only when the value differs from the default,
 * eval stores a parsed number of days, and noeval copies the default back. A mailbox whose
 * mailboxFlag is 1 produces no line and is refused by eval. Each method releases its SysdbAccess
 * handles in a finally block, even on early returns.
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

public class mbox_expiration implements ConfigCommand {
	
	MboxName mname = null;
	
	public mbox_expiration() {
	}

	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			obj = new nop();
		}
		return obj;
	}
	
	public Response nvgen(ModeState state, Gram grammar, List tokens)
	{
		SysdbAccess sd_mbox = null, sd_vm = null;
		mname = (MboxName) state;

		String name1 = (String) tokens.get(0);
		String name2 = (String) tokens.get(1);

		Response r;
		String sort = mname.getsort() + "." + sortkey();
		
		try { 
			sd_mbox = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			sd_vm = new SysdbAccess("/sw/apps/Voicemail");
			try {

			attrValue attr = sd_mbox.get(mname.getname(),
							"mailboxFlag", attrType.INT32);

			if(attr.int32() == 1) {
				return(new Response(1));
			}
			
			attr = sd_mbox.get(mname.getname(), "expiryTime",attrType.INT32);
			int expiryTime = attr.int32();

			attr = sd_vm.get("defaults", "expiryTime",attrType.INT32);
			int defExpiryTime = attr.int32();

			// Order matters: 0 is tested before the default, so a stored 0 gives a "no" line even
			// when the default is also 0. A value equal to the default gives nothing, and
			// negatives give nothing. Any other positive value gives "<name1> <name2> <days>",
			// e.g. 30 against a default of 14.
			if(expiryTime == 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("no ");                	// cmd
				sb.append(name1 + " ");         	// <expiration>
				sb.append(name2);
				r = new Response(mname,sb.toString(),7,sort);
			} else if(expiryTime == defExpiryTime) {
				r = new Response(1);
			} else if(expiryTime > 0) {   		
				StringBuffer sb = new StringBuffer();
				sb.append(name1 + " "); 		//<expiration>
				sb.append(name2 + " ");         	//No. of days 
				sb.append(expiryTime);	
				r = new Response(mname,sb.toString(),7,sort);
			} else
				r = new Response(1);
			} finally {
				sd_mbox.relse();
				sd_vm.relse();
			}

		} catch(sysdbException e) {
			r = new Response(3, e.getMessage());
		}
		return r;
	
	}

	public Response eval(ModeState state, Gram grammar,
				List tokens, List redirs, TtyDriver tty)
                                 throws IOException {
	
	Response response;
	SysdbAccess sd = null;
	mname = (MboxName) state;
	String expTime = (String) tokens.get(2);

	try {
		sd = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
		try {

		attrValue attr = sd.get(mname.getname(),
		                        "mailboxFlag", attrType.INT32);

		if(attr.int32() == 1) {
			return new Response(3, "Invalid configuration "
			+ "for announcement-only mailbox");
		}           

		Integer i;
		attrValue attr1;
		try {
			// A non-numeric value such as "ten" is refused before anything is written; any
			// integer, including 0 or a negative, is stored as given.
			i = new Integer(expTime);
		} catch(NumberFormatException e) {
			return new Response(3,"Invalid Expiry Time");
		}

		attr1 = new attrValue(i.intValue());

		sd.set(mname.getname(), "expiryTime", attr1);

		} finally {
			sd.relse();
		}

		response = new Response(1);

	} catch(sysdbException e) {
		response = new Response(3, e.getMessage());
	}
	return response;
}
	
	public Response noeval(ModeState state, Gram grammar, String function, 
				List tokens, List redirs, 
				TtyDriver tty) throws IOException {
		Response response;
		SysdbAccess sd_mbox = null, sd_vm = null;
		mname = (MboxName) state;
		int flag = 0;

		if ((function.equalsIgnoreCase("no")))
			flag = 1;

		try {
			sd_mbox = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			sd_vm = new SysdbAccess("/sw/apps/Voicemail");
			try {

			// Whatever the function word, the mailbox value is set to the default read here. nvgen
			// then prints nothing for it unless that default is 0.
			attrValue attr = sd_vm.get("defaults",
			            "expiryTime",attrType.INT32);

			sd_mbox.set(mname.getname(), "expiryTime", attr);

			} finally {
				sd_mbox.relse();
				sd_vm.relse();
			}

			response = new Response(1);
		} catch(sysdbException e) {
			response = new Response(3, e.getMessage());
		}
		return response;

	}
	public String sortkey() {
		return "mbox_expiration";
	}

}

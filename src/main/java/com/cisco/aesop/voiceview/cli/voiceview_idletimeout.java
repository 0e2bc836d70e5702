/*
 * Reads and writes the idle timeout stored as the idleTimeout attribute of vvconfig under
 * /sw/apps/vui. nvgen emits a config line only when the stored value differs from the default 5,
 * eval stores the parsed argument, and noeval writes 5 back. Each method opens its own
 * sysdbAccess, releases it in a finally block, and turns a sysdbException into a response carrying
 * its message.
 */
package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;

public class voiceview_idletimeout extends CommandBase implements ConfigCommand {
	public Response 
		nvgen(ModeState mode, Gram gram, List args) {
		sysdbAccess sd = null;
		ModeName m = (ModeName) mode;
		String cmd = (String) args.get(0);
		String name = (String) args.get(1);
		// Joins the mode's sort key with this command's key, giving "<mode
		// sort>.session_idletimeout".
		String sortkey = m.getsort() + "." + this.sortkey();
		try {
			sd = new sysdbAccess("/sw/apps/vui");
			int retval;
			try {
				retval = sd.get("vvconfig", "idleTimeout", attrType.INT32).int32();
			} finally {
				// Releasing in finally frees the handle even when get throws.
				sd.relse();
			}
			// 5 is the default timeout, which is not written out
			if (retval != 5) {
				// With a stored value of 10, the line is args 0 and 1 followed by " 10".
				return new Response(m, cmd + " " + name + " " + retval, 7, sortkey);
			} else {
				return new Response(1);
			}
		} catch (sysdbException e) {
			return new Response(3, e.getMessage());
		}
	}

	public Response
		eval(ModeState mode, Gram gram, List args, List options, TtyDriver tty)
			throws IOException {
		sysdbAccess sd = null;
		// Index 2 holds the timeout text; a non-numeric value makes parseInt throw
		// NumberFormatException, which the sysdbException catch does not handle, though the inner
		// finally still releases the handle.
		String value = (String) args.get(2);
		try {
			sd = new sysdbAccess("/sw/apps/vui");
			try {
				sd.set("vvconfig", "idleTimeout", new attrValue(Integer.parseInt(value)));
			} finally {
				sd.relse();
			}
			return new Response(1);
		} catch (sysdbException e) {
			return new Response(3, e.getMessage());
		}
	}

	public Response
		noeval(ModeState mode, Gram gram, String noprefix, List args, List options, TtyDriver tty) throws IOException {
		sysdbAccess sd = null;
		try {
			sd = new sysdbAccess("/sw/apps/vui");
			// restore the default timeout
			try {
				sd.set("vvconfig", "idleTimeout", new attrValue(5));
			} finally {
				sd.relse();
			}
			return new Response(1);
		} catch (sysdbException e) {
			return new Response(3, e.getMessage());
		}
	}

	/**
	 * nvgen appends this key to the mode's sort key.
	 */
	public String sortkey() {
		return "session_idletimeout";
	}
}

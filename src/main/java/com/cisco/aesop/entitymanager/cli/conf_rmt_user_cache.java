/*
 * Turns the remote user cache on or off through UserHelper: the plain command enables it and the
 * 'no' form disables it. nvgen emits 'no remote cache enable' only while the cache is disabled.
 * When the cache is enabled it returns a plain success with no line.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.List;

public class conf_rmt_user_cache implements ConfigCommand {

	public Object clone() {
		Object result;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = new nop();
		}
		return result;
	}

	public Response nvgen(ModeState s, Gram g, List args) {
		Response result = null;
		String message = null;
		StringBuffer sb = new StringBuffer();
		String key = null;

		if (UserHelper.isCacheEnabled()) {
			result = new Response(1);
		} else {
			sb.append("no remote cache enable");
			key = this.sortkey();
			result = new Response(s, sb.toString(), 7, key);
		}
		return result;
	}

	public Response eval(ModeState s, Gram g, List args, List options,
			TtyDriver tty) throws IOException {
		String message = null;
		Response result = null;

		try {
			// An exception from enabling becomes an error response carrying its message.
			UserHelper.enableCache();
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
			return result;
		}
		result = new Response(1);
		return result;
	}

	public Response noeval(ModeState s, Gram g, String cmd, List args,
			List options, TtyDriver tty) throws IOException {
		String message = null;
		Response result = null;

		try {
			// An exception from disabling is reported the same way as in eval.
			UserHelper.disableCache();
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
			return result;
		}
		result = new Response(1);
		return result;
	}

	public String sortkey() {
		return "remote cache";
	}
}

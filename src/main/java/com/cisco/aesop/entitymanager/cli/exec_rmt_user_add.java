/*
 * Exec-mode prefix command that creates a remote user from a uid and location, with the same steps
 * as the configuration-mode add command. A blank uid is refused, an exception from
 * UserHelper.create becomes an error response, and a null result is reported as a failure. The
 * 'no' form is always refused.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class exec_rmt_user_add implements PrefixCommand {
	public Object clone() {
		Object result;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = new nop();
		}
		return result;
	}

	public Response eval(ModeState s, Gram g, List args, List options,
			TtyDriver tty) throws IOException {
		AesopEntity node = null;
		String message = null;
		String userId = null;
		String locationId = null;
		Response result = null;
		userId = (String) args.get(2);
		locationId = (String) args.get(4);
		message = null;
		HashMap param = new HashMap();

		// Only a whitespace-only uid is rejected; the location is passed on unchecked.
		if (userId.trim().equals("")) {
			result = new Response(3, "blank uid is not allowed");
			return result;
		}

		try {
			param.put("locationId", locationId);
			node = UserHelper.create(userId, 2, param);
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
			return result;
		}
		// create can return null without throwing, and that case is reported as "User creation
		// failed".
		if (node != null) {
			result = new Response(1);
		} else {
			result = new Response(3, "User creation failed");
		}
		return result;
	}

	public Response noeval(ModeState s, Gram g, String cmd, List args,
			List options, TtyDriver tty) throws IOException {
		String message = null;
		return new Response(3,
				"'no' prefix is not valid for this command");
	}

	public String sortkey() {
		return "user.add";
	}
}

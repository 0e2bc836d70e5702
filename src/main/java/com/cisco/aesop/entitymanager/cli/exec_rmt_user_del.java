/*
 * Deletes a remote user by uid from exec mode. A blank uid is refused, an unknown uid gives a "No
 * such user" error, and otherwise the entity's delete is called. Any exception from lookup or
 * deletion becomes an error response carrying its message. The 'no' form is always refused.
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
import java.util.List;

public class exec_rmt_user_del implements PrefixCommand {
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
		Response result = null;
		userId = (String) args.get(2);
		message = null;

		if (userId.trim().equals("")) {
			result = new Response(3, "blank uid is not allowed");
			return result;
		}

		try {
		  node = UserHelper.getRemoteUser(userId);
			// The null check comes first, so delete is only called on a user that was found.
			if (null == node) {
				result = new Response(3, "No such user: " + userId);
				return result;
			}
			node.delete();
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
		return new Response(3,
				"'no' prefix is not valid for this command");
	}

	public String sortkey() {
		return "user.del";
	}
}

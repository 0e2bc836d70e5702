/*
 * Sets or clears the primary extension of an existing remote user. eval requires a non-blank uid
 * and extension, looks the user up and stores the extension. noeval stores an empty string
 * instead, which the remote user add command's nvgen treats as having no phonenumber line. nvgen
 * here writes nothing.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.entity.user.UserImpl;

import java.io.IOException;
import java.util.List;

public class conf_rmt_user_phone implements ConfigCommand {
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
		String message = null;
		Response result = null;
		result = new Response(1);
		return result;
	}

	public Response eval(ModeState s, Gram g, List args, List options,
			TtyDriver tty) throws IOException {
		UserImpl user = null;
		String message = null;
		String uid = null;
		String extension = null;
		Response result = null;
		uid = (String) args.get(2);
		extension = (String) args.get(4);
		message = null;

		if(uid.trim().equals("")){
			result = new Response(3, "blank uid is not allowed");
			return result;
		}
		
		// An empty extension is what marks a cleared one, so a blank value is refused here.
		if(extension.trim().equals("")){
			result = new Response(3, "extension number cannot be left blank");
			return result;
		}
		try {
			user = (UserImpl) UserHelper.getRemoteUser(uid);
			if (user == null) {
				result = new Response(3, "user " + uid + " does not exist");
				return result;
			}
			user.setPrimaryExtension(extension);
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
			return result;
		}
		result = new Response(1);
		return result;
	}

	public Response noeval(ModeState s, Gram g, String cmd, List args,
			List options, TtyDriver tty) throws IOException {
		UserImpl user = null;
		String message = null;
		String uid = null;
		String extension = "";
		Response result = null;
		// Only the uid is read; clearing needs no extension argument.
		uid = (String) args.get(2);
		message = null;
		try {
			user = (UserImpl) UserHelper.getRemoteUser(uid);
			if (user == null) {
				result = new Response(3, "user " + uid + " does not exist");
				return result;
			}
			// Storing the empty string is what clears the extension.
			user.setPrimaryExtension(extension);
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
			return result;
		}
		result = new Response(1);
		return result;
	}

	public String sortkey() {
		return "user.add";
	}
}

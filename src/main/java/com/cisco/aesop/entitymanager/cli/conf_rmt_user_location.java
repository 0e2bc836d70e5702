/*
 * Changes the location of an existing remote user. eval reads the uid and location from arguments
 * 2 and 4, rejects a blank uid, looks the user up and sets the location. The 'no' form is refused.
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

public class conf_rmt_user_location implements ConfigCommand {
	public Object clone() {
		Object result;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			result = new nop();
		}
		return result;
	}

	/**
	 * Writes no line of its own; the location is already written by the create line of the remote
	 * user add command's nvgen.
	 */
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
		String locationId = null;
		Response result = null;
		uid = (String) args.get(2);
		locationId = (String) args.get(4);
		message = null;
		
		// Only the uid is checked for blankness; the location goes to setLocationId as given.
		if(uid.trim().equals("")){
			result = new Response(3, "blank uid is not allowed");
			return result;
		}
		try {
			user = (UserImpl) UserHelper.getRemoteUser(uid);
			// An unknown uid is reported as an error; no user is created.
			if (user == null) {
				result = new Response(3, "user " + uid + " does not exist");
				return result;
			}
			user.setLocationId(locationId);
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
		return new Response(3,"Location Id cannot be deleted for remote users");
	}

	public String sortkey() {
		return "user.add";
	}
}

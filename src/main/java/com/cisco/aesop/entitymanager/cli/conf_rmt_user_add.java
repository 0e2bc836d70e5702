/*
 * Implements the configuration command that creates a remote user at a location, and regenerates
 * it when configuration is written. nvgen emits one create line per remote user, then a
 * phonenumber line per user with an extension. eval rejects a blank uid and creates the user
 * through UserHelper. The 'no' form is always refused.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.entity.user.UserImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class conf_rmt_user_add implements ConfigCommand {

	/**
	 * If Object.clone refuses, a nop command is returned instead, so the caller still gets a
	 * command object.
	 */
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
		String mess = null;
		LinkedList configs = new LinkedList();
		Response result = null;
		try {
			ArrayList list = UserHelper.getAllRemoteUsers(1);
			UserImpl u = null;
			StringBuffer sb = null;

			// All create lines are added before any phonenumber line, so on replay each user is
			// created before a phonenumber line names it.
			for (int i = 0; i < list.size(); i++) {
				u = (UserImpl) list.get(i);
				sb = new StringBuffer();
				sb.append("remote username " + (u.getId()) + " location ");
				sb.append(u.getLocationId());
				sb.append(" create ");
				configs.add(sb.toString());
			}
			
			for (int i = 0; i < list.size(); i++) {
				u = (UserImpl) list.get(i);
				// a user whose extension was cleared ("no ... phonenumber") has no line
				if (u.getPrimaryExtension().length() == 0)
					continue;
				sb = new StringBuffer();
				sb.append("remote username " + (u.getId()) + " phonenumber ");
				sb.append(u.getPrimaryExtension());
				configs.add(sb.toString());
			}
			String sortkey = sortkey();
			result = new Response(s, configs, 7, sortkey);
		} catch (Exception e) {
			// Any exception while listing users replaces the whole output with a single error
			// response carrying its message.
			result = new Response(3, e.getMessage());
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
		// The uid and location are read from argument positions 2 and 4.
		userId = (String) args.get(2);
		locationId = (String) args.get(4);
		message = null;
		HashMap param = new HashMap();

		// Only a whitespace-only uid is rejected here; the location is passed on unchecked.
		if (userId.trim().equals("")) {
			result = new Response(3, "blank uid is not allowed");
			return result;
		}
		
		try {
			param.put("locationId", locationId);
			node = UserHelper.create(userId, 2,
					param);
		} catch (Exception e) {
			result = new Response(3, e.getMessage());
			return result;
		}
		// create can return null without throwing, and that case is reported as a failure.
		if (node != null) {
			result = new Response(1);
		} else {
			result = new Response(3,"User creation failed");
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
		return "remote user";
	}
}

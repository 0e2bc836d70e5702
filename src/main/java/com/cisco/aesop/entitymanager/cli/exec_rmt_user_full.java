/*
 * Sets or clears the display name of a remote user. It follows the same steps as the first-name
 * command: read the id at token 2 and the value at token 5, reject blanks, look the user up, and
 * call setDisplayName. noeval writes an empty string instead. Errors return code 3 with a message,
 * and success returns code 1.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.entity.user.UserImpl;

import java.io.IOException;
import java.util.List;

/**
 *  This class implements the command to configure a full name on a user's
 *  remote profile.
 *
 */
public class exec_rmt_user_full implements PrefixCommand {
	
	/**
	 * When cloning is refused, a nop command is returned, so callers always receive a command.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/**
	 * This method runs the command to configure a full name to a remote user
	 */
	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		UserImpl ur = null;
		// Token 2 holds the user id and token 5 the full name; indexes past the list's end make
		// get throw.
		String userId = (String)stateGram.get(2);
		String fullName = (String)stateGram.get(5);
		
		// An id of only whitespace trims to "" and is refused before UserHelper is called.
		if(userId.trim().equals("")) {
			return new Response(3, "blank uid is not allowed");
		}
		
		if(fullName.trim().equals("")) {
			return new Response(3, "fullName cannot be left blank");
		}
		
		// Lookup exceptions are caught here and reported through their message as a failure
		// Response.
		try  {
			ur = (UserImpl)UserHelper.getRemoteUser(userId);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}
		
		// A missing user is reported by id rather than treated as success.
		if(ur == null) {
			return new Response(3, "user " + userId +
					" does not exist");
		}
		
		try  {
			ur.setDisplayName(fullName);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}

		return new Response(1);
	}

	/**
	 * This method clears the full name of a remote user
	 */
	public Response noeval(ModeState ms, Gram gram, String proccommand, List stateGram,
			List flags, TtyDriver io) throws IOException {
		String userId = (String)stateGram.get(2);
		UserImpl ur = null;
		// The clear path skips the blank checks and stores an empty display name.
		String fullName = new String("");
		
		try  {
			ur = (UserImpl)UserHelper.getRemoteUser(userId);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}
		
		if(ur == null) {
			return new Response(3, "user " + userId +
					" does not exist");
		}
		
		try  {
			ur.setDisplayName(fullName);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}

		return new Response(1);
	}

	public String sortkey() {
		return "user.add";
	}

}

/*
 * Sets or clears the given name of a remote user found by id through UserHelper. eval reads the
 * user id and the new name from fixed token positions, rejects blank values, looks the user up and
 * calls setGivenName. noeval does the same lookup and writes an empty string instead. Every
 * failure becomes a Response with code 3 and a message, and success returns code 1.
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
 *  This class implements the command to configure a first name on a user's
 *  remote profile.
 *
 */
public class exec_rmt_user_first implements PrefixCommand {
	
	/**
	 * If Object.clone throws CloneNotSupportedException, a nop command is returned instead, so the
	 * caller still gets a command object.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/**
	 * This method runs the command to configure a first name to a remote user
	 */
	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		// Token 2 holds the user id and token 5 the name, so the list must have at least six
		// entries or get throws.
		String userId = (String)stateGram.get(2);
		String firstName = (String)stateGram.get(5);
		UserImpl ur = null;
		
		// trim() makes an id of only spaces, such as "   ", count as blank, and it is rejected
		// before any lookup.
		if(userId.trim().equals("")) {
			return new Response(3, "blank uid is not allowed");
		}
		
		if(firstName.trim().equals("")) {
			return new Response(3, "firstName cannot be left blank");
		}
		
		// Any exception from the lookup is returned as a failure carrying its message rather than
		// propagated.
		try  {
			ur = (UserImpl)UserHelper.getRemoteUser(userId);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}
		
		// A null lookup result means there is no remote user with that id.
		if(ur == null) {
			return new Response(3, "user " + userId +
					" does not exist");
		}
		
		try  {
			ur.setGivenName(firstName);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}

		return new Response(1);
	}

	/**
	 * This method clears the first name of a remote user
	 */
	public Response noeval(ModeState ms, Gram gram, String proccommand, List stateGram,
			List flags, TtyDriver io) throws IOException {
		String userId = (String)stateGram.get(2);
		UserImpl ur = null;
		// noeval does no blank checks, and clearing means storing an empty given name.
		String firstName = new String("");
		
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
			ur.setGivenName(firstName);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}
		
		return new Response(1);
	}

	public String sortkey() {
		return "user.add";
	}

}

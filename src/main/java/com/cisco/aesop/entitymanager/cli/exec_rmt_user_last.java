/*
 * Sets or clears the surname of a remote user. eval takes the id from token 2 and the surname from
 * token 5, refuses blank values, fetches the user through UserHelper and calls setSurName. noeval
 * fetches the same user and stores an empty surname. Failures map to Response code 3 with a
 * message, and success maps to code 1.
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
 *  This class implements the command to configure a last name on a user's
 *  remote profile.
 *
 */
public class exec_rmt_user_last implements PrefixCommand {
	
	/**
	 * A refused clone yields a nop command rather than an exception.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/**
	 * This method runs the command to configure a last name to a remote user
	 */
	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		// The id comes from token 2 and the surname from token 5, so fewer than six tokens makes
		// get throw.
		String userId = (String)stateGram.get(2);
		String sn = (String)stateGram.get(5);
		
		UserImpl ur = null;
		
		// Values that are empty after trimming, such as "  ", are rejected for both the id and the
		// surname.
		if(userId.trim().equals("")) {
			return new Response(3, "blank uid is not allowed");
		}
		
		if(sn.trim().equals("")) {
			return new Response(3, "lastName cannot be left blank");
		}
		
		// Exceptions from fetching the user come back as code 3 with their message.
		try  {
			ur = (UserImpl)UserHelper.getRemoteUser(userId);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}
		
		// A null user means the id is unknown, and it is reported with that id.
		if(ur == null) {
			return new Response(3, "user " + userId +
					" does not exist");
		}
		
		try  {
			ur.setSurName(sn);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}

		return new Response(1);
	}

	/**
	 * This method clears the last name of a remote user
	 */
	public Response noeval(ModeState ms, Gram gram, String proccommand, List stateGram,
			List flags, TtyDriver io) throws IOException {
		String userId = (String)stateGram.get(2);
		UserImpl ur = null;
		// Clearing stores "" and does no blank check on the id.
		String lastName = new String("");
		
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
			ur.setSurName(lastName);
		} catch (Exception e) {
			return new Response(3, e.getMessage());
		}

		return new Response(1);
	}

	public String sortkey() {
		return "user.add";
	}

}

/*
 * Shows one remote user's full, first and last names, extension and location id, writing each as a
 * labelled line through Format. The user id is the last command token, and an unknown id yields a
 * failure Response.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.entity.user.UserImpl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * This command displays the details of a single remote user
 */
public class show_rmt_user_detail implements Command {

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		// Labels and values go through a Format that wraps the terminal's output writer.
		Format out = new Format(new PrintWriter(io.getOutput()));
		String userId = (String) stateGram.get(stateGram.size() -1);
		 // Unlike the other remote-user commands, this lookup has no try block, so an exception
		 // from it leaves eval instead of becoming a Response.
		 UserImpl ur = (UserImpl) UserHelper.getRemoteUser(userId);
		 if (ur == null) {
			 return new Response(3, "User " + userId + " does not exist");
		 }
		 out.format("Full Name", ur.getDisplayName());
		 out.format("First Name", ur.getGivenName());
		 out.format("Last Name", ur.getSurName());
		 out.format("Extension", ur.getPrimaryExtension());
		 out.format("Location Id", ur.getLocationId());
		return new Response(1);
	}

	public String sortkey() {
		return "show";
	}

}

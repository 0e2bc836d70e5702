/*
 * Prints the ids of local users whose site name matches the site given in the command, followed by
 * a count line. Matching ignores case, and the summary shows the site name in lower case.
 */
package com.cisco.aesop.entitymanager.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This command displays the users associated with a site.
 */
public class show_user_site_association implements Command {

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		PrintWriter out = new PrintWriter(io.getOutput());
		// Token 3 holds the site name.
		String sitename = (String)stateGram.get(3);

		int cnt = 0; 
		LocalUser localuser;

		ArrayList users = UserHelper.getAllLocalUsers(1);
		
		for(int i=0; i < users.size(); i++) {
			localuser = (LocalUser)users.get(i);
			// The comparison ignores case, so a stored site "Boston" matches the argument
			// "boston".
			if ((localuser.getSiteName()).equalsIgnoreCase(sitename)) {
				out.println(localuser.getId());
				cnt = cnt + 1;
			}
		}	
		
		// When no user matches, a "no user" line replaces the total, for example "No user is
		// associated to site boston".
		if (cnt == 0) {
			out.println("\nNo user is associated to site " + sitename.toLowerCase() + "\n");
		}
		else {
			out.println("\n" + cnt + " total user(s) at site " + sitename.toLowerCase() + "\n");
		}

			return new Response(1);
	}

	public String sortkey() {
		return "show";
	}

}

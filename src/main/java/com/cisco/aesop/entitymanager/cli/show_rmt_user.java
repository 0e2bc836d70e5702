/*
 * Lists all remote users from UserHelper. When the last command token is "detail", it prints a
 * padded table of id, location and extension; otherwise it prints bare ids, one per line.
 * Exceptions while listing become a failure Response with the exception's message.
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
import java.util.ArrayList;
import java.util.List;

/**
 * This command displays the remote users in the database in a concise list
 */
public class show_rmt_user implements Command {

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	public Response eval(ModeState ms, Gram gram, List stateGram, List flags, TtyDriver io) throws IOException {
		PrintWriter out = new PrintWriter(io.getOutput());
		Response r;
		// The last token chooses the format, and any value other than "detail" gives the id-only
		// list.
		String sortBy = (String)stateGram.get(stateGram.size() -1);

		try  {
			ArrayList ur = UserHelper.getAllRemoteUsers(1);
			StringBuffer s = null;
			UserImpl otherUr = null;

			// The header is printed only in detail mode. Columns end at 33 and 43 characters, and
			// longer values are not truncated.
			if(sortBy.equals("detail")) {
				s = new StringBuffer();
				s.append("USERID");
				while(s.length() < 33) s.append(" ");
				s.append("LOCATION");
				while(s.length() < 43) s.append(" ");
				s.append("EXTENSION");
				out.println(s);
			}
			s = new StringBuffer();
			for(int i = 0; i < ur.size(); i++) {
				otherUr = (UserImpl)ur.get(i);
				if(sortBy.equals("detail")) {
					// The buffer is reset for each user so the padding targets stay relative to
					// the line start.
					s.setLength(0);
					s.append(otherUr.getId());
					while(s.length() < 33) s.append(" ");
					s.append(otherUr.getLocationId());
					while(s.length() < 43) s.append(" ");
					s.append(otherUr.getPrimaryExtension());
					out.println(s);
				} else
					out.println(otherUr.getId());
			}
			// An empty user list still succeeds and prints only the header, or nothing in the
			// plain mode.
			r = new Response(1);
		} catch (Exception e) {
			r = new Response(3, e.getMessage());
		}
		return r;
	}

	public String sortkey() {
		return "show";
	}

}

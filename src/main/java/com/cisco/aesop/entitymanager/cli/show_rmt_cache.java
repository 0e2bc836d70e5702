/*
 * Prints the remote user cache as a fixed-width table: a status line, a header, one row per cached
 * user with id, location, extension and last-access time, and then a total line. If UserHelper
 * reports the cache as disabled, only that status is printed and success is returned. Any
 * exception becomes a failure Response carrying its message.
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
import java.util.Date;
import java.util.List;

/** This command shows the contents of the remote user cache
 */
public class show_rmt_cache implements Command {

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


		try  {
			// The cached list is fetched before the enabled check, so a failing fetch is reported
			// as an error even when the cache is disabled.
			ArrayList ur = UserHelper.getAllCachedUsers(1);
			Date d = null;
			StringBuffer s = new StringBuffer();
			if(!UserHelper.isCacheEnabled()) {
				out.println("Remote user cache is disabled");
				return new Response(1);
			}

			out.println("Remote user cache is enabled");
			// Each column is padded with spaces up to a fixed end position of 27, 37 or 50
			// characters. A longer value is not cut and shifts the later columns to the right.
			s.append("ID");
			while(s.length() < 27) s.append(" ");
			s.append("LOCATION");
			while(s.length() < 37) s.append(" ");
			s.append("EXTENSION");
			while(s.length() < 50) s.append(" ");
			s.append("LAST ACCESSED TIME");
			out.println(s);
			s = new StringBuffer();
			for(int i = 0; i < ur.size(); i++) {
				// The buffer is emptied for each row so that padding is measured from the row's
				// start.
				s.setLength(0);
				UserImpl otherUr = (UserImpl)ur.get(i);
				// The last-access value is treated as milliseconds since the epoch and printed
				// with Date.toString in the JVM's default time zone.
				d = new Date(otherUr.getLastAccessedTime());
				s.append(otherUr.getId());
				while(s.length() < 27) s.append(" ");
				s.append(otherUr.getLocationId());
				while(s.length() < 37) s.append(" ");
				s.append(otherUr.getPrimaryExtension());
				while(s.length() < 50) s.append(" ");
				s.append(d.toString());
				out.println(s);
			}

			// An empty cache prints a "No entries" line instead of a zero count.
			if(ur.size() > 0)
				out.println("\n" +
						ur.size() + " total entry(s)\n");
			else
				out.println("\nNo entries in remote cache\n");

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

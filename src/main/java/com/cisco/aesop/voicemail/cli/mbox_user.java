/*
 * Adds and removes users on a voicemail mailbox through the sysdb mailboxes table, and regenerates
 * the configuration lines that list them. eval writes the given user id to the mailbox's addUser
 * attribute, and noeval writes it to deleteUser. nvgen reads the semicolon-separated userDns
 * attribute once, then uses the nested CmdIter mode state to return one command line per user over
 * successive calls. The mname field is set from the mode state on the first nvgen call, and
 * continuation calls that arrive with a CmdIter rely on it still holding that mailbox.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

public class mbox_user implements ConfigCommand {
	/**
	 * Mailbox mode state from the latest entry call. The CmdIter branch of nvgen does not reset
	 * it, so it must still refer to the mailbox the iteration started on.
	 */
	MboxName	mname = null;

	public Object
	clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// If cloning is refused, a nop command is handed back in place of a copy.
			return new nop();
		}
	}
	private String 
	canon_uid(String uid) {
		// The id is returned unchanged; eval and noeval still pass every id through here before
		// writing it.
		return uid;
	}
	/* walks the mailbox's user list one entry per nvgen call */
	class
	CmdIter extends ModeState {
		/**
		 * Remaining user entries; each next() consumes one token.
		 */
		StringTokenizer	iter;
		/**
		 * Number of entries handed out so far by next().
		 */
		int		cnt;

		CmdIter(ModeState ms, StringTokenizer iter) {
			super(ms);
			this.iter = iter;
			cnt = 0;
		}
		public boolean
		more() {
			// Reports true unconditionally; nvgen detects the end of the list with hasNext
			// instead.
			return true;
		}
		public boolean
		hasNext() {
			return iter.hasMoreTokens();
		}
		public String
		next() {
			cnt++;
			return iter.nextToken();
		}
		public int
		cnt() {
			return cnt;
		}
	}

	public Response
	nvgen(ModeState ms, Gram gram, List grammar) {
		Response r;
		CmdIter	mi = null;
		String cmd = (String)grammar.get(0);

		try {
			// A CmdIter means this is a continuation call: the user list was already read, so
			// sysdb is not queried again.
			if (ms instanceof CmdIter) {
				mi = (CmdIter)ms;
			} else {
				mname = (MboxName)ms;
				SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
				try {

				String val = a.get(mname.getname(), "userDns",
						attrType.STR).str();
				// Splits the list on ';', so "a;b" yields two entries. StringTokenizer skips empty
				// pieces, so an empty value or ";;" yields none, and the first call goes straight
				// to popping the state.
				StringTokenizer iter = new StringTokenizer(val, ";");
				mi = new CmdIter(mname, iter);
				} finally {
					// The access handle is released even when the read throws.
					a.relse();
				}
			}
			// While entries remain, each call emits one line and returns the iterator as the next
			// state. Once they are used up, the result of popping the iterator state is returned
			// instead.
			if (mi.hasNext()) {
				String val = mi.next();

				StringBuffer sb = new StringBuffer();
				sb.append(cmd + " ");
				sb.append(MboxName.public_name(val));

				// The sort key joins the mailbox's sort prefix, "mbox_user" and the command word
				// with dots, so user lines group under their mailbox.
				String key = mname.getsort() + "." + sortkey()
						+ "." + cmd;
				r = new Response(mi, sb.toString(),
						7, key);
			} else
				r = new Response(mi.pop());
		} catch (sysdbException se) {
			// A sysdb failure, which can only occur on the first call while reading userDns,
			// becomes an error response carrying the exception message.
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public Response
	eval(ModeState ms, Gram gram, List grammar, List tok, TtyDriver driver)
		throws IOException {
		Response r;

		mname = (MboxName)ms;

		String cmd = (String)tok.get(0);
		String uid = (String)grammar.get(1);

		try {
			String cuid = canon_uid(uid);
			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {
				// Adding is done by writing the id to the mailbox's addUser attribute, not by
				// editing userDns directly.
				a.set(mname.getname(), "addUser",
						new attrValue(cuid));
			} finally {
				a.relse();
			}
			r = new Response(1);
		} catch (sysdbException se) {
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public Response
	noeval(ModeState ms, Gram gram, String cmd, List grammar, List tok,
		TtyDriver driver) throws IOException {
		Response r;

		mname = (MboxName)ms;

		String no = (String)tok.get(0);
		String uid = (String)grammar.get(1);

		try {
			String cuid = canon_uid(uid);
			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {
				// Removal writes the id to deleteUser, mirroring the add path in eval.
				a.set(mname.getname(), "deleteUser",
						new attrValue(cuid));
			} finally {
				a.relse();
			}
			r = new Response(1);
		} catch (sysdbException se) {
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public String
	sortkey() {
		return "mbox_user";
	}
}

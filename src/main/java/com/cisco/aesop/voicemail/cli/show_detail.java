/*
 * Prints the mailboxes owned by a user. It reduces the given id to its last path segment, checks
 * that the caller may access that mailbox, asks VMClient for the semicolon-separated list of owned
 * mailboxes, and then prints the owner and description of each from the mailboxes table. noeval is
 * refused with "Not supported".
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.AuthorizeCommandContext;
import com.cisco.aesop.cli.AuthorizeExecCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.user.AuthorizeCLIUser;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class show_detail implements AuthorizeExecCommand {
	PrintWriter	out;

	public Object
	clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}
	/**
	 * Prints one mailbox line from its ownerDn and mailboxDesc. A failed owner read propagates as
	 * sysdbException and ends the listing; any failure reading the description just leaves it
	 * empty.
	 */
	private void
	print_mbox(SysdbAccess a, String mbox) throws sysdbException {
		StringBuffer sb = new StringBuffer();

		String owner = a.get(mbox, "ownerDn",
				attrType.STR).str();
		String desc = "";
		try {
			desc = a.get(mbox, "mailboxDesc",
					attrType.STR).str();
		} catch (Exception se) {}

		sb.append('"');
		sb.append(owner);
		sb.append('"');
		// The quoted owner is padded to 30 characters, and one more space follows. For example,
		// "abc" with its quotes is 5 characters, so 25 padding spaces plus 1 space come before the
		// description.
		while (sb.length() < 30)
			sb.append(" ");
		sb.append(" ");
		sb.append(desc);
		out.println(sb);
	}
	/* keeps only the part after the last '/' */
	private String
	canon_uid(String cmd, String uid) {
		// For example, "/a/b/jdoe" becomes "jdoe". With no '/', lastIndexOf returns -1, so the
		// whole id is kept.
		String s = uid.substring(uid.lastIndexOf('/') + 1);
		return s;
	}
	public Response
	eval(AuthorizeCommandContext ctx)
		throws IOException {
		Response r;

		String keyword = (String)ctx.grammar.get(3);
		String uid = canon_uid(keyword, (String)ctx.tokens.get(4));
		// Access is checked before any output is written, so a denied request prints nothing but
		// the error response.
		if (!AuthorizeCLIUser.allowMailboxAccess(uid, ctx)) {
			return new Response(3, "Access denied");
		}

		out = new PrintWriter(ctx.tty.getOutput());
		try {
 			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
 			try {

			// An empty owned list yields no tokens, so only the header line is printed.
			String val = VMClient.getOwnerMbxs(uid);
			StringTokenizer iter = new StringTokenizer(val, ";");
			out.println("-- Mailboxes owned --");
			while (iter.hasMoreTokens())
				print_mbox(a, iter.nextToken());
			} finally {
				a.relse();
			}

			r = new Response(1);
		} catch (sysdbException se) {
			// A sysdb failure from any mailbox lookup stops the listing, and the exception message
			// is returned as an error.
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public Response
	noeval(AuthorizeCommandContext ctx) throws IOException {
		return new Response(3, "Not supported");
	}
	public String
	sortkey() {
		return "show";
	}
}

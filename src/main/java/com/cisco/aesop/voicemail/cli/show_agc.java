/*
 * Prints the voicemail automatic gain control settings read from the agc entry under the voicemail
 * sysdb root as four labelled lines with aligned values. eval creates the shared out writer before
 * any format call, and all format overloads depend on it.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_agc implements Command {
	/**
	 * Output writer for the current eval; the format helpers write through it.
	 */
	PrintWriter	out;

	public Object
	clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}
	private void
	format(String token, String val) {
		StringBuffer sb = new StringBuffer();

		sb.append(token);
		sb.append(':');
		// Pads the label and colon to 40 characters so values line up. For example, "normalize
		// gain (db):" is 20 characters and gets 20 spaces. Longer labels are not cut; the value
		// then follows directly.
		while (sb.length() < 40)
			sb.append(" ");
		sb.append(val);
		out.println(sb);
	}
	private void
	format(String token, int val) {
		format(token, String.valueOf(val));
	}
	private void
	format(String token, double val) {
		format(token, String.valueOf(val));
	}
	public Response
	eval(ModeState ms, Gram gram, List grammar, List tok, TtyDriver driver)
		throws IOException {
		Response r;
		String val;
		int ival;

		out = new PrintWriter(driver.getOutput());

		try {
 			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail");
 			try {

			// Gain, hi and lo are read as strings and printed as stored; only size is read as an
			// int32.
			val = a.get("agc", "gain", attrType.STR).str();
			ival = a.get("agc", "size", attrType.INT32).int32();
			String hi = a.get("agc", "hi", attrType.STR).str();
			String lo = a.get("agc", "lo", attrType.STR).str();

			format("normalize gain (db)", val);
			format("sample size (bytes)", ival);
			format("max gain to apply (db)", hi);
			format("min gain level (db)", lo);
			} finally {
				a.relse();
			}
			r = new Response(1);
		} catch (sysdbException se) {
			// A failed read stops before any lines are printed, because all four values are
			// fetched before the first format call.
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public String
	sortkey() {
		return "show";
	}
}

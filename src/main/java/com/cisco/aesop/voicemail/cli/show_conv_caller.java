/*
 * Shows the caller-side conversation defaults read from the defaults entry under the voicemail
 * sysdb root. These are the settings for multiple messages to any mailbox, multiple messages to
 * the same mailbox, and the recording prompt, each printed as a padded enabled/disabled line. eval
 * creates the shared out writer before format uses it.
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

public class show_conv_caller implements Command {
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
		// Pads the label and colon to 24 characters, so "Multiple Msgs Same Mbx:", at 23
		// characters, gets one space.
		while (sb.length() < 24)
			sb.append(" ");
		sb.append(val);
		out.println(sb);
	}
	public Response
	eval(ModeState ms, Gram gram, List grammar, List tok, TtyDriver driver)
		throws IOException {
		Response r = null;

		out = new PrintWriter(driver.getOutput());
		try {
 			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail");
 			try {
 			int mmdm = a.get("defaults", "leaveMultMsgsDiffMbx",
 					attrType.INT32).int32();
 			// Only a stored 1 counts as enabled; 0 or any other value prints "disabled".
 			String val = (mmdm == 1) ? "enabled" : "disabled";
 			format("Multiple Msgs Any Mbx", val);

 			int mmsm = a.get("defaults", "leaveMultMsgsSameMbx",
 					attrType.INT32).int32();
 			val = (mmsm == 1) ? "enabled" : "disabled";
 			format("Multiple Msgs Same Mbx", val);

 			int ccrp = a.get("defaults",
 					"playCallerRecordingPrompt", attrType.INT32).
 					int32();
 			val = (ccrp == 1) ? "enabled" : "disabled";
 			format("Recording Prompt", val);

			} finally {
				// The handle is released even if a later read fails after earlier lines were
				// printed.
				a.relse();
			}
			r = new Response(1);
		} catch (sysdbException se) {
			// A failed read stops the listing; lines already printed stay, and an error response
			// with the exception message is returned.
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public String
	sortkey() {
		return "show conversation caller";
	}
}

/*
 * Shows the combined conversation defaults read from the defaults entry under the voicemail sysdb
 * root. It prints the addressing mode, then the multiple-messages, GDM summary and
 * recording-prompt flags, each as a padded line. It reads the same attributes as the caller and
 * subscriber views for the settings they share. eval creates the shared out writer first.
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

public class show_conversation implements Command {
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
		// Pads the label and colon to 24 characters, so "Multiple Msgs Any Mbx:", at 22
		// characters, gets two spaces.
		while (sb.length() < 24)
			sb.append(" ");
		sb.append(val);
		out.println(sb);
	}
	public Response
	eval(ModeState ms, Gram gram, List grammar, List tok, TtyDriver driver)
		throws IOException {
		Response   r;

		out = new PrintWriter(driver.getOutput());
		try {
 			SysdbAccess a = new SysdbAccess("/sw/apps/Voicemail");
 			try {

 			int addrM = a.get("defaults", "addressingMode",
 					attrType.INT32).int32();
 			// An addressingMode of 1 means address by extension; 0 or any other value is shown as
 			// address by name.
 			String val = (addrM == 1) ? "address-by-extension" :
 					"address-by-name";
 			format("Addressing Mode", val);

 			int mmdm = a.get("defaults", "leaveMultMsgsDiffMbx",
 					attrType.INT32).int32();
 			// Each flag below is enabled only when the stored value is exactly 1.
 			val = (mmdm == 1) ? "enabled" : "disabled";
 			format("Multiple Msgs Any Mbx", val);

 			int mmsm = a.get("defaults", "leaveMultMsgsSameMbx",
 					attrType.INT32).int32();
 			val = (mmsm == 1) ? "enabled" : "disabled";
 			format("Multiple Msgs Same Mbx", val);

 			int pgdm = a.get("defaults", "playGDMSummary",
 					attrType.INT32).int32();
 			val = (pgdm == 1) ? "enabled" : "disabled";
 			format("Play GDM Summary", val);

 			int ccrp = a.get("defaults",
 					"playCallerRecordingPrompt", attrType.INT32).
 					int32();
 			val = (ccrp == 1) ? "enabled" : "disabled";
 			format("Recording Prompt", val);

			} finally {
				// Released in finally, so the handle is freed whether or not every read succeeds.
				a.relse();
			}
			r = new Response(1);
		} catch (sysdbException se) {
			// A sysdb failure stops the listing; already printed lines remain and the exception
			// message is returned as an error.
			r = new Response(3, se.getMessage());
		}
		return r;
	}
	public String
	sortkey() {
		return "show conversation";
	}
}

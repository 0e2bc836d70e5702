/*
 * Prints a detailed report for each mailbox owned by the user named in the command: mailbox
 * attributes, the greeting table and the caller call-flow table. eval checks mailbox access and
 * opens a sysdb handle on the mailboxes subtree. It then splits the owner's mailbox DNs on ';'
 * and, for each DN, calls print_mbox followed by print_caller_callflow. Every helper writes
 * through the shared out field, which eval creates and closes, so the helpers work only while eval
 * is running. Any failure becomes Response(3, message); success is Response(1).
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
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowMailbox;
import com.cisco.aesop.voicemail.vmconfig.Greeting;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;
import com.cisco.aesop.voicemail.vmconfig.VMCurrentBizSchedule;
import com.cisco.aesop.voicemail.vmconfig.VMCurrentBizScheduleException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.StringTokenizer;

public class show_detail_mbox implements AuthorizeExecCommand{

    /**
     * Shared writer for the format and print helpers; it is assigned at the start of eval and
     * closed in eval's finally block, so the helpers must not be called before or after that.
     */
    PrintWriter out = null;

    public Object clone() { 
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

    /**
     * Writes one aligned row: name plus ':' padded with spaces up to column 40, then the value.
     * For example "Owner" becomes "Owner:" with 34 spaces, so the value starts at column 40; a
     * label of 40 or more characters gets no padding. The initial capacity is only a sizing hint.
     */
    private void format(String name, String value) {
	StringBuffer buf = new StringBuffer(((name == null) ? 0 : name.length()) + 40 + 1 + ((value == null) ? 0 : value.length()) + 5);

	buf.append(name);
	buf.append(':');

	while (buf.length() < 40) {
	    buf.append(' ');
	}

	buf.append(value);

	out.println(buf);
    }


    private void format(String name, int value) {
	format(name, String.valueOf(value));
    }


    /**
     * Reads each attribute of owner_dn and prints it as one row. When mailboxFlag is 1, the
     * message-size and message-count rows are left out. It then works out the active greeting and
     * prints the greeting table from the same array.
     */
    private void print_mbox(SysdbAccess sysdb, String owner_dn) throws sysdbException, VMCurrentBizScheduleException {

	String tmp_str = null;

	format("Owner", sysdb.get(owner_dn, "ownerDn", attrType.STR).str());
	// A mailboxType of 0 prints Personal; any other value prints General Delivery.
	format("Type", ((sysdb.get(owner_dn, "mailboxType", attrType.INT32).int32() == 0) ? "Personal" : "General Delivery")); 
	format("Description", sysdb.get(owner_dn, "mailboxDesc", attrType.STR).str());

	int mailbox_flag = sysdb.get(owner_dn, "mailboxFlag", attrType.INT32).int32();
	format("Announcement Only", ((mailbox_flag == 0) ? "No" : "Yes"));

	format("Busy state", (sysdb.get(owner_dn, "busy", attrType.INT32).int32() == 0) ? "idle" : "in use");
	format("Enabled", (sysdb.get(owner_dn, "enabled", attrType.INT32).int32() == 0) ? "false" : "true");

	int pinless_login = sysdb.get(owner_dn,"pinlessLogin", attrType.INT32).int32();
	// 0 maps to no, 1 to subscriber phones only, and any other value to any phone number.
	tmp_str = pinless_login == 0 ? "no" : 
	    pinless_login == 1 ? "yes - from subscriber phone numbers" : "yes - from any phone number";
	format("Allow login without pin", tmp_str);

	format("Mailbox Size (seconds)", sysdb.get(owner_dn,"mailboxSize", attrType.INT32).int32());

	if (mailbox_flag != 1) { 
	    format("Message Size (seconds)", sysdb.get(owner_dn, "messageSize", attrType.INT32).int32());
	}

	format("Play Tutorial", (sysdb.get(owner_dn, "playTutorial", attrType.INT32).int32() == 0) ?"false":"true");

	if (mailbox_flag != 1) {
	    format("Fax Enabled", (sysdb.get(owner_dn, "faxEnabled", attrType.INT32).int32() == 0) ? "false" : "true");
	    format("Space Used (seconds)", sysdb.get(owner_dn, "totalTime", attrType.INT32).int32());
	    format("Total Message Count", sysdb.get(owner_dn, "numMsgs",attrType.INT32).int32());
	    format("New Message Count", sysdb.get(owner_dn, "numNewMsgs", attrType.INT32).int32());
	    format("Saved Message Count", sysdb.get(owner_dn, "numSavedMsgs", attrType.INT32).int32());
	    format("Future Message Count", sysdb.get(owner_dn, "futureMsgs", attrType.INT32).int32());
	    format("Deleted Message Count", sysdb.get(owner_dn, "numDeletedMsgs", attrType.INT32).int32());
	    format("Fax Message Count", sysdb.get(owner_dn, "numFaxMsgs", attrType.INT32).int32());
	    format("Expiration (days)", sysdb.get(owner_dn, "expiryTime", attrType.INT32).int32());
	}

	format("Created/Last Accessed", sysdb.get(owner_dn, "lastAccessedTime", attrType.STR).str());

	int i;

    	// Indexes 0 to 12 of this array are read later, and gs[0] and gs[11] are dereferenced
    	// without a null check, so both must be present.
    	Greeting[] gs = GreetingsHelper.getGreetings(owner_dn, false, null);
    	String ag_name  = null;
    	// Later indexes overwrite earlier ones, so the highest enabled index from 1 to 4 wins: if
    	// 2 and 4 are both enabled (enabled-till time >= 0), greeting 4 is reported.
    	for (i = 1; i <= 4; i++) {
    	    if (gs[i] != null) {
    		if (gs[i].getEnabledTillTime() >= 0) {
    		    ag_name = gs[i].getName();
    		}
    	    }
    	}

	// closed greeting
	if (ag_name == null) {
	    // Index 11 is chosen only when none of 1 to 4 is enabled, it is enabled itself, and the
	    // business schedule reports closed.
	    if (gs[11].getEnabledTillTime() >= 0) {
		boolean is_closed = VMCurrentBizSchedule.isBusinessClosed();
		if (is_closed) {
		    ag_name = gs[11].getName();
		}
	    }
	}		

	// default greeting
	if (ag_name == null) {
	    // Greeting 0 is the fallback when neither step above picked a greeting.
	    ag_name = gs[0].getName();
	}

	format("Current Active Greeting", ag_name);
	out.println();

	print_greeting_config(gs);
    }

    /**
     * Builds one row per caller key, with the key at column 0, the action from column 15 and its
     * source from column 44. Consecutive digits whose text from column 15 onward matches are
     * collapsed into one range row, and '#' and '*' are folded into that row when they match too.
     */
    private void print_caller_callflow(String mbox_dn) throws CallerCallflowException {

	CallerCallflowMailbox caller_callflow_mailbox = new CallerCallflowMailbox(mbox_dn);
        caller_callflow_mailbox.readObject();

	CallerCallflowEffective caller_callflow = new CallerCallflowEffective(caller_callflow_mailbox);

	out.println("Caller Call Flow:");
	out.println ("Caller-Input" + "   " +
			     "Call Flow Action" + "             " +
			     "Defined In" );

	// previous_desc holds the pending row that has not been printed yet; current_desc is rebuilt
	// for each next key and compared with it.
	StringBuffer previous_desc = new StringBuffer(60);
	StringBuffer current_desc  = new StringBuffer(60);

	char i = '0';
	char j = (char)(i+1);

	// Handle 0 - 9
	getCallflowPrintLine(i, previous_desc, caller_callflow);

	while (j <= '9') {
	    current_desc.setLength(0);
	    getCallflowPrintLine(j, current_desc, caller_callflow);
	    j++;

	    // On a match, columns 1 and 2 (padding spaces) are overwritten with '-' and the current
	    // digit, so the key width never changes. For example, if '0', '1' and '2' match, the row
	    // reads "0-1" and then "0-2". Because j was already incremented, j-1 is the digit just
	    // processed.
	    if (current_desc.substring(15).equals(previous_desc.substring(15)) ) {
		previous_desc.setCharAt(1, '-');
		previous_desc.setCharAt(2, (char) (j-1));
	    } else {
		out.println(previous_desc);
		previous_desc.setLength(0);
		previous_desc.append(current_desc);
	    }
	}

	// Now '#'

	current_desc.setLength(0);
	getCallflowPrintLine('#', current_desc, caller_callflow);
	if (current_desc.substring(15).equals(previous_desc.substring(15)) ) {
	    // The first space marks the end of the key text: after "0-9" it is at position 3, giving
	    // "0-9,#"; after a single "5" it is at position 1, giving "5,#".
	    int pos = previous_desc.indexOf(" ");
	    previous_desc.setCharAt(pos, ',');
	    previous_desc.setCharAt(pos+1, '#');
	} else {
	    out.println(previous_desc);
	    previous_desc.setLength(0);
	    previous_desc.append(current_desc);
	}

	// Now '*'

	current_desc.setLength(0);
	getCallflowPrintLine('*', current_desc, caller_callflow);
	if (current_desc.substring(15).equals(previous_desc.substring(15)) ) {
	    // After the '#' step, the pending row begins with '#' or contains ",#", so the first '#'
	    // plus one is where ",*" goes, giving "#,*" or "0-9,#,*".
	    int pos = previous_desc.indexOf("#") + 1;
	    previous_desc.setCharAt(pos, ',');
	    previous_desc.setCharAt(pos+1, '*');
	} else {
	    out.println(previous_desc);
	    previous_desc.setLength(0);
	    previous_desc.append(current_desc);
	}

	// Flushes the last pending row, which the loop above never prints.
	out.println(previous_desc);
	out.println();
    } 

    /**
     * Prints a header and one row per non-null greeting, with columns at 0, 18 and 48. Only
     * indexes 0 to 4 and 10 to 12 are visited.
     */
    private void print_greeting_config(Greeting[] gs) {

	out.println("Greetings:");

	StringBuffer buf = new StringBuffer();
	buf.append("Type");
	while (buf.length() < 18) {
	    buf.append(" ");
	}
	buf.append("Enabled Until");
	while (buf.length() < 48) {
	    buf.append(" ");
	}
	buf.append("Recording Type");
	out.println(buf);

	StringBuffer gs_buf = new StringBuffer();
	for (int i = 0; i <= 12; i++) {
	    gs_buf.setLength(0);
	    if (gs[i] != null) {
		long enabl_time = gs[i].getEnabledTillTime();
		String bd = null;

		// -1 means not enabled and 0 means no end time. Any other value is epoch milliseconds,
		// shown through Date.toString in the default time zone.
		if (enabl_time == -1) {
		    bd = "Not Enabled";
		} else if (enabl_time == 0) {
		    bd = "Indefinitely";
		} else {
		    Calendar c = Calendar.getInstance();
		    c.setTimeInMillis(enabl_time);
		    bd = c.getTime().toString();
		}

		int type = gs[i].getRecordingType();
		String tp = null; 
		// Recording type 2 is system-default and 1 is user-recording; every other value prints
		// none.
		if (type == 2) {
		    tp = "system-default";
		} else if (type == 1) {
		    tp = "user-recording";
		} else {
		    tp = "none";
		}

		gs_buf.append(gs[i].getName());
		while (gs_buf.length() < 18) {
		    gs_buf.append(" ");
		}

		gs_buf.append(bd);
		while (gs_buf.length() < 48) {
		    gs_buf.append(" ");
		}

		gs_buf.append(tp);
		out.println(gs_buf);

	    }
	    // skip indexes 5 to 9
	    if (i == 4) {
		i = 9;
	    }	    
	}
	out.println();
    }


    /**
     * Appends the row for one key to desc, which the caller must clear first, because the padding
     * loops stop only when the length is exactly 15 and then 44. Unknown action or source codes
     * append nothing, which leaves that column blank.
     */
    private static void getCallflowPrintLine(char calleridinput, StringBuffer desc, CallerCallflowEffective callflow) throws CallerCallflowException {

	byte callflown_action = callflow.getCallflowAction(calleridinput);

	desc.append(calleridinput);

	while (desc.length() != 15) {
	    desc.append(' ');
	}

	switch (callflown_action) {

	case 1:
	    desc.append("ignore");
	    break;
	case 2:
	    desc.append("skip-greeting");
	    break;
	case 3:
	    desc.append("repeat-greeting");
	    break;
	case 4:
	    // Only a transfer action appends the configured number after the action name.
	    String trsf_number = callflow.getTransferNumber(calleridinput);
	    desc.append("transfer-to ").append(trsf_number);
	    break;
	case 5:
	    desc.append("transfer-operator");
	    break;
	case 6:
	    desc.append("say-goodbye");
	    break;
	case 7:
	    desc.append("subscriber-signin");
	    break;
	}

	while (desc.length() != 44) {
	    desc.append(' ');
	}

	switch (callflow.getDefinedIn(calleridinput)) {
	    
	case 1:
	    desc.append("Default");
	    break;
	case 2:
	    desc.append("Mailbox");
	    break;
	}
    }


  /**
   * Keeps only the text after the last '/', or the whole name if there is none (lastIndexOf gives
   * -1, so the substring starts at 0). For example, "x/y/user1" becomes "user1".
   */
  private String canon_uid(String req_name, String name) {
	return name.substring(name.lastIndexOf('/') + 1);
  }


    public Response eval(AuthorizeCommandContext context) throws IOException {
	
	// The grammar value is replaced right away; the user id actually used comes from token 4.
	String sysdbpath = (String) context.grammar.get(3);
	sysdbpath = canon_uid(sysdbpath, (String) context.tokens.get(4));

	// Access is checked before the writer is created, so a denial returns without writing anything
	// to the terminal.
	if (!AuthorizeCLIUser.allowMailboxAccess(sysdbpath,context)) {
	    return new Response (3, "Access denied");
	}

	out = new PrintWriter(context.tty.getOutput());
	try {
	    SysdbAccess sysdb = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {

	    // The result is a ';'-separated list of owner mailbox DNs. If it is empty, the loop does
	    // not run and the command still returns Response(1).
	    String dn_str = VMClient.getOwnerMbxs(sysdbpath);
	    StringTokenizer sc = new StringTokenizer(dn_str, ";");
	    while (sc.hasMoreTokens()) {
		String dn = sc.nextToken();

		print_mbox(sysdb, dn);

		print_caller_callflow(dn);
	    }
	    } finally {
		// Releases the sysdb handle on success and on any exception, before the outer catch blocks
		// turn the exception into a Response.
		sysdb.relse();
	    }
	    
	    return new Response(1);

	} catch (sysdbException e) {

	    return new Response(3, e.getMessage());

        } catch (CallerCallflowException e) {

	    return new Response(3, e.getMessage());

        }catch (Exception e) {
	    
	    return new Response(3, e.getMessage());

	} finally {
	    // Closing the PrintWriter also closes the output it wraps, and this runs on every path
	    // once out has been assigned.
	    out.close();
	}
    }


    /**
     * The no-form of this command is always rejected with Response(3).
     */
    public Response noeval(AuthorizeCommandContext context) throws IOException {
	return new Response (3, "Not supported");
    }

    public String sortkey() {
	return "show";
    }

}

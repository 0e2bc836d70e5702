/*
 * Prints a fixed-column table of every node in the sysdb mailbox directory, one row per mailbox
 * with its owner, message counters, recorded time, size and a percentage used. A sysdbDir iterator
 * supplies the node names, and a SysdbAccess handle reads each attribute by name. Both handles are
 * released in a finally block, and each node is released as soon as its row is built. A sysdb
 * error on one node prints what was built plus the error text and moves on, while an error opening
 * the directory returns a failure response.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class show_mailboxes implements Command {
	/**
	 * Falls back to a nop command if cloning is refused, so callers still get a Command back.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex1) {
			return new nop();
		}
	}

	public Response eval(ModeState arg0, Gram arg1, List arg2, List arg3,
			TtyDriver arg4) throws IOException {

		SysdbAccess sys = null;
		sysdbDir dir = null;

		PrintWriter pw = new PrintWriter(arg4.getOutput());
		
		try {
			sys = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
			try {

			dir = new sysdbDir("/sw/apps/Voicemail/mailboxes");
			Iterator it = dir.node_iterator();
			
			StringBuffer sb = new StringBuffer();
			
	    	// Header labels are padded to the same column stops (20, 25, 29, 34, 38, 43, 48, 52,
	    	// 62, 71) that the data rows use below, so changing one stop means changing both.
	    	sb.append("OWNER");
	    	while(sb.length() < 20) sb.append(" ");
	    	sb.append("MSGS");
	    	while(sb.length() < 25) sb.append(" ");
	    	sb.append("NEW");
	    	while(sb.length() < 29) sb.append(" ");
	    	sb.append("SAVE");
	    	while(sb.length() < 34) sb.append(" ");
	    	sb.append("DEL");
	    	while(sb.length() < 38) sb.append(" ");
	    	sb.append("BCST");
	    	while(sb.length() < 43) sb.append(" ");
	    	sb.append("FUTR");
	    	while(sb.length() < 48) sb.append(" ");
	    	sb.append("FAX");
	    	while(sb.length() < 52) sb.append(" ");
	    	sb.append("MSGTIME");
	    	while(sb.length() < 62) sb.append(" ");
	    	sb.append("MBXSIZE");
	    	while(sb.length() < 71) sb.append(" ");
	    	sb.append("USED");
			pw.println(sb);
	    	sb = new StringBuffer();
	    	
	    	while (it.hasNext()) {
	    		// Clears the row buffer at the start of each node, so the error handler below
	    		// prints only text built for this node.
	    		sb.setLength(0);
	    		try {
		    		sysdbNode tmp = (sysdbNode) it.next();
		    		try {

		    		int totalTime, mailboxSize,numMsg, numNewMsg, numSavedMsg, numDeletedMsg, numBroadcastMsg, numFaxMsg, numFutureMsg;
		    		String name = tmp.name();
		    		
		    		String owner = sys.get(name, "ownerDn", attrType.STR).str();
		    		sys.get(name, "enabled", attrType.INT32).int32();
		    		
		    		numMsg = sys.get(name, "numMsgs", attrType.INT32).int32();
		    		numNewMsg = sys.get(name, "numNewMsgs", attrType.INT32).int32();
		    		numSavedMsg = sys.get(name, "numSavedMsgs", attrType.INT32).int32();
		    		numDeletedMsg = sys.get(name, "numDeletedMsgs", attrType.INT32).int32();
		    		numBroadcastMsg = sys.get(name, "numBroadcastMsgs", attrType.INT32).int32();
		    		numFaxMsg = sys.get(name, "numFaxMsgs", attrType.INT32).int32();
		    		totalTime = sys.get(name, "totalTime", attrType.INT32).int32();
		    		mailboxSize = sys.get(name, "mailboxSize", attrType.INT32).int32();
		    		numFutureMsg = sys.get(name, "futureMsgs", attrType.INT32).int32();
		    		
		    		sb.append('"');
		    		// Shows only the text after the last '/' of the owner DN; with no '/',
		    		// lastIndexOf gives -1 and the whole string is kept.
		    		sb.append(owner.substring(owner.lastIndexOf("/")+1));
		    		sb.append('"');
			    	while(sb.length() < 20) sb.append(" ");
		    		
		    		// Each padding loop only adds spaces, so a value wider than its column pushes
		    		// the later columns to the right.
		    		sb.append(numMsg);
			    	while(sb.length() < 25) sb.append(" ");
		    		
		    		sb.append(numNewMsg);
			    	while(sb.length() < 29) sb.append(" ");
	
		    		sb.append(numSavedMsg);
			    	while(sb.length() < 34) sb.append(" ");
	
		    		sb.append(numDeletedMsg);
			    	while(sb.length() < 38) sb.append(" ");
	
		    		sb.append(numBroadcastMsg);
			    	while(sb.length() < 43) sb.append(" ");
			    	
			    	sb.append(numFutureMsg);
			    	while(sb.length() < 48) sb.append(" ");
	
		    		sb.append(numFaxMsg);
			    	while(sb.length() < 52) sb.append(" ");
	
		    		sb.append(totalTime);
			    	while(sb.length() < 62) sb.append(" ");
	
		    		sb.append(mailboxSize);
			    	while(sb.length() < 71) sb.append(" ");
	
			    	// USED is totalTime*100/mailboxSize, rounded and raised to at least 1 once any
			    	// time is recorded: 1 of 600 gives 0.17, which rounds to 0 and is shown as 1;
			    	// 4985 of 5000 gives 99.7, rounded to 100, then shown as 99 because 15 units
			    	// remain.
			    	if (mailboxSize > 0)
			    	{
				    	int  used;
						used = 0;
						if (totalTime > 0 && mailboxSize > 0)
						{
							used = (Math.round((((float)totalTime * 100) / mailboxSize)));
							used = Math.max(used, 1);
						}
						// Show 99% instead of a rounded 100% while more than 10 units remain.
						if ((used == 100) && (mailboxSize - totalTime > 10))
							used = 99;
						sb.append(used);
			    	}
			    	else
			    	{
			    		// A zero or negative size prints 0 rather than dividing by it.
			    		sb.append(0);
			    	}
			    	sb.append(" %");
			    	pw.println(sb);
		    		} finally {
		    			// Releases the node whether or not its attributes could be read.
		    			tmp.relse();
		    		}
	    		} catch (sysdbException ex1) {
	    			// Prints any partial row for this node before the error text, then the loop
	    			// continues with the next node.
	    			if (sb.length() > 0)
	    			{
	    				pw.println(sb);
	    			}
	    			pw.println(ex1.getMessage());
	    		}
	    	}
			} finally {
				// dir stays null if its constructor threw, hence the guard; sys is already set by
				// this point.
				if (dir != null) dir.relse();
				sys.relse();
			}
		} catch (sysdbException e) {
			// Failure to open either sysdb handle ends the command with code 3 and the error text.
			return new Response(3, e.getMessage());
		}
			    	
		return new Response(1);
	}
	
	public String sortkey() {
		return "show";
	}
}

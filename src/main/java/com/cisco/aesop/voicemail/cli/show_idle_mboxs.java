/*
 * Walks every node under the mailboxes directory, reads each mailbox's owner, message count, used
 * time, size and last access time, and prints one fixed-column row for each mailbox idle at least
 * the given number of days. Two handles on the same path work together: sysdbDir supplies the node
 * names and SysdbAccess reads their attributes. Nested finally blocks release the node each pass,
 * then the directory, then the access handle. A read failure on one mailbox is printed and
 * skipped, while a failure opening a handle ends the command with an error response.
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

/**
 * Lists mailboxes not accessed for at least the given number of days, with message count, used
 * time and size.
 */
public class show_idle_mboxs implements Command{


    /**
     * A failed copy returns a nop command instead of this one.
     */
    public Object clone() {
	try {
	    Object o = super.clone();
	    return o;
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }


    /**
     * 86,400,000 milliseconds.
     */
    private static final long MILLIS_PER_DAY = 24*60*60*1000L;

    public Response eval(ModeState ms, Gram g, List argn1, List argn2, TtyDriver tty) throws IOException {

	PrintWriter out = new PrintWriter(tty.getOutput());

	try{
	    SysdbAccess sysdbaccess;
	    
	    sysdbaccess = new SysdbAccess("/sw/apps/Voicemail/mailboxes");
	    try {
	    
	    // Opened after the access handle and released before it, in the inner finally.
	    sysdbDir sysdbdir = new sysdbDir("/sw/apps/Voicemail/mailboxes");
	    try {
	    Iterator nodeIterator = sysdbdir.node_iterator();
	    String mbx_idlestr = "IDLE";
	    
	    // Gives the header OWNER at column 0, IDLE at 35, MSGS at 40, MSGTIME at 45 and MBXSIZE at
	    // 53.
	    StringBuffer buffer = new StringBuffer();
	    buffer.append("OWNER");
	    while(buffer.length() < 35){
		buffer.append(" ");
	    }
	    
	    buffer.append(mbx_idlestr);
	    while(buffer.length() < 40){
		buffer.append(" ");
	    }
	    
	    buffer.append("MSGS");
	    while (buffer.length() < 45) {
		buffer.append(" ");
	    }

	    buffer.append("MSGTIME");
	    while (buffer.length() < 53) {
		buffer.append(" ");
	    }

	    buffer.append("MBXSIZE");
	
	    out.println(buffer);
	    
	    StringBuffer mbxbuffer = new StringBuffer();
	    
	    sysdbNode sysnode;
	    
	    int enumInt = 0;
	    
	    try {
		// Token 4 is the day threshold. A non-number returns an error after the header has already
		// been printed.
		enumInt = Integer.parseInt((String) argn1.get(4));
	    }
	    catch (NumberFormatException nfe)
	    {
		// Returning here still runs both finally blocks, so both handles are released.
		return new Response(3, "Invalid number of days");
	    }
	    
	    // Read once, so every mailbox is measured against the same instant.
	    long currentTime = System.currentTimeMillis();

	    while(nodeIterator.hasNext()){
		mbxbuffer.setLength(0);
		
		try{
		    sysnode = (sysdbNode)nodeIterator.next();
		    try {

		    String mbxpath = sysnode.name();
		    
		    String ownerDn = sysdbaccess.get(mbxpath, "ownerDn", attrType.STR).str();
		    int msgs       = sysdbaccess.get(mbxpath, "numMsgs", attrType.INT32).int32();
		    int mtime      = sysdbaccess.get(mbxpath, "totalTime", attrType.INT32).int32();
		    int msize      = sysdbaccess.get(mbxpath, "mailboxSize", attrType.INT32).int32();
		    // Subtracted from currentTimeMillis below, so it is taken as milliseconds on the same
		    // clock.
		    long lastTime = sysdbaccess.get(mbxpath, "lastAccessed", attrType.INT64).int64();		
		    
		    // Whole days, truncated, so 36 hours counts as 1. A threshold of 0 lists every
		    // mailbox.
		    int theotime = (int) ((currentTime - lastTime) / MILLIS_PER_DAY);
		    
		    // A mailbox idle 3.5 days gives 302,400,000 / 86,400,000 = 3. It is listed for a
		    // threshold of 3 and skipped for a threshold of 4.
		    if (theotime<enumInt) {
			// The finally block still runs, so a skipped node is released too.
			continue;
		    }
		    
		    // A quoted name of 35 or more characters gets no padding, so the idle count follows it
		    // directly.
		    mbxbuffer.append('\"');
		    
		    // Shows only the part after the last '/', in quotes.
		    int index = ownerDn.lastIndexOf("/")+1;
		    ownerDn = ownerDn.substring(index);
		    mbxbuffer.append(ownerDn);
		    
		    mbxbuffer.append('\"');
		    // Columns 35, 40, 45 and 53 match the header.
		    while (mbxbuffer.length() < 35) {
			mbxbuffer.append(" ");
		    }
		    
		    mbxbuffer.append(theotime);
		    while (mbxbuffer.length() < 40) {
			mbxbuffer.append(" ");	   
		    }
		    
		    mbxbuffer.append(msgs);
		    while (mbxbuffer.length() < 45) {
			mbxbuffer.append(" ");
		    }
		
		    mbxbuffer.append(mtime);
		    while (mbxbuffer.length() < 53) {
			mbxbuffer.append(" ");
		    }

		    mbxbuffer.append(msize);
		    
		    out.println(mbxbuffer);
		    } finally {
			sysnode.relse();
		    }
		    
		}catch (sysdbException e){
		    // A read failure prints its message and moves on to the next mailbox.
		    if (mbxbuffer.length() > 0) {
			out.println(mbxbuffer);
		    }
		    out.println(e.getMessage());
		}
	    }
	    
	    return new Response(1);
	    } finally {
		sysdbdir.relse();
	    }
	    } finally {
		sysdbaccess.relse();
	    }

	}catch(sysdbException e){
	    // Errors from opening either handle or from creating the iterator end up here.
	    return new Response(3, e.getMessage());	
	}
    }

    public String sortkey() {
	return "show";
    }

}

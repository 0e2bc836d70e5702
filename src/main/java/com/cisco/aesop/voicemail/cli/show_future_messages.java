/*
 * Lists the pending future-delivery voicemail jobs returned by VMClient, printing message id,
 * sender, recipients, length and delivery time for each. Jobs are taken out of the TreeMap one at
 * a time, so they print in ascending key order. Any exception becomes Response(3, message).
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.VMFutureMessageJob;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class show_future_messages implements Command {
    
    public Object clone (){
	try{
	    return super.clone();
	}
	catch( CloneNotSupportedException cnse){
	    return new nop();
	}
    }
    
    /**
     * Turns a comma-separated recipient list into display text. A token such as "1024_5551234"
     * becomes "5551234(NonSubscriber)", a token with another numeric prefix keeps only the part
     * after '_', and a token with no '_' after its first character is kept whole. A prefix that is
     * not numeric makes new Integer throw NumberFormatException, which eval's catch turns into
     * Response(3).
     */
    private String format (String recipientList) {
	
	StringTokenizer st  = null;
	String recipient    = null;
	String recipientstr = new String();
	st = new StringTokenizer(recipientList, ",");
	
	// for non-susbscribers, the format of 
    // the recipient is "1024_recipient-phone-number"
	while (st.hasMoreTokens()) {
	   recipient = st.nextToken();
	   int index = recipient.indexOf("_");
	   if(index > 0){
	       String str = recipient.substring(0,index);
	       int typeId = new Integer(str).intValue();
	       if (typeId == 1024) {
		   recipientstr += recipient.substring(index+1) + "(NonSubscriber)" + ",";
	       }
	       else{
		   recipientstr += recipient.substring(index+1) + ",";
	       }
	   }else{
	       recipientstr += recipient + ","; 
	   }
	}
	
	// Removes the comma that the loop appends after every token.
	return recipientstr.substring(0,recipientstr.length() - 1);
    }


    public Response eval(ModeState ms, Gram g, List tokens, List ns, TtyDriver tty) throws IOException{

	PrintWriter out = new PrintWriter(tty.getOutput());
	
	try{
	    Date now = new Date();

	    TreeMap futureJobs = VMClient.getFutureMessagesJob();
	
	    while (futureJobs.size() > 0) {
		VMFutureMessageJob job = null;
		
		// Removing the first key each time drains the map in key order, and the loop ends when it
		// is empty.
		job = (VMFutureMessageJob) futureJobs.remove(futureJobs.firstKey());
		
		out.println("Message ID:    "+ job.getMessageId());
		out.println("Sender:        "+ job.getSenderId());
		
		// job type 1: future message to a non-subscriber
		if (job.getJobType() == 1) {
		    out.println("Recipient(s):  " + job.getRecipientList() + "(NonSubscriber)");
		}
		else{
		    out.println("Recipient(s):  " + format(job.getRecipientList()));
		}

		// One Date instance is reused and set to each job's send time, read as epoch milliseconds.
		now.setTime(job.getSendTime());
		// Message time is in milliseconds; integer division truncates, so 2999 prints as 2.
		out.println("Length(sec):   "+ job.getMessageTime() / 1000L );
		out.println("Delivery time: "+ now.toString()+"\n");		
	    }
	   	    
	    return new Response(1);
	}catch(Exception e){
	    return new Response(3, e.getMessage());
	}
    }

    
    public String sortkey() {
	return "show voicemail future messages";
    }
    
    
}

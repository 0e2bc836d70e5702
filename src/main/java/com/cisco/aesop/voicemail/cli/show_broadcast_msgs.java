/*
 * Lists broadcast voicemail messages fetched from VMClient. For each message it prints its ID,
 * sender, length, start time and end time as padded lines followed by a blank line, or prints a
 * single notice when there are none. The format helpers write through the out field, which eval
 * creates first.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.VMBroadcastInfo;
import com.cisco.aesop.voicemail.client.VMClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class show_broadcast_msgs implements Command {
	PrintWriter     out = null;
		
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
        // Pads the label and colon to 25 characters, so "Length(secs):", at 13 characters, gets 12
        // spaces.
        while (sb.length() < 25)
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
    	
    	out = new PrintWriter(driver.getOutput());
		try {
			
			Calendar now = Calendar.getInstance();      

			// Times print in the default calendar's time zone, with the zone name appended.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss MMM dd yyyy zzz");
			formatter.setTimeZone(now.getTimeZone());
			
			// The returned list is consumed destructively by removeFirst, so each message is
			// printed once.
			LinkedList ll =VMClient.getBroadcastInfo();
			
			if (ll.size() > 0) {					
					while(ll.size() > 0) {
						VMBroadcastInfo bcInfo = (VMBroadcastInfo)ll.removeFirst();
						format("Message ID", bcInfo.getMessageId());
						format("Sender", bcInfo.getSender());
						// The length arrives in milliseconds and is rounded to whole seconds: 2500
						// becomes 2.5, which rounds to 3.
						format("Length(secs)", Math.round(bcInfo.getLength()/1000.0F));		
						format("Start time", formatter.format(new Date(bcInfo.getStartTime())));
						long endTime = bcInfo.getEndTime();
						String endStr = null;
						// Long.MAX_VALUE marks a broadcast without an end, printed as "indefinite"
						// instead of a far-future date.
						if (endTime == Long.MAX_VALUE) {
							endStr = "indefinite";
						} else {
							endStr = formatter.format(new Date(endTime));
						}
						format("End time", endStr);
						out.println();
					}
			} else {
				out.println("No Broadcast Messages");				
			}
			r = new Response(1);
		} catch (Exception e) {
			r = new Response(3, e.getMessage());
		}
		return r;
	}		
	public String
	sortkey() {
		return "show";
	}
}

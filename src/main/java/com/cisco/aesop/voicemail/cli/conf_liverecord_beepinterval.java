/*
 * Keeps the live-record beep interval in VMLiveRecord. eval passes the fifth token as a string to
 * setBeepInterval, noeval resets it to 15, and nvgen prints the command only when the stored
 * interval differs from 15. A VMLiveRecordException from any of these calls is returned as a
 * Response with its message.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecord;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecordException;

import java.io.IOException;
import java.util.List;

/**
 *  The "no" form resets the interval to the default value.
 */
public class conf_liverecord_beepinterval implements ConfigCommand  {

	public conf_liverecord_beepinterval() {}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/**
	*  Return the configuration command if the interval is not the default.
	*/
     	public Response nvgen(ModeState m, Gram g, List p) {
		try {
			// The 15 tested below must match the value noeval writes, or a reset interval would be
			// printed as if configured.
			int interval = VMLiveRecord.getBeepInterval();
			// print only if the interval is not the default (15)
       		if (interval != 15) {
        		return new Response(m, "voicemail live-record beep interval " + interval , 
           			7, sortkey());
			}
			else {
				return new Response(1);
			}
        	} catch(VMLiveRecordException e) {
			return new Response(3, e.getMessage());
        	}
    	}

    	/**
     	*  Reset the beep interval to the default value.
     	*/
    	public Response noeval(ModeState m, Gram g, String s, List tx, List r, TtyDriver tty)
        	throws IOException {

		try {
        		VMLiveRecord.setBeepInterval(15);
        		return  new Response(1);
        	} catch(VMLiveRecordException e) {
			return  new Response(3, e.getMessage());
        	}   
    	}

	/**
     	*  Set the beep interval.
     	*/
	public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    	throws IOException {

   		try {
            		// Exactly five tokens are expected, with the interval at index 4; any other
            		// count returns 'Internal Error' without touching VMLiveRecord. Parsing of the
            		// string is left to setBeepInterval.
            		if (tx.size() == 5) {
               			String intervalS = (String) tx.get(4);
               			VMLiveRecord.setBeepInterval(intervalS);
            		}
            		else {
               			return new Response(3, "Internal Error");
            		}
            		return new Response(1);
        	} catch(VMLiveRecordException e) {
            		return new Response(3, e.getMessage());
        	} 
	}
	public String sortkey() { return "voicemail live-record beep interval"; }
}

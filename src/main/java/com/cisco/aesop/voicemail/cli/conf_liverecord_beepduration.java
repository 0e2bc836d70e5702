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
 *  The "no" form disables the beep; the default form resets the
 *  duration to the default value.
 */
public class conf_liverecord_beepduration implements ConfigCommand  {

	public conf_liverecord_beepduration() {}

	/**
	 * If cloning is refused, a nop command is returned, so callers always receive a command
	 * object.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new nop();
		}
	}

	/**
	*  Return the configuration command if the duration is not the default.
	*/
     	public Response nvgen(ModeState m, Gram g, List p) {
		try {
			// 250 is the default both here and in noeval; change the two together, or nvgen will
			// write or hide the wrong line.
			int duration = VMLiveRecord.getBeepDuration();
			// print only if the duration is not the default (250)
       		if (duration != 250) {
        		return new Response(m, "voicemail live-record beep duration " + duration, 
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
     	*  Disable the beep for the "no" form, otherwise reset the duration
		*  to the default value.
     	*/
    	public Response noeval(ModeState m, Gram g, String s, List tx, List r, TtyDriver tty)
        	throws IOException {

		// s tells the no form from the default form: "no" disables the beep, and any other prefix
		// resets the duration to 250.
		try {
			// check if the voicemail live-record beep command is now set to "no" (disable-beep)
			if (s.equalsIgnoreCase("no")) {
				VMLiveRecord.disableBeep();
			} else {
				VMLiveRecord.setBeepDuration(250);
			}	
			return  new Response(1);
        	} catch(VMLiveRecordException e) {
			return  new Response(3, e.getMessage());
        	}   
    	}

	/**
     	*  Set the beep duration.
     	*/
	public Response eval(ModeState m, Gram g, List tx, List r, TtyDriver tty)
    	throws IOException {
		try {
                        // Exactly five tokens are expected, the fifth being the duration, which is
                        // passed unparsed as text to VMLiveRecord. Any other count returns
                        // "Internal Error".
                        if (tx.size() == 5) {
				String durationS = (String) tx.get(4);
				VMLiveRecord.setBeepDuration(durationS);
			}
			else {
				return new Response(3, "Internal Error");
			}
			return new Response(1);
        	} catch(VMLiveRecordException e) {
			return new Response(3, e.getMessage());
        	} 
	}
	public String sortkey() { return "voicemail live-record beep duration"; }
}

/*
 * Writes the saved-configuration lines for group phone numbers. It walks every group in the
 * manager inherited from ExecGroupPhoneNumber and emits one line per group with a non-empty phone
 * number, tagged with a fixed phase and sort key.
 */
package com.cisco.aesop.usermanagement2.cue.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.ConfigPhase;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.usermanagement2.cue.CUEGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConfigGroupPhoneNumber extends ExecGroupPhoneNumber 
											implements ConfigCommand, ConfigPhase {

	public Response nvgen( ModeState modestate, 
							 Gram gram, List nvpairs ){
		CUEGroup group = null;
		StringBuffer sb = null;
		List outputList = null;

		sb = new StringBuffer();
		outputList = new LinkedList();
		Iterator groupIter = gm.getAllGroups().iterator();

		while ( groupIter.hasNext() ){
			group = (CUEGroup)groupIter.next();
			// An empty phone number means the group has none set, so it is left out of the output.
			if ( group.getPhoneNumber().length() > 0 ){
				sb.append(nvpairs.get(0)).append(" ");
				sb.append(group.name()).append(" ");
				sb.append(nvpairs.get(2)).append(" ");
				// The quoted number becomes token 3 when the line is replayed through the set
				// command.
				sb.append('"').append(group.getPhoneNumber()).append('"');
				outputList.add(sb.toString());
				sb = new StringBuffer();
			}
		}
		return new Response(modestate, outputList, config_phase(), sortkey());
	}
	public int config_phase(){
		return 6;
	}
	public String sortkey(){
		// The key is passed into the Response along with phase 6, which this file shares with the
		// fax and E.164 lines.
		return "um2.c06.group.phone";
	}
}

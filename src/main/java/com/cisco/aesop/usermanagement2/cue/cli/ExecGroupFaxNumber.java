/*
 * Sets or clears a group's fax number from the CLI. Both eval and noeval read the group name from
 * token 1 and funnel into setFaxNumberHelper, which looks the group up in the shared group
 * manager. The helper writes the value only when it differs from the current one. A
 * ConfigGroupFaxNumber subclass reuses the manager field to print the stored numbers back out.
 */
package com.cisco.aesop.usermanagement2.cue.cli;

import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.PrefixCommand;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.attributes.PhoneNumberID;
import com.cisco.aesop.usermanagement2.cue.CUEGroup;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.groups.GroupManager;

import java.io.IOException;
import java.util.List;

public class ExecGroupFaxNumber implements PrefixCommand {

	GroupFactory gf = FndnGroupFactory.getInstance();
	/**
	 * Package-visible, so the config subclass can walk the same group manager.
	 */
	GroupManager gm = gf.getGroupManager();

	public Object clone(){
		try {
			return super.clone();
		}
		catch(CloneNotSupportedException e){
			// If cloning is refused, a nop command is returned in place of a copy.
			return new nop();
		}
	}
	public Response eval( ModeState modestate, Gram gram, 
				List nvpairs, List tagedNV, TtyDriver driver ) throws IOException {
		String str = null;
		str = (String)nvpairs.get(1);
		// Token 3 carries the number; tokens 0 and 2 are what the config subclass prints around
		// the name and number.
		String fax = (String)nvpairs.get(3);
		return setFaxNumberHelper(str, fax);
	}
	public Response noeval( ModeState modestate, Gram gram,
		String prefix, List nvpairs, List tagedNV, TtyDriver driver ) throws IOException {
		String str = null;
		Response response = null;
		str = (String)nvpairs.get(1);

		// Both prefixes clear the number by storing an empty string; any other prefix gets a code
		// 3 error.
		if ( prefix.equals("no") || prefix.equals("default") ){
			response = setFaxNumberHelper(str, "");
		}
		else {
			response = new Response(3,
							"The prefix '" + prefix + "' is not supported.");
		}
		return response;
	}
	protected Response setFaxNumberHelper(String groupName, String fax){
		CUEGroup group = null;
		Response rsp = null;
		try {
			group = (CUEGroup)gm.lookupGroup(groupName);
			// An equal value returns code 1 at once, without calling the setter.
			if ( group.getFaxNumber().equals(fax) ){ //nothing to do
				return new Response(1);
			}
			group.setFaxNumber(new PhoneNumberID(fax));
			rsp = new Response(1);
		}
		catch (Exception ex){
			// Any exception, including one thrown by a null lookup result, becomes code 3 with the
			// exception's message.
			rsp = new Response(3, ex.getMessage());
		}
		return rsp;
	}
	
}

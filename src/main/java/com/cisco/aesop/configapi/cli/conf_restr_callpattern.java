/*
 * Handles the restriction dial-string command on tables held by RestrictionTable. eval inserts a
 * dial string or rewrites one at an existing preference, noeval deletes one by preference, and
 * nvgen writes every table's whole configuration, including create and digit limits, as one text
 * block. Words are read by position: table at 1, preference at 4, pattern at 6, and allowed or
 * disallowed at 7.
 */
package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.DialString;
import com.cisco.aesop.configapi.RestrictionTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class conf_restr_callpattern implements ConfigCommand {

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

    public Response nvgen(ModeState ms, Gram g, List numbers) {

	// Because && binds tighter than ||, this reads as nine words, or eight words ending in
	// disallowed; those forms emit no text.
	if ((numbers.size() == 9) ||
	    (numbers.size() == 8) && 
	    numbers.get(7).equals("disallowed")) {
	    // these argument forms generate nothing
	    return new Response(1); 
	}
	    
	StringBuffer command = null;
	
	try {
	    String tables[] = RestrictionTable.getAllRestrictionTableNames();

	    if (tables == null || tables.length == 0) {
		return new Response(1);
	    }

	    command = new StringBuffer();
	    	    
	    for (int i = 0; i < tables.length; i++) {
		if (i != 0)
		    command.append("\n");

		// For table t1 with minDigits 1, maxDigits 30 and one allowed entry of preference 2 and
		// pattern 9, the lines are restriction t1 create, restriction t1 min-digits 1, restriction
		// t1 max-digits 30, and restriction t1 dial-string preference 2 pattern 9 allowed.
		HashMap attrs = RestrictionTable.getAttributes(tables[i]);

		command.append("restriction " + tables[i] + " create\n");
		command.append("restriction " + tables[i] + " min-digits ");
		command.append((Integer)attrs.get("minDigits"));
		command.append("\nrestriction " + tables[i] + " max-digits ");
		command.append((Integer)attrs.get("maxDigits"));

		ArrayList strings;
		strings = (ArrayList)attrs.get("dialStrings");

		for (int j = 0; j < strings.size(); j++) {
		    DialString string;
		    string = (DialString)strings.get(j);
		    
		    command.append("\nrestriction " + tables[i] + " dial-string preference ");
		    command.append(string.getPreference());
		    command.append(" pattern " + string.getPattern());
		    command.append(" " + (string.getAllowed() ? "allowed" : "disallowed"));
		}
	    }
	} catch (Exception e) {
	    // Any failure while reading, including a missing attribute, drops all text built so far
	    // and returns Response(3) with the exception message.
	    return new Response(3, e.getMessage());
	}
 
	return new Response(ms, command.toString(),
			    7,
			    sortkey());
    }

    public Response noeval(ModeState ms, Gram g, 
			   String value,  List numbers, 
			   List mode_args, TtyDriver interp)
	throws IOException {
	String tableName = (String)numbers.get(1);

	int pref = Integer.parseInt((String)numbers.get(4));

	try {
	    RestrictionTable.deleteDialString(tableName, pref); 
	} catch (ConfigManagerException cle) {
	    // Only the default-dial-string error code gets its own message; every other
	    // ConfigManagerException is reported as an invalid preference.
	    if (cle.getErrCode() == ConfigManagerException.CANNOT_DELETE_DEFAULT_DIAL_STRING) {
		return new Response(3, "Cannot delete default dial string");
	    } else {
		return new Response(3, "Invalid preference");
	    }
	} catch (BadSyntaxException e) {
	    return new Response(3, "Cannot delete dial string, incorrect syntax");
	}
	return new Response(1);
    }

    public Response eval(ModeState ms, Gram g, 
			 List numbers, 
			 List mode_args, TtyDriver t) throws IOException {
	String tableName = (String)numbers.get(1);
	int pref = Integer.parseInt((String)numbers.get(4));
	String pattern = (String)numbers.get(6);
	boolean allowed = ((String)numbers.get(7)).startsWith("a") ? true : false;
	// More than eight words inserts a new DialString. Exactly eight edits the entry at that
	// preference in two calls, pattern first and then the allowed flag; any word starting with a
	// means allowed.
	boolean insertChoice = numbers.size() > 8;

	    try {
		if (insertChoice) {
		    DialString string = new DialString(pref, allowed, pattern);
		    RestrictionTable.insertDialString(tableName, string);
		} else {
		    RestrictionTable.editDialString(tableName, pref, "callPattern", pattern);
		    RestrictionTable.editDialString(tableName, pref, "allowed", new Boolean(allowed));
		}
	    } catch (ConfigManagerException cle) {
		return new Response (3, cle.getMessage()); 
	    } catch (BadSyntaxException e) {
		return new Response (3, "Syntax Error"); 
	    }
	return new Response(1);
    }

    public String sortkey() {
	return "b.configapi.1";
    }

}

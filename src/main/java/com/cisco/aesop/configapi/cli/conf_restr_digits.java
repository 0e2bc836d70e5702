/*
 * Sets a restriction table's minimum or maximum digit count, with the table name at word 1 and the
 * keyword at word 2. nvgen returns Response(1) with no text.
 */
package com.cisco.aesop.configapi.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;

import java.io.IOException;
import java.util.List;

public class conf_restr_digits implements ConfigCommand {

    public Object clone() {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

    public Response nvgen(ModeState ms, Gram g, List numbers) {
	return new Response(1);
    }

    public Response noeval(ModeState ms, Gram g, 
			   String value,  List numbers, 
			   List mode_args, TtyDriver interp)
    throws IOException {
	String typeString = (String)numbers.get(2);
	String table = (String)numbers.get(1);

	// Any keyword starting with mi counts as the minimum and everything else as the maximum. The
	// no form restores the minimum to 1 or the maximum to 30.
	try {
	    if (typeString.startsWith("mi")) {
		RestrictionTable.setMinDigits(table, 1);
	    } else {
		RestrictionTable.setMaxDigits(table, 30);
	    }
	} catch (ConfigManagerException cle) {
	    return new Response(3, cle.getMessage());
	}
	return new Response(1);
    }

    public Response eval(ModeState ms, Gram g, 
			 List numbers, 
			 List mode_args, TtyDriver t) throws IOException {
	String typeString = (String)numbers.get(2);
	String digitString = (String)numbers.get(3);

	// For restriction t1 max-digits 12, typeString is max-digits, so 12 goes to setMaxDigits for
	// t1. The digit word is parsed before any table call.
	int digits = Integer.parseInt(digitString);
	String table = (String)numbers.get(1);
	try {
	    if (typeString.startsWith("mi")) {
		RestrictionTable.setMinDigits(table, digits);
	    } else {
		RestrictionTable.setMaxDigits(table, digits);
	    }
	} catch (ConfigManagerException cle) {
	    return new Response (3, cle.getMessage());
	}
	return new Response(1);
    }

}

/*
 * Handles the configuration command that links an employee to a supervisor. eval sets a primary
 * supervisor or adds an alternate one, noeval removes the link, and nvgen writes every stored
 * relation back out as command lines. Both eval and noeval read the employee id from word 1 and
 * the supervisor id from word 4, and eval reads an optional primary or alternate keyword at value
 * 5. Each helper exception is turned into a user-facing error message chosen by its error code.
 */
package com.cisco.aesop.supervisor.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;
import com.cisco.aesop.entity.supervisor.EmployeeSupervisorRelation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A command to create a user-supervisor relationship in the config.
 * 
 */
public class conf_assign_supervisor implements ConfigCommand
{
    public			conf_assign_supervisor()
    {
    }

    /**
     * If super.clone throws CloneNotSupportedException, a new nop command is returned in place of
     * a copy of this one.
     */
    public Object clone()
    {
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    return new nop();
	}
    }

    public Response		nvgen(ModeState state, Gram gram, List paramNum) {
	StringBuffer sbuf = new StringBuffer();
	try {
	    ArrayList		allRelations =
		AesopSupervisorHelper.getAllEmployeeSupervisorRelations();
	    int				s = allRelations.size();

	    // With no relations, a Response(1) with no text is returned, so no config lines are
	    // emitted.
	    if (s == 0) {
		return new Response(1);
	    }
	    for (int i = 0; i < s; i += 1) {
		EmployeeSupervisorRelation item = (EmployeeSupervisorRelation)allRelations.get(i);
		// A relation for employee jdoe and supervisor asmith becomes "username jdoe supervisor
		// username asmith " followed by getPriorityString(), which matches the token layout that
		// eval reads.
		sbuf.append("username " + item.getEmployeeId() +
			    " supervisor username " + item.getSupervisorId() +
			    " " + item.getPriorityString());

		// The newline goes only between entries, so the last line has no trailing newline.
		if (i != s - 1) {
		    sbuf.append("\n");
		}
	    }
	} catch (Exception e) {
	    // Any failure while reading relations becomes an error response that carries the exception
	    // message.
	    return new Response(3, e.getMessage());
	}

	String res = sbuf.toString();
	return new Response(state, res, 7, sortkey());
    }

    public Response		noeval(ModeState state, Gram gram,
				       String cmd, List tokens,
				       List values, TtyDriver tty)
	throws IOException {
	String		employeeId = null;
	String		supervisorId = null;
        Response	response = null;

	// In "username jdoe supervisor username asmith", index 1 is jdoe and index 4 is asmith.
	employeeId = (String)tokens.get(1);
	supervisorId = (String)tokens.get(4);

	try {
	    // The helper takes the supervisor first and the employee second.
	    AesopSupervisorHelper.removeSupervisor(supervisorId, employeeId);
	    response = new Response(1);
	} catch (AesopSupervisorException se) {
	    if (se.getErrorCode() == 8) {
		response = new Response(3, 
					"Either employee (" + employeeId + 
					") or supervisor (" + supervisorId +
					") is not a local user on this system" +
					", or " + supervisorId + " is not supervisor of " + employeeId);
	    }
	    else {
		response = new Response(3, "Internal error: " + se.getMessage());
	    }
	}	    

	return response;
    }

    public Response		eval(ModeState modeState, Gram gram,
				     List words, List values, TtyDriver tty)
	throws IOException {
	Response		response = null;
	String			employeeId = null;
	String			supervisorId = null;
	boolean			primary = false;
	boolean			alternate = false;

        employeeId  = (String)words.get(1);
        supervisorId = (String)words.get(4);
	// A five-word command has no keyword and defaults to primary. The size check comes first, so
	// values.get(5) is only read when a sixth token exists.
	if (words.size() == 5 || ((String)values.get(5)).equalsIgnoreCase("primary")) {
	    primary = true;
	}
	else if (((String)values.get(5)).equalsIgnoreCase("alternate")) {
	    alternate = true;
	}

	try {
	    if (primary == true) {
		AesopSupervisorHelper.setPrimarySupervisor(supervisorId, employeeId);
	    }
	    else if (alternate == true) {
		AesopSupervisorHelper.addAlternateSupervisor(supervisorId, employeeId);
	    }
	    else {
		// This returns at once when value 5 is neither primary nor alternate, so the success
		// response below is skipped.
		return new Response(3, "Internal error: " + "CLI token error");
	    }
	    response = new Response(1);
	} catch (AesopSupervisorException se) {
	    // Each known error code gets its own message, and any other code falls through to a
	    // generic internal error.
	    if (se.getErrorCode() == 6) {
		response = new Response(3, supervisorId + " is already a primary or alternate supervisor of " + employeeId); 
	    }
	    else if (se.getErrorCode() == 7) {
		response = new Response(3, "Cannot set employee (" + employeeId + ") as their own supervisor (" + supervisorId + ")");
	    }
	    else if (se.getErrorCode() == 2) {
		response = new Response(3, supervisorId + " is not a designated supervisor");
	    }
	    else if (se.getErrorCode() == 8) {
		response = new Response(3, "Either employee (" + employeeId + ") or supervisor (" + supervisorId + ") is not a local user on this system");
	    }
	    else if (se.getErrorCode() == 5) {
		response = new Response(3, employeeId + " is already supervisor of " + supervisorId);
	    }
	    else {
		response = new Response(3, "Internal error: " + se.getMessage());
	    }
	}

	return response;
    }

    public String		sortkey() {
	return "a.z.supervisor2";
    }
}

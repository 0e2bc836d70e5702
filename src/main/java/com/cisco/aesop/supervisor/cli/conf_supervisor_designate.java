package com.cisco.aesop.supervisor.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.supervisor.AesopSupervisor;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Config command that marks a user as a designated supervisor. Its "no" form clears the mark.
 */
public class conf_supervisor_designate implements ConfigCommand
{
	/** Constructs the class
	*/
	public conf_supervisor_designate()
	{
	}

	/** Makes a copy of the class
	*/
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch ( CloneNotSupportedException e )
		{
			return new nop();
		}
	}

	/** Builds a list of all supervisors which have been designated
	* @param state The current mode state
	* @param gram The grammar
	* @param paramNum The parameter list
	* @return The supervisor designation response
	*/
	public Response		nvgen(ModeState state, Gram gram, List paramNum) 
	{
		AesopSupervisor		supervisor = null;
		StringBuffer		sbuf = new StringBuffer();
		
		try 
		{
			ArrayList		designatedSupervisors = AesopSupervisorHelper.getAllDesignatedSupervisors();
			int				size = designatedSupervisors.size();
	
			// With no designated supervisors, it returns code 1 and no text.
			if (size == 0) 
			{
				return new Response(1);
			}
			for (int i = 0; i < size; i += 1) 
			{
				supervisor = (AesopSupervisor)designatedSupervisors.get(i);
				sbuf.append("username " + supervisor.getId() +" supervisor designate");
	
				// Unlike the assignment lines, every line here ends in a newline, including the
				// last.
				sbuf.append("\n");
			}
		} catch (Exception e) 
		{
			return new Response(3, e.getMessage());
		}
	
		String res = sbuf.toString();
		return new Response(state, res, 7, sortkey());
	}
	

	/** Remove the designation of the supervisor
	* @param modeState The argument
	* @param gram The grammar
	* @param cmd The command
	* @param words The argument
	* @param values The argument
	* @param tty The argument
	* @return The response
	*/
	public Response		noeval(ModeState modeState, Gram gram, String cmd, List words, List values, TtyDriver tty) throws IOException 
	{
		String		 employeeId = null;
		Response		response = null;
	
		// In "username X supervisor designate", X is at index 1.
		employeeId = (String)words.get(1);

		try
		{
			// Clearing uses the same call as setting, with false. Only code 8 gets a specific
			// message.
			AesopSupervisorHelper.setSupervisorDesignation(employeeId, false);
			response = new Response(1);
			
		}
		catch (AesopSupervisorException se)
		{
			if (se.getErrorCode() == 8)
			{
				response = new Response(3,  employeeId + " is not a local user on this system");
			}
			else
			{
				response = new Response(3, "Internal error: " + se.getMessage());
			}
		}
		return response;
	}
	
	/** Assign the designation of the supervisor
	* @param modeState The argument
	* @param gram The grammar
	* @param words The argument
	* @param values The argument
	* @param tty The argument
	* @return The response
	*/
	public Response		eval(ModeState modeState, Gram gram, List words, List values, TtyDriver tty) throws IOException 
	{
		Response		response = null;
		String			employeeId = null;
	
		employeeId  = (String)words.get(1);


		try
		{
			// Setting uses the same call as clearing, with true. Only code 8 gets a specific
			// message.
			AesopSupervisorHelper.setSupervisorDesignation(employeeId, true);
			response = new Response(1);
			
		}
		catch (AesopSupervisorException se)
		{
			if (se.getErrorCode() == 8)
			{
				response = new Response(3,  employeeId + " is not a local user on this system");
			}
			else
			{
				response = new Response(3, "Internal error: " + se.getMessage());
			}
		}
		return response;
	}

	/** SortKey
	* @return SortKey
	*/
	public String		sortkey()
	{
		// This key compares before "a.z.supervisor2", so designations come ahead of supervisor
		// assignments.
		return "a.z.supervisor1";
	}
	
}

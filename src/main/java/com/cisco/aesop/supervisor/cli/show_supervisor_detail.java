/*
 * Prints the employees who report to a named supervisor, either direct reports only or, with a
 * trailing "all", every report. Output goes to the tty, and errors come back as error responses
 * chosen by error code.
 */
package com.cisco.aesop.supervisor.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.supervisor.AesopSupervisor;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;
import com.cisco.aesop.entity.user.LocalUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_supervisor_detail implements Command
{
	/** Constructor
	*/
	public show_supervisor_detail()
	{
	}

	/** Makes a copy of the command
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

	/** This is where the command starts
	* @param state The argument
	* @param gram The argument
	* @param words The argument
	* @param values The argument
	* @param tty The argument
	*/
	public Response		eval(ModeState state, Gram gram, List words, List values, TtyDriver tty) throws IOException 
	{
	 	PrintWriter pw = new PrintWriter(tty.getOutput());
		boolean getall = false;
		int index = 0;
		
		// The size check runs first, so values.get(3) is only read when a fourth word exists.
		if ((words.size() == 4) && ((String)values.get(3)).equalsIgnoreCase("all"))
			getall = true;
		
		// Word 2 holds the supervisor id, as in "show supervisor asmith".
		String supervisorId = (String)words.get(2);
	
		try
		{
			AesopSupervisor supervisor = AesopSupervisorHelper.getSupervisorById(supervisorId);
			ArrayList employeeList;
			if (getall)
			{
				employeeList = supervisor.getALLReports();
			}
			else
			{
				employeeList = supervisor.getAllDirectReports();
			}

			StringBuffer s = new StringBuffer();

			int total = employeeList.size();
			
			// The total line is added even when the list is empty, giving "No employees reporting
			// to this supervisor" followed by "0 total employee(s)".
			if ( total == 0)
			{
				s.append("No employees reporting to this supervisor");
			}
			else
			{
				for (index = 0; index < total; index++)
				{
					// Each list element is cast to LocalUser and printed as one id per line.
					s.append(((LocalUser)employeeList.get(index)).getId() + "\n");
				}
			}
			
			s.append("\n" + total + " total employee(s)");
			
			pw.write(s.toString());
	
		}
		catch (AesopSupervisorException e)
		{
			// Error code 8 and error code 2 get specific messages, and any other code becomes an
			// internal error.
			if (e.getErrorCode() == 8)
			{
				return new Response(3, supervisorId + " is not a local user on this system");
			}
			else if (e.getErrorCode() == 2)
			{
				return new Response(3, supervisorId + " is not a designated supervisor");
			}
			else
			{
				return new Response(3, "Internal error: " + e.getMessage());
			}

		}
		catch (AesopEntityException e)
		{
			// An AesopEntityException raised while building the list is reported with a fixed
			// message instead of its own text.
			return new Response(3, "Internal error: Unable to get user information");
		}
		return new Response(1);
	}

	/** SortKey
	* @return The SortKey
	*/
	public String		sortkey()
	{
		return "show supervisor";
	}
}

/*
 * Prints the supervisors of a named user: all of them, only the primary, or only the alternates.
 * The type comes from an optional sixth word, and the user name comes from word 4. Each result is
 * written to the tty, one supervisor id per line.
 */
package com.cisco.aesop.supervisor.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class show_user_supervisor implements Command
{
	/** Constructor
	*/
	public show_user_supervisor()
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
		// With no sixth word, the type stays "all".
		String supervisorType = "all";
		
		if (words.size() == 6)
		{
			supervisorType = (String)values.get(5);
		}
		
		String username = (String)words.get(4);
		
	
		try
		{
			ArrayList supervisors = null;
			// The keywords are compared without regard to case.
			if (supervisorType.equalsIgnoreCase("all"))
			{
				supervisors = AesopSupervisorHelper.getAllSupervisors(username);
			}
			else if (supervisorType.equalsIgnoreCase("primary"))
			{
				// The primary lookup returns a single id, which is wrapped in a list. A null
				// result leaves the list empty, so it reaches the no-supervisors message.
				supervisors = new ArrayList();
				String primarySupervisor = AesopSupervisorHelper.getPrimarySupervisor(username);
				if (primarySupervisor != null)
				{
					supervisors.add(primarySupervisor);
				}
			}
			else if (supervisorType.equalsIgnoreCase("alternate"))
			{
				supervisors = AesopSupervisorHelper.getAlternateSupervisors(username);
			}
			

	
			StringBuffer s = new StringBuffer();

			int total = supervisors.size();
			
			if ( total == 0)
			{
				// For example, the type "primary" gives "There are no primary supervisors for this
				// user, or user does not exist", while "all" leaves out the type word.
				s.append("There are no " + (supervisorType.equalsIgnoreCase("all") ? "" : supervisorType + " ") + "supervisors for this user, or user does not exist");
			}
			else
			{
				for (int index = 0; index < total; index++)
				{
					s.append((String)supervisors.get(index) + "\n");
				}
			}

			pw.write(s.toString());
	
		}
		catch (AesopSupervisorException e)
		{
			// Every helper failure is reported as an internal error that carries the exception
			// message.
			return new Response(3, "Internal error: " + e.getMessage());
		}
		return new Response(1);
	}

	/** SortKey
	* @return The SortKey
	*/
	public String		sortkey()
	{
		return "show user username";
	}
}

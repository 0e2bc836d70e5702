package com.cisco.aesop.supervisor.cli;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;
import com.cisco.aesop.cli.commands.nop;
import com.cisco.aesop.entity.supervisor.AesopSupervisor;
import com.cisco.aesop.entity.supervisor.AesopSupervisorException;
import com.cisco.aesop.entity.supervisor.AesopSupervisorHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ids of all designated supervisors.
 */
public class show_supervisors implements Command
{
	/** Constructor
	*/
	public show_supervisors()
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
		
	
		try
		{
			ArrayList supervisors = AesopSupervisorHelper.getAllDesignatedSupervisors();
	
			StringBuffer s = new StringBuffer();

			int total = supervisors.size();
			
			// Unlike the detail command, the count line is printed only when at least one
			// supervisor exists.
			if ( total == 0)
			{
				s.append("No supervisors configured in the system");
			}
			else
			{
				for (int index = 0; index < total; index++)
				{
					s.append(((AesopSupervisor)supervisors.get(index)).getId() + "\n");
				}
				s.append("\n" + total + " total supervisor(s)");
			}

			pw.write(s.toString());
	
		}
		catch (AesopSupervisorException e)
		{
			// The message is passed through without an "Internal error" prefix.
			return new Response(3, e.getMessage()) ;
		}
		return new Response(1);
	}

	/** SortKey
	* @return The SortKey
	*/
	public String		sortkey()
	{
		return "show supervisors";
	}
}

/*
 * Serves the spoken-name audio of a user or group over HTTP. The id in "userid" is looked up first
 * as a user and then, only if no user matches, as a group. The code then checks that a spoken name
 * exists and sets download headers. The audio body is written only when opCode is "getAudio"; any
 * other opCode sends the headers alone. Every failure is logged and rethrown as a
 * ServletException, and the method returns a null forward because it writes its own response.
 */
package com.cisco.aesop.gui.userbase;

import com.cisco.aesop.umfactory.factory.defaults.DefaultGroupFactory;
import com.cisco.aesop.umfactory.factory.defaults.DefaultUserFactory;
import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.UserFactory;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.UserManager;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Action class for downloading the spoken name of a user or group,
 * selected by the "userid" request parameter.
 *
 */
public class DownloadSpokenNameAction extends Action
{
	/**
	 * handle the spoken name download
	 */
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException
	{
		// Each check below throws a plain Exception so that all failures take the single catch at
		// the end and reach the client as the same generic ServletException.
		try
		{
			String tag = request.getParameter("userid");
			if(tag == null)
				throw (new Exception("User ID not specified"));

			String opCode = request.getParameter("opCode");
			if(opCode == null)
			{
				// With no opCode the request is treated as "getStats", which sends only the
				// headers below without any audio.
				opCode = "getStats";
			}

			UserFactory factory = new DefaultUserFactory();
			UserManager manager = new UserManager(factory);

			User user = null;
			// A user with this id takes precedence, and the group lookup runs only when no user
			// matches.
			if(manager.exists(tag))
				user = factory.newUser( new UserID(tag));

			Group group = null;
			if(user == null)
			{
				GroupFactory factory1 = new DefaultGroupFactory();
				GroupManager manager1 = new GroupManager(factory1);
				if(manager1.exists(tag))
					group = factory1.newGroup(new GroupID(tag));

			}


			int nMsgs = 0;
			boolean hasSpokenName;
			if(user !=null)
			{
				hasSpokenName = user.hasSpokenName();
			}
			else if(group != null)
			{
				hasSpokenName = group.hasSpokenName();
			}
			else throw (new Exception(tag+", No such user/group"));

			// The existence check runs before any header is set, so a missing recording fails
			// without a half-built download response.
			if(!hasSpokenName)
				throw (new Exception("There is no audio for spoken name"));

			response.setHeader("Pragma", null);
			response.setHeader("Cache-Control", null);
			// The download filename is built from the raw id, so for example userid "sales" gives
			// "sales-spokenname.wav".
			response.setHeader("Content-disposition","attachment;filename="+tag+"-spokenname.wav");
			response.setHeader("Content-Type", null);
			response.setHeader("ums-stats-encoding","G711uLaw");

			// Only "getAudio" writes the body; the comparison is case-sensitive, so "getaudio"
			// falls through to a headers-only reply.
			if(opCode.equals("getAudio") )
			{
				OutputStream audioStream = response.getOutputStream();
				Trace.log("Getting the greeting from DB and sending it out.");
				if(user != null )
				    user.getSpokenName(audioStream);
				else if (group != null)
					group.getSpokenName(audioStream);
				// The stream is flushed and closed only after the user or group has written the
				// whole recording into it.
				audioStream.flush();
				audioStream.close();
			}

		}
		catch(Exception e)
		{
			Trace.log("Caught Exception " + e.getMessage());
			e.printStackTrace();
			throw new ServletException("Error in fetching spoken name");
		}
		// A null forward tells Struts not to render a view, since this action has already produced
		// the response.
		return null;
	}
}

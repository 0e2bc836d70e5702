/*
 * Sends a user's greeting as a download through a Struts action. It checks that the session may
 * act for the userid parameter, finds that user's personal mailbox, fetches the greeting for the
 * numeric greetingtype and sets headers describing it. The audio body is streamed only when opCode
 * is "getAudio"; the default "getStats" returns the headers alone. Any failure after the
 * permission check, including a non-numeric greeting type, is logged and rethrown as a
 * ServletException.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.framework.GreetingListAction;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.Greeting;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadGreetingAction extends Action 
{	
	public DownloadGreetingAction()  { }

	public ActionForward perform(ActionMapping mapping, ActionForm form,
				     HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException 
	{
		try 
		{
			String strUserID = request.getParameter("userid");
			if(strUserID == null) throw new Exception("User ID not specified");
			HttpSession session = request.getSession();
			// The permission check comes before greetingtype is read; a denial sends 401 and
			// returns at once, so nothing else writes to the response.
			if (!GreetingListAction.checkPermissions((SessionProperties) session.getAttribute(SessionProperties.class.getName()),
					(AVMDirectory) session.getAttribute("DBConn"), strUserID))
			{
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
				return null;
			}
  
			String strGreeting = request.getParameter("greetingtype");
			if(strGreeting == null)	throw new Exception("Greeting type not specified");

			int nGreeting = Integer.parseInt(strGreeting);
			
			Trace.log("Greeting " + nGreeting + " requested for user " + strUserID); 

			String strOpCode = request.getParameter("opCode");
			if(strOpCode == null) strOpCode = "getStats";
			
			// get the personal mailbox
			VMUser user = VMUser.getUserByDN("/sw/local/users/" + strUserID);
			user.setAuthenticated();		// just like a web user...
			Mailbox m = user.getPersonalMailbox(Mailbox.IMAP_LOGIN);
			
			
			Greeting g = null;
			// With no personal mailbox no header or body is written and the method returns null
			// without an error.
			if (m != null)
			{
				g = m.getGreeting(nGreeting);
				// An oid of 0 is treated the same as a missing greeting: no stored audio.
				if((g == null) || (g.getOId() == 0))
						throw new Exception("There is no audio for this greeting type");
				// Determine the file name
				String fileName = g.getFileName();
				// setup the MIME headers
				String disposition = "attachment;filename=" + fileName;
				// All headers are set before anything is written to the output stream, since once
				// body bytes are committed later headers no longer reach the client.
				response.setHeader("Pragma", null);
				response.setHeader("Cache-Control", null);
				response.setHeader("Content-disposition", disposition);
				response.setHeader("Content-Type", null); // leave it out
				response.setHeader("ums-stats-encoding", "G711uLaw");
				int nSize = g.getSize();
				Trace.log("The size of the greeting is " + nSize);
				response.setIntHeader("ums-stats-size", nSize);
				// Integer division: a size of 16000 gives 2000, and any size below 8 gives 0; if
				// the size counts one-byte samples at 8000 per second, this is milliseconds.
				response.setIntHeader("ums-stats-duration", nSize / 8 );
				// stream the file to the client
				if (strOpCode.equals("getAudio"))
				{	
					ServletOutputStream out = response.getOutputStream();
					Trace.log("Getting the greeting from DB and starting streaming.");
					// A -1 from getAudio becomes an exception, though part of the audio may
					// already have been sent by then.
					if(g.getAudio(out) == -1) throw new Exception("Error fetching greeting audio");
					Trace.log("Greeting sent out successfully.");
				}
			}
			
		} 
		catch (Exception e) 
		{ 
			Trace.log("Caught Exception: " + e.getMessage());
			e.printStackTrace();
	        	throw new ServletException("Error in fetching greeting");
		}
		// Returning null tells Struts not to forward, since the response is written here directly.
		return null;
	}
}

/*
 * Accepts a greeting upload: the request body is stored as greeting data in the personal mailbox
 * of the userid parameter, under the numeric greetingtype. It runs the same permission check and
 * user lookup as the download action and answers 401 when access is denied. Any other failure,
 * including a missing mailbox, is logged and turned into a ServletException.
 */
package com.cisco.aesop.gui.voicemail;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.voicemail.framework.GreetingListAction;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;

import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class  UploadGreetingAction extends Action 
{	
	public UploadGreetingAction()  { }

	public ActionForward perform(ActionMapping mapping, ActionForm form,
				     HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException 
	{
		DataInputStream datainputstream = null;
	
        	try 
		{
			// The body stream is opened before any parameter is read, and saveGreeting later
			// consumes it as the greeting content; this method never reads from it itself.
			datainputstream = new DataInputStream (request.getInputStream());
			String strUserID = request.getParameter("userid");
			if(strUserID == null) throw new Exception("ERROR: User ID not specified");
			HttpSession session = request.getSession();
			if (!GreetingListAction.checkPermissions((SessionProperties) session.getAttribute(SessionProperties.class.getName()),
					(AVMDirectory) session.getAttribute("DBConn"), strUserID))
			{
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
				return null;
			}
  
			String strGreeting = request.getParameter("greetingtype");
			if(strGreeting == null) throw new Exception("ERROR: Greeting type not specified");

			// A non-numeric value throws NumberFormatException, which the catch below turns into a
			// ServletException.
			int nGreeting = Integer.parseInt(strGreeting);
			
			Trace.log("Greeting " + nGreeting + " requested for user " + strUserID); 

			// get the personal mailbox
			VMUser user = VMUser.getUserByDN("/sw/local/users/" + strUserID);
			user.setAuthenticated();		// just like a web user...
			Mailbox m = user.getPersonalMailbox(Mailbox.IMAP_LOGIN);
			// Unlike the download action, a user without a personal mailbox is an error here.
			if(m == null) throw new Exception("ERROR: User " + strUserID + " has no personal mailbox");
			
			m.saveGreeting(datainputstream, nGreeting);
			Trace.log("Greeting saved successfully");
		} 
		catch (Exception e) 
		{ 
			Trace.log("Caught Exception: " + e.getMessage());
			e.printStackTrace();
	        	throw new ServletException("ERROR in uploading the greeting ");
        	}
	        // Returning null means no forward, so a successful upload gets an empty response.
	        return null;

	}
}

/*
 * Serves the Integrated Messaging sessions page. After checking the system sessions permission and
 * auditing the visit, it asks VoicemailHelper for the current IMAP sessions, turns each entry into
 * an IntegratedMessagingSessionsObject row, and stores the list as the form's selected rows for
 * the view.
 */
package com.cisco.aesop.gui.integratedmessaging;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.voicemail.vmconfig.VoicemailHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IntegratedMessagingSessionsAction extends Action
{
	private static String PAGE = "Voice Mail > Integrated Messaging > Sessions";
    public ActionForward perform(ActionMapping mapping, ActionForm form,
	                             HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException  {
		
		HttpSession session = request.getSession();
		IntegratedMessagingForm imapSessionsForm = (IntegratedMessagingForm)form;
		
		SessionProperties sp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		
	    imapSessionsForm.getSubmitType();
		// Unauthorized callers get a 401 and a null forward before any audit or session lookup.
		if (!sp.getCueAAAInterface().isAuthorized("system.sessions")) 
		{
			// The user is not authorized; set the response code to 401.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
		populateForm(imapSessionsForm, request);

		return mapping.findForward("integratedMessagingSessions");
	}
	
	public void populateForm(IntegratedMessagingForm form, HttpServletRequest request)
	{
		VoicemailHelper vmHelper;
		Hashtable sessionTable = null;
		try 
		{
			vmHelper = new VoicemailHelper();
			sessionTable = (Hashtable) vmHelper.getImapSessionInfo();
			
			ArrayList imapSessionslist = new ArrayList();
			
			IntegratedMessagingSessionsObject rowObj = null;
			int sessionNum = 0;
			String ipAddr = null;
	        String time = null;
			String userId = null;
			// elements() walks the table's values, not its keys, and Hashtable gives no defined
			// order, so row numbers start at 1 and follow enumeration order rather than start
			// time.
			Enumeration keys = sessionTable.elements();
			
	        // each entry holds the ip address, the user id and the start time in milliseconds
	        while (keys.hasMoreElements()) 
	        { 
	        	sessionNum++;
	        	String[] keyValues = (String []) keys.nextElement();

	        	userId = keyValues[1];
	        	ipAddr = keyValues[0];
	        	// Index 2 is parsed as milliseconds since the epoch and formatted by Date.toString
	        	// in the server's default time zone; a value of 0 is the epoch itself.
	        	time = new Date(Long.parseLong(keyValues[2])).toString();

	        	rowObj = new IntegratedMessagingSessionsObject();
	        	rowObj.setSessionNum(sessionNum);
	        	rowObj.setIpAddr(ipAddr);
	        	rowObj.setTime(time);
	        	rowObj.setUserId(userId);
	        	imapSessionslist.add(rowObj);
	        }
	        form.setSelectedRows(imapSessionslist);
		}
		catch (Exception e)
		{
			// Any failure, such as a null table, a short array or an unparsable time, aborts the
			// whole list: the exception is printed and the selected rows are left unchanged.
			e.printStackTrace();
		}
	}

}

package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles the deleted-messages page. Every submitType, known or not, ends by rebuilding the list,
 * so the page always shows current mailbox state.
 */
public class VoicemailMessageDeletedListAction extends Action {

	/**
	 * Used only as the prefix of the audit entry.
	 */
	private static String PAGE = "Deleted";

	public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
		HttpSession session = request.getSession();
		VoicemailMessageDeletedListForm thisForm = (VoicemailMessageDeletedListForm) form;
		SessionProperties props = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
		AVMDirectory con = (AVMDirectory)session.getAttribute("DBConn");
		AEGroupManipulator gdmMan = (AEGroupManipulator)con.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);

		String nextPage;
		String submitType = thisForm.getSubmitType();

		// Processing from this form can be:
		// 1.  Edit link from the list	(id = userid, submitType = RECONFIGURE)
		// 2.  Purge deleted messages	(id = userid, submitType = PURGE)
		// 3.  Undelete selected messages (id = userid, chkBox = selected messageuids, submitType = UNDELETE)
		// 4.  Anything else redisplays the list	(id = userid)

		// Check if user has the permission to access this form
		if (!WebVoicemailUtilities.checkPermissions(
			props,
			con,			// connection for the user
			thisForm.getId()))				// userid of user to be updated
		{
			// Nothing runs unless the permission check passes. Returning null after sendError
			// tells Struts the response is already written.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}
		
		// Clear form submitType to avoid double processing
		thisForm.setSubmitType("");

		// Proceed with the page
		if ("RECONFIGURE".equals(submitType))
		{
			nextPage = populateForm(props, thisForm, request, gdmMan);
		}
		else if ("UNDELETE".equals(submitType))
		{
			// The undelete runs first and the list is rebuilt afterwards, so the restored messages
			// disappear from it.
			performUndelete(props, thisForm, request);
			nextPage = populateForm(props, thisForm, request, gdmMan);
		}
		else if ("PURGE".equals(submitType))
		{
			// The same order applies here: purge, then rebuild.
			performPurge(props, thisForm, request);
			nextPage = populateForm(props, thisForm, request, gdmMan);
		}
		else
		{
			nextPage = populateForm(props, thisForm, request, gdmMan);
		}

        // nextPage is "expired" or "list" from populateForm.
        return mapping.findForward(nextPage);
    }

	/**
	 * Function to populate the form with the voicemail messages list and
	 * get back to the page
	 */
	private String populateForm(
		SessionProperties props,
		VoicemailMessageDeletedListForm thisForm, 
		HttpServletRequest request,
		AEGroupManipulator gdmMan
		) 
	{
		// Returns "expired" when the mailbox has expired messages with status 3; otherwise it
		// returns "list".
		getResources();
		GUIAccounting.auditExec(
			props.getCueAAAInterface(), 
			PAGE + ": Web Voicemail" + ": Owner: " + thisForm.getId());

		// Select a DM
		thisForm.setEditTabList(VoiceMailUtilities.getGDMTabList(
			"/VoicemailMessageDeletedList.do?submitType=RECONFIGURE&id=", 
			props.getUsername(),
			gdmMan.getChildOfGDMs(props.getUsername(), 
				true, 			// add a dummy node at the start of list names
				true)));		// append current user to the list
			
		// Create the toolbar button list
		ArrayList toolbar = new ArrayList();
		toolbar.add(new ToolbarButton("LBL_WEBVMPURGE", "javascript:onPurge();", "/Images/delete24.png"));
		toolbar.add(new ToolbarButton("LBL_WEBVMUNDELETE", "javascript:onUndelete();", "/Images/undelete24.png"));
		thisForm.setToolbarButtonList(toolbar);

		// Get list of deleted messages
		ArrayList listOfMsgs = new ArrayList();
		// Any failure is only printed. The method still returns "list", and the form rows stay as
		// they were.
		try 
		{
			// Login user to the mail system
			VMUser thisUser = VMUser.getUserByDN("/sw/local/users/" + thisForm.getId());
			// The user is marked authenticated with no credentials. This relies on
			// checkPermissions in perform having passed for this id.
			thisUser.setAuthenticated();
			Mailbox thisMailbox = thisUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
			
			// Check first if there are expired messages
			if (thisMailbox.getMessageCounts().getExpired(thisMailbox) > 0){

				// Toolbar for the expired messages list
				toolbar = new ArrayList();
				// The mark-saved button is offered only when getVMMandatoryExpiry returns 0.
				if (VoiceMailUtilities.getVMMandatoryExpiry() == 0){
					toolbar.add(new ToolbarButton("LBL_WEBVMMARKSAVED", "javascript:onMarkSaved();", "/Images/saved24.png"));
				}
				toolbar.add(new ToolbarButton("LBL_WEBVMDELETE", "javascript:onDelete();", "/Images/delete24.png"));

				
				// Fill up the form with expired messages
				Message[] expiredMessages = thisMailbox.getExpiredMessages();
				if(expiredMessages != null)
				{
					for(int i = 0; i < expiredMessages.length; i++)
					{
						// Only messages with status 3 become rows.
						if (expiredMessages[i].getStatus() == 3){
							String msgTypeStr = WebVoicemailUtilities.getMessageType(expiredMessages[i].getType(),
									expiredMessages[i].hasAudioAttachment(), expiredMessages[i].hasFaxAttachment());
							String msgSize = WebVoicemailUtilities.convertMsgSize(msgTypeStr, expiredMessages[i].getSize(), expiredMessages[i].getLength());
							VoicemailMessageRow thisMessage = new VoicemailMessageRow(
								expiredMessages[i].getMsgUID(),
								expiredMessages[i].getMsgId(),
								expiredMessages[i].getStatus(),
								expiredMessages[i].isUrgent() ? new Integer(1).intValue() : new Integer(0).intValue(),
								expiredMessages[i].isPrivate() ? new Integer(1).intValue() : new Integer(0).intValue(),
								msgTypeStr,
								WebVoicemailUtilities.getSenderName(expiredMessages[i].getSender()),
								expiredMessages[i].getReceiveTime().getRhinoFormat(),
								msgSize);
							listOfMsgs.add(thisMessage);
						}
					}
				}
				// If no expired message passed the status filter, control falls through to the
				// deleted list. The purge and undelete toolbar stays on the form.
				if (listOfMsgs.size() > 0){
					// This replaces the purge and undelete toolbar set above.
					thisForm.setToolbarButtonList(toolbar);
					thisForm.setSelectedRows(listOfMsgs);
					// Expired messages take precedence, and the deleted list is not built.
					return "expired";
				}				
			}

			// Get list of messages
			Message[] messages = thisMailbox.getDeletedMessages();
			if(messages != null)
			{
				for(int i = 0; i < messages.length; i++)
				{
					String msgTypeStr = WebVoicemailUtilities.getMessageType(messages[i].getType(),
							messages[i].hasAudioAttachment(), messages[i].hasFaxAttachment());
					String msgSize = WebVoicemailUtilities.convertMsgSize(msgTypeStr, messages[i].getSize(), messages[i].getLength());
					VoicemailMessageRow thisMessage = new VoicemailMessageRow(
						messages[i].getMsgUID(),
						messages[i].getMsgId(),
						messages[i].getStatus(),
						messages[i].isUrgent() ? new Integer(1).intValue() : new Integer(0).intValue(),
						messages[i].isPrivate() ? new Integer(1).intValue() : new Integer(0).intValue(),
						msgTypeStr,
						WebVoicemailUtilities.getSenderName(messages[i].getSender()),
						messages[i].getReceiveTime().getRhinoFormat(),
						msgSize);
					
					listOfMsgs.add(thisMessage);
				}
			}
			thisForm.setSelectedRows(listOfMsgs);
			
		} catch (Exception e)
		{
			thisForm.setSelectedRows(new ArrayList());
			e.printStackTrace();
		}

		return "list";
	}
	
	/**
	 * Function to purge all deleted messages of the user
	 */
	private void performPurge(
			SessionProperties props,
			VoicemailMessageDeletedListForm thisForm, 
			HttpServletRequest request
	)
	{
		getResources();
		new AEMailboxManipulator(null);
		Mailbox thisMailbox;

		// Login user to the mail system
		try {
			VMUser thisUser = VMUser.getUserByDN("/sw/local/users/" + thisForm.getId());
			thisUser.setAuthenticated();
			thisMailbox = thisUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);

			// Erase deleted messages
			thisMailbox.eraseDeletedMessages();
			
		} catch (Exception e)
		{
			// A failed purge is only printed. perform still rebuilds the list.
			e.printStackTrace();
		}
	}
	

	/**
	 * Function to undelete selected messages
	 */
	private void performUndelete(
			SessionProperties props,
			VoicemailMessageDeletedListForm thisForm, 
			HttpServletRequest request
	)
	{
		getResources();
		new AEMailboxManipulator(null);
		Mailbox thisMailbox;

		// Login user to the mail system
		try {
			VMUser thisUser = VMUser.getUserByDN("/sw/local/users/" + thisForm.getId());
			thisUser.setAuthenticated();
			thisMailbox = thisUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);

			// Get selected messages in the list
			int messageUID;
			// rowsCheck holds message UIDs as strings.
			for (int i = 0; i < thisForm.getRowsCheck().length; i++) 
			{
				// A non-numeric value throws here. The remaining rows are skipped and the
				// selection is not cleared.
				messageUID = Integer.parseInt(thisForm.getRowsCheck()[i]);
				
				// Undelete message
				Message[] messages = thisMailbox.getMessagesByUIDs(new int[][]{new int[]{messageUID, messageUID}});
				if (messages != null)
				{
					thisMailbox.saveMessage(messages[0]);						
				} 
			}
			
			// Clear selection list
			thisForm.setRowsCheck(new String[0]);
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
}

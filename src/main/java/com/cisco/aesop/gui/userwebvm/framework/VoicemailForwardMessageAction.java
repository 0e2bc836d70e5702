/*
 * Serves the forward page for one message. perform checks the session user's rights over the
 * mailbox owner, then clears the task selector. On RECONFIGURE it rebuilds the form from the
 * stored message. On VALIDATE it first resolves the typed recipient ids into mailboxes, merges
 * them into the form's recipient list and clears the typed text, then rebuilds. The view is chosen
 * by prefixing FORWARD_ to the type code derived from the form's message type and attachment
 * flags.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.AVMMailbox;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for forwarding a voice message
 * 
 */
public class VoicemailForwardMessageAction extends Action {

	private static String PAGE = "Voice Message";
	
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		
		HttpSession session = request.getSession();
		VoicemailForwardMessageForm vfmform = (VoicemailForwardMessageForm) form;
		
	    SessionProperties sp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    AVMDirectory dirs = (AVMDirectory) session.getAttribute("DBConn");
	    AEGroupManipulator gpMan = (AEGroupManipulator)
	            dirs.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
		
		String submitType;
		
		// Get the task type
		submitType = vfmform.getSubmitType();

		// check that the user has permissions to access this object
		if (!WebVoicemailUtilities.checkPermissions(sp, dirs, vfmform.getId())) {
			response.sendError(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// The task was read into a local first, so clearing it here keeps the form from repeating
		// the task on the next submit.
		vfmform.setSubmitType("");
		
		if ("RECONFIGURE".equals(submitType)) {
			populateForm(sp, vfmform, request, gpMan);
		} else if ("VALIDATE".equals(submitType)) {
			// parseRecipients expects the form's recipient list to exist already, as created by an
			// earlier populateForm; populateForm then refreshes the message fields.
			parseRecipients(dirs, vfmform);
			// The typed text is cleared after parsing, while the resolved mailboxes remain in the
			// recipient list.
			vfmform.setRecipient("");
			populateForm(sp, vfmform, request, gpMan);
		}
		
		// The forward name is FORWARD_ plus the type code, so a code of FAX selects FORWARD_FAX;
		// it uses the form's type fields even when no task ran.
		return mapping.findForward("FORWARD_"
				+  WebVoicemailUtilities.getMessageType(vfmform.getMsgType(), vfmform.getHasAudio(), vfmform.getHasFax()));
		
	}
	
	private void populateForm(SessionProperties sp, VoicemailForwardMessageForm vfmform, HttpServletRequest request, AEGroupManipulator gpMan) {
		
		getResources();

        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + ": " + "Web Voicemail" + ": Owner: "
                + vfmform.getId());
        
        // When the message cannot be fetched, only the recipient list is ensured; type, attachment
        // flags, record length and tabs keep their earlier values.
        Message msg = getOwnerMessage(vfmform);
        if (msg == null) {
            if (vfmform.getMsgRecipients() == null)
                vfmform.setMsgRecipients(new ArrayList<AVMMailbox>());
            return;
        }
        vfmform.setMsgType(msg.getType());
        vfmform.setHasAudio(msg.hasAudioAttachment());
        vfmform.setHasFax(msg.hasFaxAttachment());
        int msgLength = msg.getLength(); // in seconds
		// The remaining recording time is the default maximum minus the message length, both in
		// seconds: a default of 120 with a 45 second message leaves 75, and a message longer than
		// the default gives a negative value.
		vfmform.setRecordLength(VoiceMailUtilities.getDefaultRecordingLength() - msgLength);
		
		// set available tab buttons
		ArrayList<TabButton> editTabList = new ArrayList<TabButton>();
		
		// Computed from the form fields just set, so the code matches the fetched message.
		String msgType = WebVoicemailUtilities.getMessageType(vfmform.getMsgType(), vfmform.getHasAudio(), vfmform.getHasFax());
		
		try {
			// VOICE gets Play, Reply and Forward; NDR gets Details (which opens the play action),
			// Forward and Resend; FAX gets Play, Forward and FaxPrint; VOICE_FAX gets all four of
			// Play, Reply, Forward and FaxPrint; any other code leaves the list empty.
			if (msgType.equals("VOICE")) {
				// voice message tab buttons
	            editTabList.add(new TabButton("Voicemail.Tab.Play", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            editTabList.add(new TabButton("Voicemail.Tab.Reply", "/VoicemailReplyMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            editTabList.add(new TabButton("Voicemail.Tab.Forward",
	                    "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="
	                            + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
			} else if (msgType.equals("NDR")) {
				// ndr tab buttons
	            editTabList.add(new TabButton("Voicemail.Tab.Details", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));			
	            editTabList.add(new TabButton("Voicemail.Tab.Forward",
	                    "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="
	                            + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            editTabList.add(new TabButton("Voicemail.Tab.Resend",
	                    "/VoicemailResendMessage.do?submitType=RECONFIGURE&msgUid="
	                            + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            
				// get NDR message details
				String details = msg.getMessageStructure();
				// For a non-delivery report the shown text runs from the first Sent to up to the
				// blank line (CRLF CRLF) that follows Failure Reason; both markers are expected,
				// since a missing one makes indexOf return -1 and substring throw
				// StringIndexOutOfBoundsException.
				String text = details.substring(details.indexOf("Sent to"),
						details.indexOf("\r\n\r\n",details.indexOf("Failure Reason")));
				vfmform.setMsgContent(text);			
			} else if (msgType.equals("FAX")) {
				// fax message tab buttons
	            editTabList.add(new TabButton("Voicemail.Tab.Play", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));					
	            editTabList.add(new TabButton("Voicemail.Tab.Forward", "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));	
	            editTabList.add(new TabButton("Voicemail.Tab.FaxPrint", "/VoicemailFaxPrintMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
			}	else if (msgType.equals("VOICE_FAX")) {
				// voice+fax message tab buttons
	            editTabList.add(new TabButton("Voicemail.Tab.Play", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            editTabList.add(new TabButton("Voicemail.Tab.Reply", "/VoicemailReplyMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            editTabList.add(new TabButton("Voicemail.Tab.Forward", "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));
	            editTabList.add(new TabButton("Voicemail.Tab.FaxPrint", "/VoicemailFaxPrintMessage.do?submitType=RECONFIGURE&msgUid="
	                    + vfmform.getMsgUid() + "&id=" + vfmform.getId()));					
			}
        // When a VMException ends the block early, this store is skipped and the form keeps its
        // earlier tab list.
        vfmform.setEditTabList(editTabList);       
		} catch (VMException e) {
            System.out.println("Caught a VMException while trying to set tabs in VoicemailPlayMessageAction");
            System.out.println(e.getMessage());           
		}
		
		// The list is created only once and then reused, so recipients added by earlier VALIDATE
		// submits survive later rebuilds.
		if (vfmform.getMsgRecipients() == null)
			vfmform.setMsgRecipients(new ArrayList<AVMMailbox>());

	}
	
	/**
	 * Opens the owner's personal mailbox and returns the message whose UID is msgUid, or null when
	 * none matches or any exception occurs, in which case the exception message is printed.
	 */
	private Message getOwnerMessage(VoicemailForwardMessageForm vfmform) {
		try {
			VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" + vfmform.getId());
			vmUser.setAuthenticated();
			Mailbox mailbox = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
			int[][] uids = {{vfmform.getMsgUid(), vfmform.getMsgUid()}};
			Message[] messages = mailbox.getMessagesByUIDs(uids);
			if (messages != null && messages.length > 0) {
				return messages[0];
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}
	
	private void parseRecipients(AVMDirectory dirs, VoicemailForwardMessageForm vfmform) {
		AEMailboxManipulator mpm = new AEMailboxManipulator(dirs.getSysConnection());
		String toParse = vfmform.getRecipient();
		ArrayList<String> recipientIds = new ArrayList<String>();
		// tokenise list
		StringTokenizer st = new StringTokenizer(toParse, "#");
		// Ids arrive as one string separated by #, and StringTokenizer skips empty tokens, so
		// a##b# yields the ids a and b.
		while (st.hasMoreTokens()) {
			recipientIds.add(st.nextToken());
		}

		// find mailboxes associated with the ids if any
		String resultStr = "";
		try {
			// Only the mailboxes returned here are added; the typed ids themselves are not kept.
			ArrayList<AVMMailbox> recipients = mpm.ReadListById(recipientIds);

			// With an empty current list every returned mailbox is added without a duplicate
			// check; otherwise each one is compared by owner against the current list and added
			// only when no owner matches.
			if (vfmform.getMsgRecipients().size() == 0) {
				vfmform.getMsgRecipients().addAll(recipients);

				for (int i=0; i < recipients.size(); i++) {
					// Each added mailbox is reported as a prefix, its owner and a comma: 1_ for a
					// personal mailbox, 64_ otherwise, so a personal owner user1 and a
					// non-personal owner group1 give 1_user1,64_group1,
					resultStr += (recipients.get(i).IsPersonal() ? "1_" : "64_") + recipients.get(i).getOwner()+",";
				}

			} else {
				// append new recipients uniquely to current list
				boolean unique;
				for (int i = 0; i < recipients.size(); i++) {
					unique = true;
					// check the list of current recipients
					for (int j = 0; j < vfmform.getMsgRecipients().size(); j++) {
						if (((AVMMailbox) vfmform.getMsgRecipients().get(j)).getOwner().equals(recipients.get(i).getOwner())) {
							unique = false;
							break;
						}
					}
					if (unique) {
						// valid mailbox not in the list, add
						vfmform.getMsgRecipients().add(recipients.get(i));
						resultStr += (recipients.get(i).IsPersonal() ? "1_" : "64_") + recipients.get(i).getOwner()+",";
					}
				}

			}
		} catch (AVMException avExcept) {
			// A lookup failure leaves the recipient list unchanged and the report empty.
			System.out.println("VMForMsg.parseRecipients: caught AVM Exception:" + avExcept.getMessage());
		}
		
		// recipList reports only the mailboxes added on this call and is empty when none were
		// added.
		vfmform.setRecipList(resultStr);

		
	}	
}

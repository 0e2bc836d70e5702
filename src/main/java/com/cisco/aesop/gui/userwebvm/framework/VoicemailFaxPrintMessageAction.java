/*
 * Serves the fax print page for one message in a user's mailbox. perform first checks that the
 * session user may act on the mailbox owner named by the form id, then clears the task selector
 * and branches on its earlier value. RECONFIGURE fills the form with tab buttons and the
 * configured fax print number, then forwards to the print view. PRINT sends the message to the fax
 * number carried in the form and writes a JSON result straight to the response. Any other value
 * forwards to the print view unchanged.
 */
package com.cisco.aesop.gui.userwebvm.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;

/**
 * Action for printing a fax message to the configured fax print number
 * 
 */
public class VoicemailFaxPrintMessageAction extends Action {

	private static String PAGE = "Voice Message";
	
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		HttpSession session = request.getSession();
		VoicemailFaxPrintMessageForm fpmform = (VoicemailFaxPrintMessageForm) form;
		
	    // The session must hold both the SessionProperties and DBConn attributes, because dirs is
	    // dereferenced at once to get the group manipulator.
	    SessionProperties sp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    AVMDirectory dirs = (AVMDirectory) session.getAttribute("DBConn");
	    AEGroupManipulator gpMan = (AEGroupManipulator)
	            dirs.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
		
		String submitType;
		
		// Get the task type
		submitType = fpmform.getSubmitType();

		// check that the user has permissions to access this object
		if (!WebVoicemailUtilities.checkPermissions(sp, dirs, fpmform.getId())) {
			response.sendError(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
			return null;
		}

		// The task was read into a local first, so clearing it here keeps the form from carrying
		// the same task into the next submit while the local copy still drives the branch below.
		fpmform.setSubmitType("");
		
		if ("RECONFIGURE".equals(submitType)) {
			populateForm(sp, fpmform, request, gpMan);
		} else if ("PRINT".equals(submitType)) {
			printFax(fpmform, response);
			// Returns null because printFax has already written the JSON body, so no view is
			// forwarded to.
			return null;
		}
		
		return mapping.findForward("print");
		
	}

	private void populateForm(SessionProperties sp, VoicemailFaxPrintMessageForm fpmform, HttpServletRequest request, AEGroupManipulator gpMan) {
		
		getResources();

        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + ": " + "Web Voicemail" + ": Owner: "
                + fpmform.getId());

        VMUser vmUser;
		try {
			// get affected user vmuser
			vmUser = VMUser.getUserByDN("/sw/local/users/" + fpmform.getId());

			// login as the user
			vmUser.setAuthenticated();
			
			// get message
			int[][] uids = {{fpmform.getMsgUid(),fpmform.getMsgUid()}};
			Mailbox mailbox = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
			// The range array holds one pair whose start and end are both msgUid, so only that UID
			// is requested; msgUid 42 gives {{42,42}}.
			Message[] messages = mailbox.getMessagesByUIDs(uids);
			// Tabs are set only when the message was found; for a type code other than FAX or
			// VOICE_FAX the list stays empty but is still stored.
			if (messages != null && messages.length > 0) {
				// set available tab buttons
				ArrayList<TabButton> editTabList = new ArrayList<TabButton>();				
				String msgType = WebVoicemailUtilities.getMessageType(messages[0].getType(),
						messages[0].hasAudioAttachment(), messages[0].hasFaxAttachment());
				// FAX gets Play, Forward and FaxPrint, and VOICE_FAX adds Reply; each link reopens
				// its action with RECONFIGURE plus the same msgUid and owner id, so the target
				// page rebuilds its own form.
				if (msgType.equals("FAX")) {
					// fax message tab buttons
		            editTabList.add(new TabButton("Voicemail.Tab.Play", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));					
		            editTabList.add(new TabButton("Voicemail.Tab.Forward", "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));	
		            editTabList.add(new TabButton("Voicemail.Tab.FaxPrint", "/VoicemailFaxPrintMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));	
				} else if (msgType.equals("VOICE_FAX")) {
					// voice+fax message tab buttons
		            editTabList.add(new TabButton("Voicemail.Tab.Play", "/VoicemailPlayMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));
		            editTabList.add(new TabButton("Voicemail.Tab.Reply", "/VoicemailReplyMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));
		            editTabList.add(new TabButton("Voicemail.Tab.Forward", "/VoicemailForwardMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));
		            editTabList.add(new TabButton("Voicemail.Tab.FaxPrint", "/VoicemailFaxPrintMessage.do?submitType=RECONFIGURE&msgUid="
		                    + fpmform.getMsgUid() + "&id=" + fpmform.getId()));					
				}
				fpmform.setEditTabList(editTabList);
			}
			
	        // get the fax printer number
	        String faxNumber = CommonSysdbOperations.loadStringAttr("/sw/proto/t37Fax/PrintNumbers", "local", "number");
	
	        // The number comes from the local entry under the fax PrintNumbers sysdb path and is
	        // stored in the form for the print view.
	        fpmform.setFaxNumber(faxNumber);		

		} catch (VMException e) {
			// Failures are only logged; the form keeps whatever fields were set before the
			// failure, and perform still forwards to the print view.
			e.printStackTrace();
		} catch (nativeSysdbException e) {
			System.out.println(e.getMessage());
		} catch (xactSysdbException e) {
			System.out.println(e.getMessage());
		}

	}
	
	/**
	 * Looks the message up again independently of populateForm and sends it to the fax number
	 * carried in the submitted form. The reply is a JSON object with a single result key holding a
	 * status text.
	 */
	private void printFax(VoicemailFaxPrintMessageForm fpmform, HttpServletResponse response) {
		try {  
			// Get vmuser
			VMUser vmUser = VMUser.getUserByDN("/sw/local/users/" + fpmform.getId());
			vmUser.setAuthenticated();
		
			// get mailbox
			Mailbox mailbox = vmUser.getPersonalMailbox(Mailbox.IMAP_LOGIN);
		
			// get message
			int[][] uids = {{fpmform.getMsgUid(),fpmform.getMsgUid()}};
			Message[] messages = mailbox.getMessagesByUIDs(uids);
			
            // The writer wraps the response stream directly; nothing reaches the client until the
            // JSON object is written and flushed.
            PrintWriter outWrite = new PrintWriter(response.getOutputStream());
            JSONObject faxResult = new JSONObject();
			
			// When the lookup returns null, no body is written at all.
			if (messages != null) {				
				// The success text is put first and is overwritten only when sendFax throws
				// VMException, so the reply carries one result value either way.
				faxResult.put("result", "Fax successfully queued for printing.");
				
				try {
					mailbox.sendFax(messages[0], fpmform.getFaxNumber());
				} catch (VMException e) {
					faxResult.put("result", "Failed to print fax due to reason: " + e.getMessage());
				}
					
				faxResult.write(outWrite);
				// flush the buffered writer to the response
                outWrite.flush();				
			}			
		} catch (Exception e) {
			   // Any other exception, from the lookup or the JSON writing, is logged and answered
			   // with a JSON failure result through a new writer on the same stream; errors while
			   // writing that reply are only printed.
			   System.out.println("Caught Exception while trying to print Fax message:" + e.getMessage());
			   e.printStackTrace();
			   try {
				   PrintWriter errWrite = new PrintWriter(response.getOutputStream());
				   JSONObject errResult = new JSONObject();
				   errResult.put("result", "Failed to print fax due to reason: " + e.getMessage());
				   errResult.write(errWrite);
				   errWrite.flush();
			   } catch (Exception ex) {
				   ex.printStackTrace();
			   }
		}
		
	}
	
}

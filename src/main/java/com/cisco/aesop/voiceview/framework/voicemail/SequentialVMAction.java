/*
 * Runs the sequential playback flows for broadcast and expired voicemails. doPerform reads the
 * form's submit type, clears it, and dispatches to one of three handlers. The two start handlers
 * load messages into the session's filtered voicemail list. They set page 0 and the last page
 * index on VoiceMailForm, copy the flow type, position and count into the MediaForm from
 * PlaySequentialVMAction, and redirect to "playscreen". NEXT moves one page forward, or goes to
 * the mapping's home when it passes the last page.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.Message;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SequentialVMAction extends VVActionBase {

	public VVPhoneLayerBase doPerform(
		ActionMapping mapping, 
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response,
		SessionProperties properties)
			throws IOException, ServletException, VVRedirectingTrap 
	{
		HttpSession session = request.getSession();
		VoiceMailForm f = (VoiceMailForm)form;
		SequentialVMPhoneLayer pl = SequentialVMPhoneLayer.createPhoneLayer(properties.getPhoneType(),
				                                                            properties.getResources());

		//Reading this variable from form, then clearing it
		String submitType = f.getSubmitType();
		// The value is cleared once it has been read, so the same step is not run again when the
		// form comes back without a new submit type.
		f.setSubmitType(null);

		if ( "BROADCASTSTART".equals(submitType) ) {
			performBroadcast(session, f, properties, pl);
		}
		else if ("EXPIREDSTART".equals(submitType) ) {
			performExpired(session, f, properties, pl);
		}
		else if ("NEXT".equals(submitType) ) {
			performNext(session, f, properties, pl);
		}

		// Each of the three handlers always ends by throwing a VVRedirectingTrap. This line is
		// reached only when the submit type is null or matches none of them.
		return pl;
	}


	
	/**
	 * Fetching depends on the mailbox's cursor order: getFirstBroadcastMessage must come first,
	 * and then getNextMessage is called once for each remaining message. The declared return value
	 * is never produced, because every path throws.
	 */
	private VVPhoneLayerBase performBroadcast(
		HttpSession session, 
		VoiceMailForm f, 
		SessionProperties properties,
		SequentialVMPhoneLayer pl)
			throws VVRedirectingTrap 
	{

		ArrayList filteredmails = new ArrayList();
		Mailbox inbox = properties.getMailboxInUse();
		int notifyCount = inbox.getMessageCounts().getBroadcast();
		Message mails[] = new Message[notifyCount];
		
		Trace.log_str(Trace.ENT_VMAIL, 1, 0,"BROADCASTSTART requested");
		f.setFlowType("BROADCAST");
		
		try {
			if (notifyCount > 0) {
				mails[0] = inbox.getFirstBroadcastMessage();
			}
			for (int  i = 1; i < notifyCount; i++) {
				mails[i] =inbox.getNextMessage();
			}
		} catch (VMException e) {
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"Error calling Mailbox.getBroadcastMessages() " + e.getMessage());
			// A failed fetch keeps the messages already read. For example, with notifyCount 5 and
			// a failure while fetching index 2, slots 0 and 1 are filled, so fetched is 2. The
			// array is trimmed to two entries and notifyCount becomes 2.
			int fetched = 0;
			while (fetched < notifyCount && mails[fetched] != null) {
				fetched++;
			}
			Message[] fetchedMails = new Message[fetched];
			System.arraycopy(mails, 0, fetchedMails, 0, fetched);
			mails = fetchedMails;
			notifyCount = fetched;
		}
		// With no message to play, the play screen is skipped as after the last page.
		if (notifyCount == 0) {
			// This also covers a failure on the very first fetch, which leaves fetched at 0.
			throw new VVRedirectingTrap(properties.getMappingHome());
		}
		ListVMAction.storeVMails(properties.getResources(), mails, filteredmails);
		f.setPageNumber(0);
		// maxPages is the last zero-based page index, so three messages give pages 0 to 2.
		f.setMaxPages(notifyCount - 1);
		properties.setFilteredVoicemails(filteredmails);

		/**
		 * Set form data needed for playscreen
		 */
		MediaForm mf = PlaySequentialVMAction.getForm(session);
		mf.setFlowType(f.getFlowType());
		mf.setSequenceNumber(f.getPageNumber());
		mf.setMaxMails(notifyCount);

		throw new VVRedirectingTrap("playscreen");
	}
	
	private void performExpired(
		HttpSession session, 
		VoiceMailForm f, 
		SessionProperties properties,
		SequentialVMPhoneLayer pl)
			throws VVRedirectingTrap
	{
		ArrayList filteredmails = new ArrayList();
		Mailbox inbox = properties.getMailboxInUse();
		Message[] mails = null;
		
		Trace.log_str(Trace.ENT_VMAIL, 1, 0,"EXPIREDSTART requested");
		f.setFlowType("EXPIRED");
		
		try {
			mails = inbox.getExpiredMessages();
		} catch (VMException e) {
			Trace.log_str(Trace.ENT_VMAIL, 1, 0,"Error calling Mailbox.getExpiredMessages() " + e.getMessage());
		}
		// With no message to play, the play screen is skipped as after the last page.
		if (mails == null || mails.length == 0) {
			throw new VVRedirectingTrap(properties.getMappingHome());
		}
		ListVMAction.storeVMails(properties.getResources(), mails, filteredmails);
		f.setPageNumber(0);
		// Both counts here come from the list that storeVMails filled, not from the fetched array
		// as in performBroadcast.
		f.setMaxPages(filteredmails.size() - 1);
		properties.setFilteredVoicemails(filteredmails);

		/**
		 * Set form data needed for playscreen
		 */
		MediaForm mf = PlaySequentialVMAction.getForm(session);
		mf.setFlowType(f.getFlowType());
		mf.setSequenceNumber(f.getPageNumber());
		mf.setMaxMails(filteredmails.size());

		throw new VVRedirectingTrap("playscreen");
	}
	
	private VVPhoneLayerBase performNext(
		HttpSession session, 
		VoiceMailForm f, 
		SessionProperties properties,
		SequentialVMPhoneLayer pl)
			throws VVRedirectingTrap
	{
		/**
		 * Set data needed for playscreen
		 */
		MediaForm mf = PlaySequentialVMAction.getForm(session);
		// For example, with maxPages 2 and the current page 2, pn becomes 3, which is greater than
		// 2, so the user goes home instead of to a fourth page.
		int pn = f.getPageNumber() + 1;
		Trace.log_str(Trace.ENT_VMAIL, 1, 0,"NEXT requested pn = " + pn + " f.getMaxPages() = " + f.getMaxPages());
		if (pn > f.getMaxPages() ) {
			throw new VVRedirectingTrap(properties.getMappingHome());
		}
		f.setPageNumber(pn);
		// Both forms are advanced together, so the play screen shows the same message the form
		// points to.
		mf.setSequenceNumber(pn);
		
		throw new VVRedirectingTrap("playscreen");
	}
}

/*
 * Handles the recipient-list stage of composing a voicemail. It reads the submit type from the
 * SearchForm and clears it. It then either edits the form or recipient list, or throws
 * VVRedirectingTrap to pass control to another page. The returned SendNewMessagePhoneLayer draws
 * the screen chosen by its decision flag. The form's page type carries state between requests: 0
 * means recording has not happened yet, and 2 means DONE goes straight to the master menu. Before
 * recording or the master menu is shown, the MediaForm from RecordVMAction is filled with a title,
 * limits and text that counts the recipients.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SendNewMessageAction extends VVActionBase
{
	public SendNewMessageAction() {}

	public VVPhoneLayerBase doPerform( ActionMapping mapping, ActionForm oForm,
				HttpServletRequest request, HttpServletResponse response, SessionProperties props )
		throws java.io.IOException, javax.servlet.ServletException, VVRedirectingTrap
	{
		// A new layer is built for each request; unless a branch sets another flag, it draws the
		// recipient list (RECIPIENT_LIST is its default).
		SendNewMessagePhoneLayer layer = SendNewMessagePhoneLayer.createPhoneLayer( props.getPhoneType(), props.getResources() );

		SearchForm form = (SearchForm) oForm;
		String subType = form.getSubmitType();
		// The submit type is cleared once read, so a value left on the form cannot make a later
		// request that sets none repeat the same step.
		form.setSubmitType(null);

		// JUSTADDED changes nothing and only redraws the list; search pages, Back keys and the
		// master menu's change-address item return here with it.
		if ( "JUSTADDED".equals(subType) )  //User has entered a new recipient or error
		{
			layer.setDecisionFlag(layer.RECIPIENT_LIST);
		}
		else if ( "ADDMORE".equals(subType) )
		{
			performAddMoreRecipients(mapping, form, request, response, layer, props);
		}
		else if ( "REMOVE".equals(subType) )
		{
			performRemoveRecipient(mapping, form, request, response, layer, props);
		}
		else if ( "DONE".equals(subType) )
		{
			performDoneWithRecipients(mapping, form, request, response, layer, props);
		}
		else if ("REPLYFLOW".equals(subType))
		{
			populateFormForReply(mapping, form, request, response, layer, props);
		}
		else if ("FORWARDFLOW".equals(subType))
		{
			populateFormForForward(mapping, form, request, response, layer, props);
		}
		else
		{
			populateForm(form);
			throw new VVRedirectingTrap("dialbyname");
		}

		return layer;
	}

	/**
	 * Page type 0 makes the first DONE open recording, and every cancel URL leads home. A null
	 * send time is drawn on the master menu as the start-immediately text.
	 */
	private void populateForm(SearchForm form)
	{
		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "entered populateForm" );
		form.resetForm();
		form.setPageType(0);
		form.setCancelUrl("/voicemail/home.do");
		form.setCancelUrlRecipientList("/voicemail/home.do");
		form.setCancelUrlStage3("/voicemail/home.do");
		form.setOkTextKey("softkey.add");
		form.setOkPageName("recipientlist");
		form.setSendTime(null);
	}

	/**
	 * Unlike populateForm it does not call resetForm, so recipients already on the form are kept.
	 * With page type 0, performDoneWithRecipients goes straight to recording. On success that
	 * throws the recordvm trap, so the return is reached only when it has set a feedback screen
	 * after a VMException.
	 */
	public VVPhoneLayerBase populateFormForReply( ActionMapping mapping, SearchForm form, HttpServletRequest request, HttpServletResponse response, SendNewMessagePhoneLayer layer, SessionProperties props)
			throws java.io.IOException, javax.servlet.ServletException, VVRedirectingTrap
	{
		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "entered populateFormForReply" );
		form.setPageType(0);
		form.setCancelUrl("/voicemail/playvm.do");
		form.setCancelUrlRecipientList("/voicemail/playvm.do");
		form.setCancelUrlStage3("/voicemail/playvm.do");
		form.setOkTextKey("softkey.add");
		form.setOkPageName("recipientlist");

		performDoneWithRecipients(mapping, form, request, response, layer, props);
		return layer;
	}

	/**
	 * Forward flow. Page type 2 makes a later DONE skip recording and go straight to the master
	 * menu. The media form is prepared now, and once it is ready the method redirects to the
	 * search, so recipients are picked first.
	 */
	public VVPhoneLayerBase populateFormForForward( ActionMapping mapping, SearchForm form, HttpServletRequest request, HttpServletResponse response, SendNewMessagePhoneLayer layer, SessionProperties props)
			throws java.io.IOException, javax.servlet.ServletException, VVRedirectingTrap
	{
		HttpSession session = request.getSession();
		VVMessageResources messages = props.getResources();

		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "entered populateFormForForward" );
		form.setPageType(2);
		form.setCancelUrl("/voicemail/playvm.do");
		form.setCancelUrlRecipientList("/voicemail/playvm.do");
		form.setCancelUrlStage3("/voicemail/playvm.do");
		form.setOkTextKey("softkey.add");
		form.setOkPageName("recipientlist");

		try
		{
    		// Same MediaForm setup as the page-type-0 branch of performDoneWithRecipients; the
    		// forward path does it here because page type 2 skips that branch.
    		MediaForm mediaForm = RecordVMAction.getForm( session );
			int maxLen = MailboxManager.getInstance().getMaxMsgRecordingLength();
			// breakSeconds turns the limit into two strings that fill the last two arguments of
			// the recordvm.to message.
			String str[] = VVUtil.breakSeconds( maxLen);
			mediaForm.setOkPageName("sendmenustage3");
		    mediaForm.setCancelUrl("/voicemail/home.do");
		    mediaForm.setScreenTitle(messages.getMessage("home.sendmessages"));
		    mediaForm.setScreenText(
		            messages.getMessage("recordvm.to", ""+form.getSelectedList().size(), str[0], str[1]));
		    mediaForm.setMinRecordSecs(1);
		    mediaForm.setMaxRecordSecs(maxLen);
		    mediaForm.setIsPaused(false);
		    props.setSoundReceiver(null);
		}
		catch ( VMException e )
		{
			// The error is logged and feedback is shown instead of the redirect, since the media
			// form may be only partly set.
			Trace.log_str(Trace.ENT_VCMT, 1, 0, "Error: " + e.getMessage() );
			layer.setDecisionFlag(layer.FEEDBACK2HOME);
			layer.setFeedback(messages.getMessage("recordvm.err"));
			return layer;
		}

		// Reached only when the media setup succeeded.
		throw new VVRedirectingTrap("dialbyname");
	}

	/**
	 *  User wants to add another recipient to the existing list of recipients.
	 *  Prepares the search form and sends a VVRedirectingTrap to the search page.
	 * @throws VVRedirectingTrap always
	 */
	public VVPhoneLayerBase performAddMoreRecipients( ActionMapping mapping,
				SearchForm form, HttpServletRequest request, HttpServletResponse response, SendNewMessagePhoneLayer layer, SessionProperties props)
			throws java.io.IOException, javax.servlet.ServletException, VVRedirectingTrap
	{
		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "entered performAddMoreRecipients" );
		// Spelling and extension are cleared so the search opens empty rather than showing the
		// last query.
		form.setSpelling("");
	    form.setExtension("");
	    // Cancelling the search comes back with JUSTADDED, which redraws the list unchanged.
	    form.setCancelUrl("/voicemail/sendNewMessage.do?submitType=JUSTADDED");
	    form.setOkTextKey("softkey.add");
	    form.setOkPageName("recipientlist");

		throw new VVRedirectingTrap("addmore");
	}


	/**
	 *  User has selected a line in the list and pressed remove
	 */
	public VVPhoneLayerBase performRemoveRecipient( ActionMapping mapping,
				SearchForm form, HttpServletRequest request, HttpServletResponse response, SendNewMessagePhoneLayer layer, SessionProperties props)
			throws java.io.IOException, javax.servlet.ServletException
	{
		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "entered performRemoveRecipients" );
		VVMessageResources messages = props.getResources();

		ArrayList selList = form.getSelectedList();
		String uniqueId = form.getUniqueId();

		// A list of one is kept as it is; the feedback screen's Back key returns to the list
		// through JUSTADDED.
		if (selList.size() == 1) //in case they try to remove when there's only one
		{
			Trace.log_str ( Trace.ENT_VCMT, 1, 0, "Only 1 recipient. Cannot remove it." );
			layer.setDecisionFlag(layer.FEEDBACK);
			layer.setFeedback(messages.getMessage("sr.err1"));
			return layer;
		}

		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "Searching for recipient" );
		// Entries are matched by key against the uniqueId sent with the request. The loop breaks
		// right after removing, so the index shift from remove does not matter. Example: with [A,
		// B, C] and B's key, index 1 goes and [A, C] is left. If no key matches, the list stays as
		// it is and is redrawn.
		for (int loop=0; loop<selList.size(); loop++)
		{
			AesopEntity curEntry = (AesopEntity)selList.get(loop);

			if (uniqueId.equals(curEntry.getKey()))
			{
				selList.remove(loop); //remove the entry we found
				Trace.log_str ( Trace.ENT_VCMT, 1, 0, "Found and removed" );
				break;
			}
		}

		layer.setDecisionFlag(layer.RECIPIENT_LIST);
		return layer;
	}

	/**
	 * The page type picks the next screen. 0 prepares the MediaForm and redirects to recording.
	 * Anything else refreshes the recipient count in the screen text and shows the master menu.
	 */
	public VVPhoneLayerBase performDoneWithRecipients( ActionMapping mapping,
				SearchForm form, HttpServletRequest request, HttpServletResponse response,
				SendNewMessagePhoneLayer layer, SessionProperties props)
			throws java.io.IOException, javax.servlet.ServletException, VVRedirectingTrap
	{
		HttpSession session = request.getSession();
		VVMessageResources messages = props.getResources();
		Trace.log_str ( Trace.ENT_VCMT, 1, 0, "entered performDoneWithRecipients" );

		if (form.getPageType() == 0) //go to the recording screen first
		{
			Trace.log_str ( Trace.ENT_VCMT, 1, 0, "Going to RECORDING screen" );
			try
			{
				MediaForm mediaForm = RecordVMAction.getForm( session );
				int maxLen = MailboxManager.getInstance().getMaxMsgRecordingLength();
				String str[] = VVUtil.breakSeconds( maxLen);
				mediaForm.setOkPageName("sendmenustage3");
			    mediaForm.setCancelUrl("/voicemail/home.do");
			    mediaForm.setScreenTitle(messages.getMessage("home.sendmessages"));
			    mediaForm.setScreenText(
			            messages.getMessage("recordvm.to", ""+form.getSelectedList().size(), str[0], str[1]));
			    mediaForm.setMinRecordSecs(1);
			    mediaForm.setMaxRecordSecs(maxLen);
			    mediaForm.setIsPaused(false);
			    // Page type becomes 2 before the redirect, so the list later shows a done key and
			    // a second DONE skips to the master menu.
			    form.setPageType(2);
			    throw new VVRedirectingTrap("recordvm");
			}
			catch ( VMException e )
			{
				// On failure the page type stays 0, and the feedback screen's OK key follows
				// cancelUrlStage3, which is home or the playback page depending on the entry path.
				Trace.log_str(Trace.ENT_VCMT, 1, 0, "Error: " + e.getMessage() );
				layer.setDecisionFlag(layer.FEEDBACK2HOME);
				layer.setFeedback(messages.getMessage("recordvm.err"));
			}
		}
		else  //skip directly to master menu
		{
			MediaForm mediaForm = RecordVMAction.getForm( session );
			// The limit is read back from the MediaForm, where the recording branch or the forward
			// path stored it, so the mailbox is not queried again.
			String str[] = VVUtil.breakSeconds( mediaForm.getMaxRecordSecs());
	    	mediaForm.setScreenText(messages.getMessage("recordvm.to", ""+form.getSelectedList().size(), str[0], str[1]));

			Trace.log_str ( Trace.ENT_VCMT, 1, 0, "Going to MASTER_MENU" );
			layer.setDecisionFlag(layer.MASTER_MENU);
		}

		// Reached only after a VMException in the recording branch or from the master-menu branch.
		return layer;
	}
}

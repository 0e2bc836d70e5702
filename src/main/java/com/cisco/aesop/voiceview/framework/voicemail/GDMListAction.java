/*
 * Lists the group mailboxes the logged-in voicemail user belongs to and logs the user into a
 * chosen one. doPerform runs performLogin when submitType is GDMLOGIN, then fills the form through
 * populateForm and returns the page. A successful login makes the group mailbox the session's
 * mailbox in use and throws a redirect to the home page, so the list is not built; a failed login
 * marks the page GDM_LOGINERR with feedback text.
 */
package com.cisco.aesop.voiceview.framework.voicemail;

import com.cisco.aesop.cue.aaa.intf.CueAVPair;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MessageCounts;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.UserUtils;
import com.cisco.aesop.voiceview.core.VoiceMailUser;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class GDMListAction extends VVActionBase {

	@Override
	public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			SessionProperties props)
		throws IOException, ServletException, VVRedirectingTrap
	{
		GDMListForm dynaForm = (GDMListForm) form;
		GDMListPhoneLayer page = GDMListPhoneLayer.createPhoneLayer(props.getPhoneType(), props.getResources());

		// Get submit button pressed
		String submitType = dynaForm.getSubmitType();


		if ("GDMLOGIN".equals(submitType)) {
			// The returned value is ignored: on failure performLogin changes this same page
			// object, and on success it throws the redirect, so the lines below run only after a
			// failed or skipped login.
			performLogin(mapping, dynaForm, request, response, props, page);
		}


		populateForm(dynaForm, request, props);
		return page;
	}

	private void populateForm(GDMListForm form, HttpServletRequest request, SessionProperties props) {
		int i;
	    VMUser vmuser   = props.getVmuser();
	    VoiceMailUser tmpuser = null;
		ArrayList gdmList = new ArrayList();
		Mailbox personalmbx = null;
		VMUser[] gdmusers = null;

		gdmusers = vmuser.getGDMInfo();

		Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Number of GDMs subscribed: " + gdmusers.length);

		for (i=0; i < gdmusers.length; i++) {
			Trace.log_str(Trace.ENT_VMAIL, 1, 0, gdmusers[i].getUserId());

			try {
				// The unique id is the array index i as text and becomes the gdmChosen URL
				// parameter; if a group is skipped by an exception its id is missing, but every
				// remaining id still points at its own slot in getGDMInfo().
				tmpuser = new VoiceMailUser(8, ""+i, "", UserUtils.getDisplayNameForGroup(gdmusers[i].getUserId()), UserUtils.getPrimaryExtensionForGroup(gdmusers[i].getUserId()));
				personalmbx = gdmusers[i].getPersonalMailbox();

				gdmList.add(tmpuser);

				if(personalmbx.isAnnouncementOnly()) {
					// The literal ANNOUNCEMENT in value1 is the marker GDMListPhoneLayer checks to
					// show announcement-only text instead of counts.
					tmpuser.setValue1("ANNOUNCEMENT");
				} else {
					MessageCounts gdmmsgcnts = personalmbx.getMessageCounts();
					tmpuser.setValue1(""+gdmmsgcnts.getNew());
					tmpuser.setValue2(""+gdmmsgcnts.getSaved());
					tmpuser.setValue3(""+gdmmsgcnts.getTotal());
				}
			}
			catch (sysdbException e) {
				// Failures are only logged, so one unreadable group does not stop the rest of the
				// list.
				Trace.log_str(Trace.ENT_VMAIL, 1, 0, "sysdbException: Failed to read about: " + gdmusers[i].getUserId() + " " +e.getMessage());
			}
			catch (VMException e) {
				Trace.log_str(Trace.ENT_VMAIL, 1, 0, "VMException: " + gdmusers[i].getUserId() + " " + e.getMessage());
			}
		}

		form.setGdmList(gdmList);
	}

	public VVPhoneLayerBase performLogin(ActionMapping mapping, GDMListForm dynaForm, HttpServletRequest request, HttpServletResponse response, SessionProperties props, GDMListPhoneLayer page)
		throws IOException, ServletException, VVRedirectingTrap
	{
		VVMessageResources resources = props.getResources();
		ArrayList avpairs = new ArrayList();
		CueAaaIntf aaaIntf = props.getAaaIntf();

        String gdmuserid = null;
        String gdmmbxid = null;
		Mailbox gdMailbox = null;


		try {
			VMUser vmuser = props.getVmuser();

			// The index comes from the request URL and is checked against the array before use;
			// with three groups only 0, 1 and 2 pass.
			if (dynaForm.getGdmChosen() < 0 || dynaForm.getGdmChosen() >= vmuser.getGDMInfo().length) {
				Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Error: GDM index " + dynaForm.getGdmChosen() + " not available");
				page.setFeedback(resources.getMessage("home.gdm.error"));
				page.setDecisionFlag(GDMListPhoneLayer.GDM_LOGINERR);
				return page;
			}

			gdmmbxid = vmuser.getGDMInfo()[dynaForm.getGdmChosen()].getPersonalMailboxId();
			gdmuserid = vmuser.getGDMInfo()[dynaForm.getGdmChosen()].getUserId();

			// A VMException from here on, including one from getMailbox, is caught below and
			// audited as a failed login.
			gdMailbox = vmuser.getMailbox(gdmmbxid);


            if (gdmuserid != null) {
                avpairs.add(new CueAVPair(CueAaaIntf.ATTR_USER_NAME, gdmuserid));
            }
            // Put the IP address of the phone in the Accounting record
            avpairs.add(new CueAVPair(CueAaaIntf.ATTR_CLIENT_IP, request.getRemoteAddr()));
            // Put the MAC address of the phone in the Accounting record if it's an IP Phone
            String deviceMACAddress = props.getDeviceInformationX().getMACAddress();
            if (deviceMACAddress != null && deviceMACAddress.length() > 0) {
                 avpairs.add(new CueAVPair(CueAaaIntf.ATTR_CLIENT_MAC, deviceMACAddress));
            }

            CueAVPair[] pairs = (CueAVPair[]) avpairs.toArray(new CueAVPair[avpairs.size()]);

            // Check if the group mailbox is enabled
            if (!gdMailbox.isEnabled()) {
                // Audit failed login
                aaaIntf.audit(CueAaaIntf.UID_LOGIN_FAIL_AUDIT_RECORD, pairs);
                // return error
                Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Error: GDM " + gdmmbxid + " Disabled");
                page.setFeedback(resources.getMessage("home.gdm.disabled"));
                page.setDecisionFlag(GDMListPhoneLayer.GDM_LOGINERR);
                return page;
            }

			gdMailbox.setSessionId(vmuser.getSessionId());
			gdMailbox.setTaskId(vmuser.getTaskId());

			props.setGdMailbox(gdMailbox);
			props.setGdmUser(vmuser.getGDMInfo()[dynaForm.getGdmChosen()]);
			// Switching the mailbox in use makes HomeAction read counts and type from the group
			// mailbox; its GDMLOGOUT path later sets it back to the personal mailbox.
			props.setMailboxInUse(gdMailbox);

			// reset flags to show GDM messages
			props.setWarnGeneral(true);
			// HomeAction clears each of these flags after first use for a group mailbox, so
			// setting them on every login lets the full-mailbox warning and the broadcast and
			// expired flows run once more for the new group.
			props.setShowBroadcastGeneral(true);
			props.setShowExpiredGeneral(true);

            // Audit successful login
            aaaIntf.audit(CueAaaIntf.UID_LOGIN_AUDIT_RECORD, pairs);
		}
		catch (VMException e) {
            // Audit unsuccessful login
            CueAVPair[] pairs = (CueAVPair[]) avpairs.toArray(new CueAVPair[avpairs.size()]);
            // Rebuilt from whatever pairs were added before the failure, so the list may lack the
            // user name or be empty if getMailbox threw.
            aaaIntf.audit(CueAaaIntf.UID_LOGIN_FAIL_AUDIT_RECORD, pairs);

			Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Error while logging into GDM: " + e.getMessage());
			// Matches the exception text exactly; any other message gets the generic error
			// feedback.
			if ("Mailbox already in use.".equals(e.getMessage())) {
				page.setFeedback(resources.getMessage("home.gdm.inuse"));
			}
			else {
				page.setFeedback(resources.getMessage("home.gdm.error"));
			}
			page.setDecisionFlag(GDMListPhoneLayer.GDM_LOGINERR);
			return page;
		}

		// Reached only after a successful login: the redirect to the home page is thrown instead
		// of returning a page.
		throw new VVRedirectingTrap("homepage");
	}
}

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
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVMessageResources;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Shows the home page for the mailbox in use after the one-time tutorial, broadcast, expired and
 * mailbox-full checks.
 */
public class HomeAction extends VVActionBase {
    
    @Override
    public VVPhoneLayerBase doPerform(ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response, SessionProperties props)
        throws IOException, ServletException, VVRedirectingTrap {

        HomeForm dynaForm = (HomeForm) form;

        // Get the presentation layer object
        HomePhoneLayer page = HomePhoneLayer.createPhoneLayer(props.getPhoneType(), props.getResources());

        // Get submit button pressed
        String submitType = dynaForm.getSubmitType();
    
        if ("GDMLOGOUT".equals(submitType)) {
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "GDMLOGOUT requested");
            // Cleared before logging out so this form does not trigger another logout if it passes
            // through again.
            dynaForm.setSubmitType(null);
            performGDMLogout(mapping, dynaForm, request, response, props, page);
            throw new VVRedirectingTrap("gdmlist");
        }
        else {
            try {
                populateForm(dynaForm, request, props);
            }
            catch (VMException e) {
                // On failure the form keeps whatever counts it already held, and the checks below
                // read them.
                Trace.log_str(Trace.ENT_VMAIL, 1, 0, e.getMessage());
            }
        }
    
        // Should the tutorial be played for the mailbox in use?
        if (props.getMailboxInUse().playTutorial()) {
            // show the tutorial
            throw new VVRedirectingTrap("tutorial");
        }
        else if (tryMailboxBroadcastFlow(dynaForm, props)) {
            // show the broadcast msgs flow of action items
            throw new VVRedirectingTrap("broadcast");
        }
        else if (tryMailboxExpiredFlow(dynaForm, props)) {
            // show the expired msgs flow of action items
            throw new VVRedirectingTrap("expired");
        }
        else {
            // Warn the subscriber if close to running out of mailbox space
            MailboxFullPhoneLayer mailboxFullPage = tryMailboxFullNotification(dynaForm, props);
            // Reached only when none of the redirects above fired. Each try method clears its flag
            // only when it is called, so an earlier redirect leaves the later checks pending for
            // the next visit.
            if (mailboxFullPage != null) {
                return(mailboxFullPage);
            }
    
            return page;
        }
    }

	/*
     * This populates the form variables used by Struts.
     */
    protected void populateForm(HomeForm dynaForm, HttpServletRequest request, SessionProperties props)
            throws VMException {
        VVMessageResources messages = props.getResources();
        MessageCounts mbxMsgCts;
        Mailbox curMbx;
    
        curMbx = props.getMailboxInUse();
    
        int mbxNumberOfExpiredMsgs;
        String mbxNameStr = null;
    
        // check if this is announcement only mailbox
        dynaForm.setAnnouncementOnlyFlag(curMbx.isAnnouncementOnly());
    
        // Tells shared pages where home is for this mailbox.
        props.setMappingHome("homepage");
        props.setUrlHome("/voicemail/home.do");
    
        // if announcement only - don't bother reading counts
        if (!dynaForm.getAnnouncementOnlyFlag()) {
            // This is needed so that the inbox page responds properly when it needs to return to the home page
            ListVMAction.getForm(request.getSession()).setInboxReturnURL("/voicemail/home.do");
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Get message counts for " + curMbx);
    
            mbxMsgCts = curMbx.getMessageCounts();
            // The expired count is computed against the mailbox rather than read as a stored
            // count.
            mbxNumberOfExpiredMsgs = mbxMsgCts.getExpired(curMbx);
    
            dynaForm.setTotalNewMsgs(mbxMsgCts.getNew());
            dynaForm.setTotalSavedMsgs(mbxMsgCts.getSaved());
            dynaForm.setTotalNewUrgentMsgs(mbxMsgCts.getNewUrgent());
            dynaForm.setTotalExpiredMsgs(mbxNumberOfExpiredMsgs);
            dynaForm.setTotalBroadcastMsgs(mbxMsgCts.getBroadcast());
            dynaForm.setTotalDeletedMsgs(mbxMsgCts.getDeleted());
    
            // NumberFormat used to format value for display to the user
            NumberFormat nf = NumberFormat.getPercentInstance(messages.getLocale());
    
            int capacity = curMbx.getMailboxSize();
            // Adding 0.005 before the floor rounds up at half a percent. Capacity 1000 with
            // freespace 494 gives 0.511, shown as 51%. Freespace 500 gives 0.505, shown as 50%.
            int freespace = curMbx.getFreeSpace();
            double fractionused;
    
            // treat the mailbox as empty when capacity does not exceed freespace
            fractionused = (1.005 - (double)freespace/capacity);
            // Capacity 0 throws nothing because the division is in double. This reset covers that
            // case whenever freespace is 0 or more.
            if (capacity <= freespace) {
                fractionused = 0.0;
            }
    
            // cap at 99% while some free space remains
            if (fractionused >= 1.0 && freespace>10) {
                // With more than 10 free units the mailbox never shows as 100% full. Capacity 4000
                // with freespace 15 gives 1.00125, which is shown as 99%.
                fractionused = .99;
            }
    
            // Math.min caps the value at 100%; for example, freespace 0 gives 1.005 before the
            // cap.
            double roundedToPercent = Math.floor(100*(Math.min(1.0, fractionused)))/100;
            dynaForm.setMailboxUsage(roundedToPercent);
            // Percent format multiplies by 100 for display, so 0.5 shows as 50% in the user's
            // locale.
            dynaForm.setMailboxUsageString(nf.format(roundedToPercent));
    
            dynaForm.setMailboxNumber(curMbx.getMailboxAddress());
    
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Total number of new msgs: " + mbxMsgCts.getNew());
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Total number of new urgent msgs: " + mbxMsgCts.getNewUrgent());
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Total number of saved msgs: " + mbxMsgCts.getSaved());
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Total number of expired msgs: " + mbxNumberOfExpiredMsgs);
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Total number of broadcast msgs: " + mbxMsgCts.getBroadcast());
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Total number of deleted msgs: " + mbxMsgCts.getDeleted());
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Mailbox Usage: " + roundedToPercent);
        }
    
        dynaForm.setMailboxType(curMbx.getType());
    
        // This will only be true for the personal mailbox when it is active
        if (dynaForm.getMailboxType() == 0 &&
            props.getVmuser().hasGDMs()) {
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Has GDM access");
            dynaForm.setHasGdms(true);
        }
        
        // Get the display name of the group
        try {
            // Type 1 is the group mailbox, whose owner is looked up as a sysdb path. For other
            // types the name is left unset.
            if (dynaForm.getMailboxType() == 1) {
                mbxNameStr = UserUtils.getDisplayNameForGroupBySysdbPath(curMbx.getMailboxOwner());
                dynaForm.setMailboxName(mbxNameStr);
            }
       	}
        catch (sysdbException e) {
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Error reading full name of the group " + curMbx.getMailboxOwner() + " " + e.getMessage());
            // On lookup failure the name is set empty rather than left with an older value.
            dynaForm.setMailboxName("");
        }
        
        // Decide if broadcast menu item should be shown
        // Never for group or announcement-only mailboxes; otherwise only if the user may broadcast locally or globally
        if (dynaForm.getMailboxType() != 1
        && !dynaForm.getAnnouncementOnlyFlag()) {
            dynaForm.setShowBroadcastMenu((props.getCanGlobalBroadcast() || props.getCanLocalBroadcast()));
        }
        else {
            dynaForm.setShowBroadcastMenu(false);
        }
        Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Show broadcast menu item " + dynaForm.getShowBroadcastMenu());
    }


    /**
     * Logs out of the group mailbox, audits the logout and returns the session to the personal
     * mailbox. Always returns null.
     */
    public VVPhoneLayerBase performGDMLogout(ActionMapping mapping, HomeForm dynaForm, HttpServletRequest request, HttpServletResponse response, SessionProperties props, HomePhoneLayer page)
        throws IOException, ServletException, VVRedirectingTrap
    {
        ArrayList avpairs = new ArrayList();
        CueAaaIntf aaaIntf = props.getAaaIntf();
        VMUser vmuser = props.getVmuser();
        VMUser gdmuser = props.getGdmUser();

        if (gdmuser != null) {
            avpairs.add(new CueAVPair(CueAaaIntf.ATTR_USER_NAME, gdmuser.getUserId()));
        }
        // Put the IP address of the phone in the Accounting record
        avpairs.add(new CueAVPair(CueAaaIntf.ATTR_CLIENT_IP, request.getRemoteAddr()));
        // Put the MAC address of the phone in the Accounting record if it's an IP Phone
        String deviceMACAddress = props.getDeviceInformationX().getMACAddress();
        if (deviceMACAddress != null && deviceMACAddress.length() > 0) {
             avpairs.add(new CueAVPair(CueAaaIntf.ATTR_CLIENT_MAC, deviceMACAddress));
        }
        // This pair is added only to the logout audit, not to the login audits.
        avpairs.add(new CueAVPair(CueAaaIntf.ATTR_TERMINATE_CAUSE, CueAaaIntf.USER_REQUEST_CAUSE));

        CueAVPair[] pairs = (CueAVPair[]) avpairs.toArray(new CueAVPair[avpairs.size()]);

        Mailbox gdMailbox = props.getGdMailbox();

        // Audit successful logout
        try {
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, "Logging out of GDM");
            // If logout throws, the audit is skipped, but the session still switches back to the
            // personal mailbox below.
            gdMailbox.logout();
            aaaIntf.audit(CueAaaIntf.UID_LOGOUT_AUDIT_RECORD, pairs);
        }
        catch (VMException e) {
            Trace.log_str(Trace.ENT_VMAIL, 1, 0, e.getMessage());
        }

        props.setGdMailbox(null);

        props.setMailboxInUse(props.getPersonalMailbox());
        
        return null;
    }

    
    protected MailboxFullPhoneLayer tryMailboxFullNotification(HomeForm dynaForm, SessionProperties props) {
        VVMessageResources messages = props.getResources();
        // Notify user about full mailbox, but do not display message every
        // time the "HomeAction" is called. That is this message should be displayed
        // only once during session, and that is when the user first logs in.
        MailboxFullPhoneLayer page = null;
        // populateForm fills these values only for mailboxes that are not announcement-only.
        double mailboxUsage = dynaForm.getMailboxUsage();
        int totalMessages = dynaForm.getTotalNewMsgs() + dynaForm.getTotalSavedMsgs() + dynaForm.getTotalDeletedMsgs();
        boolean showMailboxFullWarning = false;

        // This means it is the first time this is called
        if (props.isWarnPersonal() && dynaForm.getMailboxType() == 0) {
            // The flag is cleared whether or not a warning is shown. The check therefore runs once
            // per session for the personal mailbox, and once per group login because GDMListAction
            // sets the general flag again.
            props.setWarnPersonal(false);
            showMailboxFullWarning = true;
        }
        // This means it is the first time this is called
        if (props.isWarnGeneral() && dynaForm.getMailboxType() == 1) {
            props.setWarnGeneral(false);
            showMailboxFullWarning = true;
        }

        // Warns at 90% usage or above 150 messages, counting deleted ones. For example, 100 new,
        // 40 saved and 11 deleted makes 151 and warns.
        if (showMailboxFullWarning && (mailboxUsage >= .9 || totalMessages > 150)) {
            page = MailboxFullPhoneLayer.createPhoneLayer(props.getPhoneType(), messages);
        }
        return page;
    }

    /**
     * Returns true if the broadcast message flow should be shown,
     * else false
     */
    protected boolean tryMailboxBroadcastFlow(HomeForm dynaForm, SessionProperties props) {
        // The flag for the current mailbox type is cleared on the first visit even when there are
        // no broadcast messages, so the flow is offered once per login. Other mailbox types never
        // get it.
        if (dynaForm.getMailboxType() == 1) {
            if (props.getShowBroadcastGeneral()) {
                props.setShowBroadcastGeneral(false);
                return (dynaForm.getTotalBroadcastMsgs() > 0);
            }
        }
        else if (dynaForm.getMailboxType() == 0) {
            if (props.getShowBroadcastPersonal()) {
                props.setShowBroadcastPersonal(false);
                return (dynaForm.getTotalBroadcastMsgs() > 0);
            }
        }
        return false;
    }

    /**
     * Returns true if the expired message flow should be shown,
     * else false
     */
    protected boolean tryMailboxExpiredFlow(HomeForm dynaForm, SessionProperties props) {
        // Same once-per-login rule as the broadcast flow, applied to expired messages.
        if (dynaForm.getMailboxType() == 1) {
            if (props.getShowExpiredGeneral()) {
                props.setShowExpiredGeneral(false);
                return (dynaForm.getTotalExpiredMsgs() > 0);
            }
        }
        else if (dynaForm.getMailboxType() == 0) {
            if (props.getShowExpiredPersonal()) {
                props.setShowExpiredPersonal(false);
                return (dynaForm.getTotalExpiredMsgs() > 0);
            }
        }
        return false;
    }

}

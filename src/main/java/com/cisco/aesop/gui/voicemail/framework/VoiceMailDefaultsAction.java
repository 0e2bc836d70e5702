package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecord;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecordException;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReply;
import com.cisco.aesop.voicemail.vmconfig.VMLiveReplyException;
import com.cisco.aesop.voicemail.vmconfig.VMNonSubscriber;
import com.cisco.aesop.voicemail.vmconfig.VMNonSubscriberException;
import com.cisco.aesop.voicemail.vmconfig.VMZeroOut;
import com.cisco.aesop.voicemail.vmconfig.VMZeroOutException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 *
 * This is the action class for the Voice Mail Defaults page. 
 * 
 * This action works with the defaults page in order to manage 
 * the fields on the defaults page, and to save and update the mdb
 * with the changes.  
 *
 */
public class VoiceMailDefaultsAction extends Action 
{


    /** Page name for accounting messages */
    private static String PAGE = "Voice Mail > VM Configuration";

   
    /**
     *  Main function to perform initialization, save operation, call to the page update.
     */
    public ActionForward perform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException
    {
        // Order matters here. The user is authorized first, then an optional save runs, then the
        // form is always rebuilt from stored values. The page therefore shows what was actually
        // written, not what was submitted. The session must already hold SessionProperties; the
        // authorization call dereferences it without a null check.
        HttpSession session = request.getSession();
        MailboxDefaultsForm pform = (MailboxDefaultsForm) form;
        SessionProperties sess = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        // Authorize the user for voice mail configuration
        if (!sess.getCueAAAInterface().isAuthorized("voicemail.configuration"))
        {
            // Returning null after sendError means Struts does no forward, because the error
            // response has already been produced.
            response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Perform save based on submit type
        if (pform.getSubmitType().equals("SAVE"))
        {
            // Save failures are not thrown. They are collected into the "feedback" request
            // attribute, so the re-read below still runs and the page still renders.
            performSave(pform, sess, request);
        }


        // An AVMException from this block is only traced. The page is still forwarded with
        // whatever the form held when the exception occurred.
        try
        {
            // Audit the page access
            GUIAccounting.auditExec(sess.getCueAAAInterface(), PAGE);

            // Initialize the form this is where the sysdb gets read and the form gets set
            doFormInitialization(pform, request);
        }
        catch (AVMException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "Form not initialized properly " + e.getMessage());
        }
       
        // Return the user to the page
        return(mapping.findForward("voicemaildefaults"));
    }

    
    /**
     * During the initialization process, read data from the MD, set the fields
     * in the form, and populate properties arrays with possible property settings 
     * that can be selected by user.
     * @param form The form
     * @param request The servlet request
     * @throws AVMException If call to a function throws an AVMException
     */
    private void doFormInitialization(MailboxDefaultsForm form, HttpServletRequest request) throws AVMException 
    {
        MessageResources bundle = getResources();
	    
        // Initialize the form, reset the fields
        form.resetForm();

        // Needed to set both the real value and the old values
        form.setTotalStorage(VoiceMailUtilities.getDefaultTotalStorage());
        // The old copy must equal the stored value. On the next save, performSave writes this
        // field only when the submitted value differs from its old copy.
        form.setOldTotalStorage(form.getTotalStorage());

        // Needed to set both the real value and the old values
        form.setSubscriberRecordingSize(VoiceMailUtilities.getDefaultRecordingLength());
        form.setOldSubscriberRecordingSize(form.getSubscriberRecordingSize());

        form.setAllowBroadcastMwi(VoiceMailUtilities.getVMAllowMWIonBroadcast());
        form.setOldAllowBroadcastMwi(form.getAllowBroadcastMwi());

        // Broadcast message recording time
        form.setBroadcastMessageTime(VoiceMailUtilities.getVMBroadcastMessageSize());

        // Needed to set both the real value and the old values
        form.setBroadcastExpiryTime(VoiceMailUtilities.getDefaultBroadcastExpiryTime());
        form.setOldBroadcastExpiryTime(form.getBroadcastExpiryTime());

        // Needed to set both the real value and the old values
        form.setLanguage(VoiceMailUtilities.getDefaultPromptLanguage());
        form.setOldLanguage(form.getLanguage());
        form.setLanguageDisplay(AVMLicense.getTUILanguages(true));
        form.setLanguageValues(AVMLicense.getTUILanguages(false));

        // Needed to set both the real value and the old value
        form.setPlayCallerId(VoiceMailUtilities.getDefaultPlayCallerId());
        form.setOldPlayCallerId(form.getPlayCallerId());
        
        // Remote user information cache
        form.setEnableLRUCache(VoiceMailUtilities.getEnableLRUCache());
        form.setOldEnableLRUCache(form.getEnableLRUCache());


        // Next / Last redirect
        try
        {
            // If the attribute cannot be read, "last-redirect" is used instead.
            form.setMailboxSelection(CommonSysdbOperations.loadStringAttr("/sw/apps/Voicemail/", "defaults", "mailboxSelection"));
        }
        catch (sysdbException s) // set default if the attribute doesn't exist
        {
            form.setMailboxSelection("last-redirect");
        }
       
        // Notification setting
        try
        {
            // If not set, leave blank
            form.setOutgoingEmail(CommonSysdbOperations.loadStringAttr("/sw/apps/Voicemail/", "defaults", "emailFromAddress"));
            // Both reads share one catch. If either fails, the e-mail field is set to "", even
            // when only the precedence read failed. If the e-mail read fails, the precedence is
            // not read and keeps the value resetForm left.
            form.setLiveReplyPrecedence(CommonSysdbOperations.loadIntAttr("/sw/apps/Voicemail/", "defaults", "liveReplyNetworkPrecedence"));
        }
        catch (sysdbException s) 
        {
            form.setOutgoingEmail("");
        }
        
        // Mandatory expiry
        form.setMandatoryExpiry(VoiceMailUtilities.getVMMandatoryExpiry());

        // Live reply
        try
        {
            // Each subsystem is read in its own try. A failure in one is only traced and leaves
            // the others populated. Within this block, a failure on the enable flag skips the rule
            // and table.
            form.setLiveReplyEnable(VMLiveReply.isEnabled());
            form.setLiveReplyRule(VMLiveReply.getCallingNumberRule());
            form.setLiveReplyRestrictionTable(VMLiveReply.getRestrictionTableName());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "Live-reply Restriction Table: " + form.getLiveReplyRestrictionTable());
        }
        catch (VMLiveReplyException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMLiveReplyException: " + e.getMessage());
        }

        // Non-Subscriber restriction table
        try
        {
	        form.setNsmdRestrictionTable(VMNonSubscriber.getRestrictionTableName());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "NSMD Restriction Table: " + form.getNsmdRestrictionTable());
        }
        catch (VMNonSubscriberException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMNonSubscriberException: " + e.getMessage());
        }

        // Zero-Out table
        try
        {
	        form.setZeroRestrictionTable(VMZeroOut.getRestrictionTableName());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "Zero-Out Restriction Table: " + form.getZeroRestrictionTable());
        }
        catch (VMZeroOutException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMZeroOutException: " + e.getMessage());
        }

        // Live Record
        try
        {
            form.setLiveRecordPilot(VMLiveRecord.getPilotNumber());
            form.setLiveRecordBeepDuration(VMLiveRecord.getBeepDuration());
            form.setLiveRecordBeepInterval(VMLiveRecord.getBeepInterval());
            // A stored beep duration of 0 means the beep is off. In that case the duration shown
            // is replaced with 250, while the enable flag stays false. performSave writes 0 again
            // for as long as the box stays unchecked.
            form.setLiveRecordBeepEnable(form.getLiveRecordBeepDuration() != 0);
            if (form.getLiveRecordBeepEnable() == false)
            {
                // Don't display weird values if not enabled. Make it default.
                form.setLiveRecordBeepDuration(250);
            }
        }
        catch (VMLiveRecordException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMLiveRecordException: " + e.getMessage());
        }

        // The lists get one extra leading entry for "no table". For example, stored tables [A, B]
        // give values ["", A, B] and labels [None, A, B]. With no stored tables, both lists hold
        // only that entry. If the names cannot be fetched, the lists stay as resetForm left them.
        try
        {
            // Populate the form with restriction table names along with none ""
            // Get the restriction table names, construct a new array to include None ""
            String[] returntables = RestrictionTable.getAllRestrictionTableNames();

            // Create new arrays
            String[] valtables = new String[returntables.length + 1];
            String[] disptables = new String[returntables.length + 1];

            // Copy the table names into the new lists, after the first element
            System.arraycopy(returntables, 0, valtables, 1, returntables.length);
            System.arraycopy(returntables, 0, disptables, 1, returntables.length);

            // Set the zeroth element to be 'None'
            valtables[0] = "";
            disptables[0] = bundle.getMessage("rtables.list.none");

            // Set the arrays
            form.setRestrictionTablesValues(valtables);
            form.setRestrictionTablesDisplay(disptables);
        }
        catch (ConfigManagerException e) 
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "ConfigManagerException: " + e.getMessage());
        }

        // Business hours schedules and the current greeting schedule
        try
        {
            // The current schedule is read only if the schedule names were listed. A failure in
            // either read leaves the current schedule unset.
            form.setGreetingScheduleValues(CommonSysdbOperations.listNodeNamesInArrayList("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/BusinessHours", "schedule"));
            form.setGreetingSchedule(CommonSysdbOperations.loadStringAttr("/sw/apps/Voicemail/", "defaults", "currentBizSchedule"));
        }
        catch (sysdbException e) 
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "sysdbException: " + e.getMessage());
        }
    }

    
    /**
     * Save all the data to sysdb.  If any operation fails, report the accumulated error as needed.
     * @param form The form
     * @param sess Session properties for this session
     * @param request The servlet request
     */
    private void performSave(MailboxDefaultsForm form, SessionProperties sess, HttpServletRequest request)
    {
        MessageResources bundle = getResources();

        // Errors from the independent blocks below are concatenated. Each is followed by a literal
        // backslash and "n", two characters rather than a newline. The last block adds no
        // separator.
        String errors = "";

        // The steps in this block share one try. The first exception stops every later step in the
        // block, and earlier writes stay stored. Fields with an old copy are written only when
        // changed. The broadcast size, mandatory expiry, mailbox selection and business schedule
        // are written on every save.
        try
        {
            if (form.getSubscriberRecordingSize() != form.getOldSubscriberRecordingSize())
            {
                VoiceMailUtilities.setDefaultRecordingLength(form.getSubscriberRecordingSize());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Subscriber Recording Size: " + form.getSubscriberRecordingSize());
            }

            // The submitted language must be non-null, since equals is called on it.
            if (!(form.getLanguage()).equals(form.getOldLanguage()))
            {
                VoiceMailUtilities.setDefaultPromptLanguage(form.getLanguage());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "VM Language: " + form.getLanguage());
            }

            if (form.getAllowBroadcastMwi() != form.getOldAllowBroadcastMwi())
            {
                VoiceMailUtilities.setVMAllowMWIonBroadcast(form.getAllowBroadcastMwi());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "MWI for Broadcasts: " + form.getAllowBroadcastMwi());
            }

            if (form.getBroadcastExpiryTime()!= form.getOldBroadcastExpiryTime())
            {
                VoiceMailUtilities.setDefaultBroadcastExpiryTime(form.getBroadcastExpiryTime());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Broadcast message expiry time: " + form.getBroadcastExpiryTime());
            }

            VoiceMailUtilities.setVMBroadcastMessageSize(form.getBroadcastMessageTime());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Broadcast message size: " + form.getBroadcastMessageTime());

            VoiceMailUtilities.setVMMandatoryExpiry(form.getMandatoryExpiry());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Mandatory message expiry: " + form.getMandatoryExpiry());

            CommonSysdbOperations.saveStringAttr("/sw/apps/Voicemail/", "defaults", "mailboxSelection", form.getMailboxSelection());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Mailbox selection: " + form.getMailboxSelection());

            CommonSysdbOperations.saveStringAttr("/sw/apps/Voicemail/", "defaults", "currentBizSchedule", form.getGreetingSchedule());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Business Schedule: " + form.getGreetingSchedule());

            if (form.getPlayCallerId() != form.getOldPlayCallerId())
            {
                VoiceMailUtilities.setDefaultPlayCallerId(form.getPlayCallerId());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Caller ID for unknown callers: " + form.getPlayCallerId());
            }

            // LRU cache
            if (form.getEnableLRUCache() != form.getOldEnableLRUCache())
            {
                VoiceMailUtilities.setEnableLRUCache(form.getEnableLRUCache());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Remote user information cache: " + form.getEnableLRUCache());
            }
        }
        catch (AVMException a)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, a.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "AVMException: " + a.getMessage());
            // Unlike the later blocks, errors from this block carry no field label in front of the
            // message.
            errors += a.getMessages() + "\\n";
        }
        catch (sysdbException s)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, s.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "sysdbException: " + s.getMessage());
            errors += s.getMessage() + "\\n";
        }


        // From Address
        try
        {
            // This is written even when blank. Blank matches what the form shows when the
            // attribute is unset.
            CommonSysdbOperations.saveStringAttr("/sw/apps/Voicemail/", "defaults", "emailFromAddress", form.getOutgoingEmail());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Outgoing E-mail address: " + form.getOutgoingEmail());
        }
        catch (sysdbException s)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, s.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "sysdbException: " + s.getMessage());
            errors += bundle.getMessage("defaults.voicemail.outgoingemail") + ": " + s.getMessage() + "\\n";
        }



        // Maximum message storage
        try
        {
            // This has its own try, so a storage failure does not stop the writes that follow.
            if (form.getTotalStorage() != form.getOldTotalStorage())
            {
                VoiceMailUtilities.setDefaultTotalStorage(form.getTotalStorage());
                GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "VM Total Storage: " + form.getTotalStorage());
            }
        }
        catch (AVMException a)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, a.getMessage());
            errors += bundle.getMessage("defaults.voicemail.max.msg.store") + ": " + a.getMessage() + "\\n";
            Trace.log_str(Trace.vmdb_ref, 2, 0, a.getMessage());
        }

        // Non-Subscriber restriction table
        try
        {
	        VMNonSubscriber.setRestrictionTableName(form.getNsmdRestrictionTable());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Non-subscriber restriction table: " + form.getNsmdRestrictionTable());
        }
        catch (VMNonSubscriberException e)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, e.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMNonSubscriberException: " + e.getMessage());
            errors += bundle.getMessage("voicemail.nsmd.rtable") + ": " + e.getMessage() + "\\n";
        }

        // Zero-Out table
        try
        {
	        VMZeroOut.setRestrictionTableName(form.getZeroRestrictionTable());
        }
        catch (VMZeroOutException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMZeroOutException: " + e.getMessage());
            errors += bundle.getMessage("voicemail.zero.rtable") + ": " + e.getMessage() + "\\n";
        }

        // Live reply
        try
        {
            // Enable or disable is applied before the rule and table. If it throws, neither the
            // rule nor the table is written.
            if (form.getLiveReplyEnable())
            {
                VMLiveReply.enable();
            }
            else
            {
                VMLiveReply.disable();
            }
            VMLiveReply.setCallingNumberRule(form.getLiveReplyRule());
            // An empty table name is the "None" entry offered in doFormInitialization.
            VMLiveReply.setRestrictionTableName(form.getLiveReplyRestrictionTable());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Live Reply" + ": Enabled: " + form.getLiveReplyEnable() + ": Calling Rule: " + form.getLiveReplyRule() + ": Restriction Table: " + form.getLiveReplyRestrictionTable());
        }
        catch (VMLiveReplyException e)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, e.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMLiveReplyException: " + e.getMessage());
            errors += bundle.getMessage("voicemail.live-reply.enable") + ": " + e.getMessage() + "\\n";
        }

        // Live-Reply Precedence
        try
        {
            CommonSysdbOperations.saveIntAttr("/sw/apps/Voicemail/", "defaults", "liveReplyNetworkPrecedence", form.getLiveReplyPrecedence());
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Live Reply Network Precedence: " + form.getLiveReplyPrecedence());
        }
        catch (sysdbException s)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, s.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "sysdbException: " + s.getMessage());
            errors += bundle.getMessage("voicemail.live-reply.precedence") + ": " + s.getMessage() + "\\n";
        }

        // Live Record
        try
        {
            // The pilot is written first. If it fails, no beep settings are written.
            VMLiveRecord.setPilotNumber(form.getLiveRecordPilot());
            if (form.getLiveRecordBeepEnable())
            {
                VMLiveRecord.setBeepDuration(form.getLiveRecordBeepDuration());
                VMLiveRecord.setBeepInterval(form.getLiveRecordBeepInterval());
            }
            else
            {
                // The beep is turned off by storing a duration of 0. The interval is left as
                // stored.
                VMLiveRecord.setBeepDuration(0);
            }
            // The audit records the form's duration and interval, which can differ from what was
            // stored when the beep is disabled.
            GUIAccounting.auditConfig(sess.getCueAAAInterface(), PAGE + ": " + "Live Record" + ": Pilot: " + form.getLiveRecordPilot() + ": Beep Duration: " + form.getLiveRecordBeepDuration() + ": Beep Interval: " + form.getLiveRecordBeepInterval());
        }
        catch (VMLiveRecordException e)
        {
            GUIAccounting.auditConfigFail(sess.getCueAAAInterface(), PAGE, e.getMessage());
            Trace.log_str(Trace.vmdb_ref, 2, 0, "VMLiveRecordException: " + e.getMessage());
            errors += bundle.getMessage("voicemail.live-record") + ": " + e.getMessage();
        }


        // If errors have occured, then let the user know about them
        if (errors.length() != 0)
        {
            request.setAttribute("feedback", errors);
        }
        else  // No errors, save successful
        {
            request.setAttribute("feedback", bundle.getMessage("operation.save.success"));
        }
    }
    
   
}

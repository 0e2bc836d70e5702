/*
 * A Struts action that shows and saves the system-wide voicemail message notification settings.
 * perform first checks the session's authorization, runs performSave when the submitted form asks
 * for it, and then calls doFormInitialization to reload every value into the form. The form keeps
 * each setting twice: the value being edited and an "old" copy loaded at initialization.
 * performSave compares the two so that only changed values reach NotificationManager. The
 * cascading flag and the restriction table are read and written directly as sysdb attributes
 * through CommonSysdbOperations. Save errors are gathered into one string and placed in the
 * "feedback" request attribute for the page.
 */
package com.cisco.aesop.gui.notification.action;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.RestrictionTable;
import com.cisco.aesop.gui.notification.NotificationManager;
import com.cisco.aesop.gui.notification.Trace;
import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.gui.notification.formbean.NotificationAdministrationForm;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * The <code> NotificationAdministrationAction </code> class displays and saves
 * the system-wide message notification settings.
 */

public class NotificationAdministrationAction extends Action {
    /**
     * Label passed to every audit call in this class; each configuration audit line starts with it
     * and then names the setting and its new value.
     */
    private static String PAGE = "Voice Mail > Message Notification > Administration";

    /**
     * Implements the abstract "perform" method 
     * of class {@link org.apache.struts.action.Action Action}
     * <p>
     * First checks for AAA rights for a particular session, then performs the 
     * save operation to update the sysdb.
     * Finally it re-initializes the form to display updated values.
     * 
     * @param ActionMapping The forward mapping
     *        ActionForm Action Form J-Bean
     *        HttpServletRequest the HttpServletRequest
     *        HttpServletResponse the HttpServletResponse
     * @return ActionForward The forward to be used to display the page
     * @throws IOException If unable to perform the operation
     *         ServletException If unable to perform the operation
     * @see javax.servlet.http.HttpServlet
     * @see org.apache.struts.action.ActionForward
     * @see org.apache.struts.action.ActionMapping
     */ 
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
                                 throws IOException, ServletException {
        // Get an SessionProperties from session
        SessionProperties sp = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        // The action mapping is expected to bind this action to a NotificationAdministrationForm,
        // so the cast holds for requests routed here.
        NotificationAdministrationForm niForm = (NotificationAdministrationForm) form;

        /* Check Authorization */
        if (!sp.getCueAAAInterface().isAuthorized("voicemail.configuration")) {
            // The 401 error is written straight to the response, and the null forward that follows
            // tells Struts to render no page, so nothing is read or saved.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
          return null;
        }

        /* Check to do Save operation */
        if (niForm.getSubmitType().equals("SAVE")) {
            // Only the exact string "SAVE" triggers a save. The save runs before re-initialization
            // so the page then shows the values read back from the manager. The old copies are
            // also refreshed, which makes the next save compare against what is now stored.
            performSave(niForm, sp, request);
        }
        /* Call doFormInitialization() method to re-initialize the Form */
        try {
            // The audit call shares the try with initialization, so an exception from auditing
            // also skips doFormInitialization.
            GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
            doFormInitialization(niForm, request);
        }
        catch(Exception ex) {
            // The failure is only traced. The page below still renders, using whatever the form
            // already held.
            Trace.log_str(Trace.notification_ref, 1,
                          Trace.T_NOTF_EMPTY, "Form not initialized properly" + ex.getMessage());
        }
        // This forward name must exist in the action mapping for both the plain display case and
        // the save case.
        return mapping.findForward("notificationAdministration");
    }

    /**
     * <code>doFormInitialization</code>
     * <p>
     * Fills the form with the current notification settings and the
     * restriction table choices.
     * 
     * @param niForm the NotificationAdministrationForm
     *                request the HttpServletRequest
     * @throws AVMException
     * @see NotificationAdministrationForm
     * @see com.cisco.aesop.vmgui.common.AVMException
     */                                    
    private void doFormInitialization(NotificationAdministrationForm niForm,
                                      HttpServletRequest request) throws AVMException
    {
        // This is the action's default message bundle, which supplies the labels used in the page
        // lists.
        MessageResources messages = this.getResources();
        NotificationManager mgr = NotificationManager.getInstance();

        // Reused for all three checkbox settings; each value is read once and copied into both the
        // current and the old field.
        boolean bPrevCheckBoxStatus;
        ArrayList arEnableMsgTypeList = new ArrayList();

        /*Initializing the Submit Type */
        niForm.setSubmitType("");
        
        /* Initializing the Notification Enable Checkbox Values */
        bPrevCheckBoxStatus = mgr.getNotifEnable();
        // Setting the current and old fields to the same value means performSave sees no change
        // until the user edits this checkbox.
        niForm.setCheckBoxEnable(bPrevCheckBoxStatus);
        niForm.setOldCheckBoxEnable(bPrevCheckBoxStatus);
       
        /*Initialize the Notification Enable Message Type values*/
        niForm.setEnableMsgType(mgr.getNotifEnableMsgType());
        // The old copy is taken from the form after the set, so it holds exactly what the form
        // stored.
        niForm.setOldEnableMsgType(niForm.getEnableMsgType());

        /* Initialize the Notification Enable Message Type Display Values*/
        arEnableMsgTypeList.add(messages.getMessage("notifAdmin.notifConfig.checkBoxEnable.urgent"));
        // The page lists the labels in the order they are added: urgent first, then all.
        arEnableMsgTypeList.add(messages.getMessage("notifAdmin.notifConfig.checkBoxEnable.all"));
        // A fresh list is built on every call, so repeated display requests never add duplicate
        // labels.
        niForm.setEnableMsgTypeDisplay(arEnableMsgTypeList);

        /* Initialize the Notification Enable Retrieve Checkbox Values */
        bPrevCheckBoxStatus = mgr.getNotifEnableRetrieve();
        niForm.setCheckBoxEnableRetrieve(bPrevCheckBoxStatus);
        niForm.setOldCheckBoxEnableRetrieve(bPrevCheckBoxStatus);

        /* Initialize the Attach VM Checkbox Values */
        bPrevCheckBoxStatus = mgr.getNotifEnableAttachVM();
        niForm.setCheckBoxEnableAttachVM(bPrevCheckBoxStatus);
        niForm.setOldCheckBoxEnableAttachVM(bPrevCheckBoxStatus);

        /* Initialize Hang Up Values */
    	niForm.setHangUp(mgr.getHangUp());
    	niForm.setOldHangUp(niForm.getHangUp());

        /* Initialize the Live Record Notification checkbox values */
    	niForm.setLiveRecordNotifEnabled(mgr.getLiveRecordNotifEnabled());
    	niForm.setOldLiveRecordNotifEnabled(niForm.getLiveRecordNotifEnabled());
    	
        /* Initialize the PRE and POST Text Boxes */
    	niForm.setPreTextMessage(mgr.getPreTextMessage());
    	niForm.setOldPreTextMessage(niForm.getPreTextMessage());
    	niForm.setPostTextMessage(mgr.getPostTextMessage());
    	niForm.setOldPostTextMessage(niForm.getPostTextMessage());
    	
    	
    	
        /* Initialize cascading option */
        try {
            // Only a stored value of exactly 1 counts as enabled. For example, a stored 0 or 2
            // both leave the checkbox unchecked.
            boolean cascadingEnabled = CommonSysdbOperations.loadIntAttr("/sw/apps/Voicemail/", "defaults", "cascadingEnabled") == 1;
            niForm.setCascadingEnable(cascadingEnabled);
        }
        catch(sysdbException e) {
        	// If the attribute cannot be read, the checkbox shows unchecked rather than failing
        	// the page.
        	niForm.setCascadingEnable(false);
        }
    	
        
        
    	
    	/* Initialize the Restriction Table Values */
    	try  {
    	    // Each array gets one extra slot so that a "none" choice can sit in front of the real
    	    // table names.
    	    String[] rtableList = RestrictionTable.getAllRestrictionTableNames();
    	    String[] rtableValues = new String[rtableList.length + 1];
    	    String[] rtableDisplays = new String[rtableList.length + 1];
    	    
    	    // Names are copied starting at index 1, leaving index 0 free. For example, names {A,
    	    // B} become values {"", A, B} and displays {none-label, A, B}.
    	    System.arraycopy(rtableList, 0, rtableValues, 1, rtableList.length);
    	    System.arraycopy(rtableList, 0, rtableDisplays, 1, rtableList.length);
    	    // The empty value is what gets saved when the user picks the "none" entry.
    	    rtableValues[0] = "";
    	    rtableDisplays[0] = messages.getMessage("rtables.list.none");
    	    
    	    niForm.setRestrictionTablesValues(rtableValues);
    	    niForm.setRestrictionTablesDisplay(rtableDisplays);
    	}
    	catch (ConfigManagerException e) {
    	    // On failure the form's restriction table lists are not updated, so it keeps whatever
    	    // arrays it held before.
    	    Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "ConfigManagerException: " + e.getMessage());
    	}
    	
    	try {
    	    // This reads the currently stored table name so the list preselects it. A read failure
    	    // is traced and leaves the form's previous name in place.
    	    niForm.setRestrictionTableName(CommonSysdbOperations.loadStringAttr("/sw/apps/Voicemail", 
    	            "defaults", "msgNotifRestrictionTable"));
    	}
        catch (sysdbException e) {
            Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "sysdbException: " + e.getMessage());
        } 
    }
    
    /**
     * <code>performSave</code> 
     * <p>
     * Saves every changed notification setting, audits each change and
     * puts the collected error messages or a success message into the
     * "feedback" request attribute.
     * 
     * @param niForm the NotificationAdministrationForm
     *        sp the SessionProperties of the session
     *        request the HttpServletRequest
     */
    private void performSave(NotificationAdministrationForm niForm, 
                             SessionProperties sp, HttpServletRequest request) {
        /*Get instance of the Notification Manager */
        NotificationManager mgr = NotificationManager.getInstance();
        // Supplies the localized text for the error messages gathered below and for the success
        // message.
        MessageResources messages = this.getResources();
        // Gathers one message per failed setting. Each message ends with a backslash followed by n
        // (written as "\\n"), not a real newline. An empty string at the end means the save
        // succeeded.
        String strErrorDetail = "";
        
        // Each setting has its own inner try, so a known error code records a message and the next
        // setting is still tried. Any AVMException rethrown from an inner handler jumps to the
        // outer catch, and every setting after that point is skipped for this save.
        try {
            try {
                /* Check for Notification Enable Check Box Values */
                if(niForm.getCheckBoxEnable() != niForm.getOldCheckBoxEnable()){
                    mgr.setNotifEnable(niForm.getCheckBoxEnable());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Notification Enabled: " + niForm.getCheckBoxEnable());
                }
            }
            catch(AVMException e){
                // The three codes below are matched to specific messages. Any other code is
                // rethrown as a new exception built from the message only, which stops the
                // remaining saves.
                int iErrorCode = e.errCode();
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                        "UI Error Code: " + iErrorCode + " - " + e.getMessage());
                
                // A known code adds its message and lets processing go on to the next setting.
                if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INTERNAL_ERROR){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.internal.error") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_SMTP_NOT_CONFIGURED){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.smtp.not.configured") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INVALID_ATTRIBUTE){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.invalid.attribute") + ".\\n";
                }
                else {
                    // Control passes to the outer catch, which adds the generic unknown-error
                    // message.
                    throw new AVMException(e.getMessage());
                }
            }
            
            // Unlike the other settings, the cascading flag and the restriction table are written
            // on every save, whether or not they changed. A sysdbException here is audited and
            // traced, and adds the generic error message to strErrorDetail.
            try {
                // The cascading flag is written only when the submitted notification checkbox is
                // on. Otherwise the stored flag is left as it is.
                if (niForm.getCheckBoxEnable()) {
                    // true is saved as 1 and false as 0, which matches the "== 1" test used when
                    // the flag is read.
                    CommonSysdbOperations.saveIntAttr("/sw/apps/Voicemail/", "defaults", "cascadingEnabled", niForm.getCascadingEnable() ? 1 : 0);
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Cascading Enabled: " + niForm.getCascadingEnable());
                }
                // This shares a try with the cascading write, so if that write throws, the
                // restriction table is not saved. An empty name is saved when the "none" entry was
                // picked.
                CommonSysdbOperations.saveStringAttr("/sw/apps/Voicemail", "defaults", 
                        "msgNotifRestrictionTable", niForm.getRestrictionTableName());
                GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Restriction Table: " + niForm.getRestrictionTableName());
            }
            catch (sysdbException e) {
                // Sysdb failures are not told apart; each one is audited as a failure and shown as
                // the generic unknown-error message.
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "sysdbException: " + e.getMessage());
                strErrorDetail += messages.getMessage("ui.unknown.error") + ".\\n";
            }
            
            try {
                /* Check for the Notification Enable Message Type Values */
                if(!niForm.getEnableMsgType().equals(niForm.getOldEnableMsgType())) {
                    mgr.setNotifEnableMsgType(niForm.getEnableMsgType());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Notify for: " + niForm.getEnableMsgType());
                }
            }
            catch(AVMException e){
                // Uses its own family of error codes for the message-type preference, with the
                // same three kinds as the enable checkbox: internal error, SMTP not configured and
                // invalid attribute.
                int iErrorCode = e.errCode();
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                        "UI Error Code: " + iErrorCode + " - " + e.getMessage());

                if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_INTERNAL_ERROR){
                    strErrorDetail += messages.getMessage(
                    "error.system.wide.notification.enable.preference.internal.error") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_SMTP_NOT_CONFIGURED){
                    strErrorDetail += messages.getMessage(
                    "error.system.wide.notification.enable.preference.smtp.not.configured") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_PREFERENCE_INVALID_ATTRIBUTE){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.preference.invalid.attribute") + ".\\n";
                }                
                else {
                    throw new AVMException(e.getMessage());
                }
            }
            
            try {
                // This is saved only when the submitted checkbox differs from the value shown when
                // the page was loaded.
                if(niForm.getCheckBoxEnableRetrieve() != niForm.getOldCheckBoxEnableRetrieve()) {
                    mgr.setNotifEnableRetrieve(niForm.getCheckBoxEnableRetrieve());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Allow Login: " + niForm.getCheckBoxEnableRetrieve());
                }
            }
            catch(AVMException e){
                // Same handling as above, but with the retrieve-specific error codes and messages.
                int iErrorCode = e.errCode();
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                        "UI Error Code: " + iErrorCode + " - " + e.getMessage());

                if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_INTERNAL_ERROR){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.retrieve.internal.error") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_SMTP_NOT_CONFIGURED){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.retrieve.smtp.not.configured") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_RETRIEVE_INVALID_ATTRIBUTE){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.retrieve.invalid.attribute") + ".\\n";
                }                
                else {
                    throw new AVMException(e.getMessage());
                }
            }
            
            try {
                // The attach-voicemail checkbox follows the same compare-then-save rule.
                if(niForm.getCheckBoxEnableAttachVM() != niForm.getOldCheckBoxEnableAttachVM()) {
                    mgr.setNotifEnableAttachVM(niForm.getCheckBoxEnableAttachVM());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Attach VM: " + niForm.getCheckBoxEnableAttachVM());
                }
            }
            catch(AVMException e){
                // Unrecognized codes stop the save here, so hang-up, live record and the text
                // fields are not attempted.
                int iErrorCode = e.errCode();
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, 
                        "UI Error Code: " + iErrorCode + " - " + e.getMessage());

                if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_INTERNAL_ERROR){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.attachVM.internal.error") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_SMTP_NOT_CONFIGURED){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.attachVM.smtp.not.configured") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_ATTACH_VM_INVALID_ATTRIBUTE){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.attachVM.invalid.attribute") + ".\\n";
                }                
                else {
                    throw new AVMException(e.getMessage());
                }
            }

            /* Check for the Hang Up Values */
            try {           
                // The hang-up value is compared with equals against its old copy and is saved only
                // when it differs.
                if(!niForm.getHangUp().equals(niForm.getOldHangUp())) {
                    mgr.setHangUp(niForm.getHangUp());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Hang up after seconds: " + niForm.getHangUp());
                }
            }
            
            catch(AVMException e){
                // Uses the hang-up error codes. As with the other settings, anything else is
                // rethrown to the outer catch.
                int iErrorCode = e.errCode();
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, 
                        "UI Error Code: " + iErrorCode + " - " + e.getMessage());

            
                if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_HANG_UP_INTERNAL_ERROR){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.hangUp.internal.error") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_HANG_UP_SMTP_NOT_CONFIGURED){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.hangUp.smtp.not.configured") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_HANG_UP_INVALID_ATTRIBUTE){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.hangUp.invalid.attribute") + ".\\n";
                }                
                else {
                    throw new AVMException(e.getMessage());
                }
            }
            /* Check for Live Record Notification Enable Check Box Values */            
            
            try {
                // This needs both a change and the submitted notification checkbox to be on. If
                // notification is off, a changed live-record value is dropped with no error and no
                // audit.
                if((niForm.getLiveRecordNotifEnabled() != niForm.getOldLiveRecordNotifEnabled()) && (niForm.getCheckBoxEnable())){
                    mgr.setLiveRecordNotifEnabled(niForm.getLiveRecordNotifEnabled());
                    GUIAccounting.auditConfig(sp.getCueAAAInterface(), 
                            PAGE + ": Live Record Notification Enabled: " + niForm.getLiveRecordNotifEnabled());
                }
            }
            
            catch(AVMException e){
                // This handler reuses the system-wide enable error codes and adds one code for
                // live record requested while notification is disabled.
                int iErrorCode = e.errCode();
                GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
                Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                "UI Error Code: " + iErrorCode + " - " + e.getMessage());
                
                if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INTERNAL_ERROR){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.internal.error") + ".\\n";
                }    
                else if (iErrorCode == UIErrorCodes.LIVE_RECORD_NOTIFICATION_ENABLE_SYSTEM_WIDE_NOTIFICATON_NOT_ENABLED){
                    strErrorDetail += messages.getMessage("error.live.record.notification.enable.notification.not.enabled") + ".\\n";
                }
                else if (iErrorCode == UIErrorCodes.SYSTEM_WIDE_NOTIFICATION_ENABLE_INVALID_ATTRIBUTE){
                    strErrorDetail += messages.getMessage("error.system.wide.notification.enable.invalid.attribute") + ".\\n";
                }                
                else {
                    throw new AVMException(e.getMessage());
                }
            }
            
           /* Check for the PRE and POST Text Messages */
           
           try {
                // Unlike the settings above, any AVMException from the prefix text is audited,
                // traced and always rethrown. The outer catch then adds the generic message and
                // the post text is not saved.
                if (!niForm.getPreTextMessage().equals(niForm.getOldPreTextMessage())) {
                       mgr.setPreTextMessage(niForm.getPreTextMessage());
                       GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Message Notification Text Prefix: " + 
                                niForm.getPreTextMessage());
                   
                }
           
           }
          catch(AVMException e){
              int iErrorCode = e.errCode();
              // The failure is audited here, before the rethrow, because the outer catch does not
              // audit.
              GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
              Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, 
                      "UI Error Code: " + iErrorCode + " - " + e.getMessage());

              throw new AVMException(e.getMessage());
               
           }
           
           try {
            // The post text is the last setting saved. It is saved only when it differs from its
            // old copy, and any failure always goes to the outer catch.
            if (!niForm.getPostTextMessage().equals(niForm.getOldPostTextMessage())) {
                   mgr.setPostTextMessage(niForm.getPostTextMessage());
                   GUIAccounting.auditConfig(sp.getCueAAAInterface(), PAGE + ": Message Notification Text : " + 
                        niForm.getPostTextMessage());
                   
                }
           
           }
          catch(AVMException e){
              int iErrorCode = e.errCode();
              // As with the prefix text, no specific message is chosen; only the outer catch adds
              // text for the user.
              GUIAccounting.auditConfigFail(sp.getCueAAAInterface(), PAGE, e.getMessage());
              Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, 
                      "UI Error Code: " + iErrorCode + " - " + e.getMessage());

              throw new AVMException(e.getMessage());
               
           }
           
       }
       catch(AVMException e){
           /*Something failed, Log the error and Put the error message in the feedback variable */
           int iErrorCode = e.errCode(); 
           // Both branches below add the same generic message, so the error code shows up only in
           // this trace line.
           Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, 
                   "UI Error Code: " + iErrorCode + " - " + e.getMessage());
           
           if (iErrorCode == UIErrorCodes.UNKNOWN_CODE){
               strErrorDetail += messages.getMessage("ui.unknown.error") + ".\\n";
           }
           else {
               strErrorDetail += messages.getMessage("ui.unknown.error") + ".\\n";
           }    
       }    

       // Any gathered message means errors are shown instead of the success text. Settings saved
       // before a failure stay saved, so a save can be partly applied.
       if (strErrorDetail.length() != 0) {
            request.setAttribute("feedback", strErrorDetail);
        }
        else {
            // Reached only when no setting added an error. This includes a save where nothing
            // changed and only the restriction table (and the cascading flag, if notification is
            // on) was rewritten.
            request.setAttribute("feedback", messages.getMessage("operation.save.success"));
        }
    }
}

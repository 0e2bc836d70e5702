package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.cme.ClientNotAuthenticatedException;
import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.ITSSyncWorker;
import com.cisco.aesop.gui.cme.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.workflow.AppUtil;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AELocalConnection;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.SummaryItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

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
 * <p>Sync page does the following:</p>
 * <p>1. find all the diff between CME and Cisco Unity Express</p>
 */
public class InteractiveSyncAction extends Action
{
    /**
     * This text is the page name written to the audit log by both populateForm and performSync.
     */
    private static String PAGE = "Administration > Synchronize Information";
    
    /**
     * perform
     *     
     *     @param ActionMapping mapping
     *     @param ActionForm form
     *     @param HttpServletRequest request
     *     @param HttpServletResponse response
     *     @return ActionForward forward
     *     @throws IOException
     *     @throws ServletException
     *     
     *     @see com.cisco.aesop.gui.cme.ITSConnection
     *     @see com.cisco.aesop.gui.cme.ITSSyncWorker
     *     
     *     Description: 
     *     perform overridden
     *     if action is "INIT", call populateForm
     *     if action is "sync", call performSync and then populateForm
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) 
    throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        SessionProperties sp =  (SessionProperties) 
            session.getAttribute(SessionProperties.class.getName());

        InteractiveSyncForm f = (InteractiveSyncForm) form;
        String id = f.getJumpTo();
        
        // Both the site.configuration right and application mode 2 are required. Returning null
        // after sendError tells Struts the response is already complete.
        if ( sp.getCueAAAInterface().isAuthorized("site.configuration") &&
             (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_ITS) )
        {
            /* Debug-Trace */
            Trace.log_str(Trace.sync_ref, 2, 0, "InteractiveSyncAction: " 
                    + id + " " + f.getSiteName());
            
            // The id is cleared before dispatch, so only this request acts on it.
            f.setJumpTo("");            
            
            if ( "sync".equals(id) ) {                
                // The sync runs before populateForm, so the page recomputes the diff and shows
                // what remains after the sync. The summary list is kept in the session for the
                // status display.
                session.setAttribute("InitWizardStatus", performSync(f,sp,request));
                request.setAttribute("showSyncStatus", "true");
            
                populateForm(f, sp, request);
            } else if ( "INIT".equals(id) ) {                
                // Any other id renders the page without recomputing the form.
                populateForm(f, sp, request);
            }
            return mapping.findForward("interactiveSync");
        }
        else 
        {
            /* 401 */
            response.sendError(401, "Not Authorized");
            return null;
        }
    }
    
    /**
     * @param session
     * @return the InteractiveSyncForm stored in the session
     * 
     * set SyncFB attribute as InteractiveSyncForm if it is not present yet
     */
    protected static InteractiveSyncForm getForm(HttpSession session)
    {
        // The form is created lazily and stored under "SyncFB", so later calls in the same session
        // get the same instance.
        InteractiveSyncForm f = (InteractiveSyncForm) session.getAttribute("SyncFB");
        
        if (f == null)
        {
        	f = new InteractiveSyncForm();
        	
          	session.setAttribute("SyncFB", f);
        }
        
        return f;
    }
    
    /**
     * @param InteractiveSyncForm form
     * @param SessionProperties sp
     * @param HttpServletRequest request
     * 
     * @see com.cisco.aesop.gui.cme.ITSSyncWorker
     * 
     * Description:
     * this function will be called at the beginning of the page when either it is rendered
     * or users perform the sync. Each attribute in the elements of the page has been set
     * according to the sync worker.
     */
    private void populateForm(InteractiveSyncForm form, SessionProperties sp, HttpServletRequest request)
    {     
        MessageResources resources = getResources();        
        // A new worker is built on every render from the form's site connection.
        ITSSyncWorker syncWorker = new ITSSyncWorker(form.getSiteConnection());
                
        /* which sections of the page have something to sync */
        boolean isShowMWION = false;
        boolean isShowMWIOFF = false;
        boolean isShowVPILOT = false;
        
        /* Do Audit */
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE);
        
        /* if there is nothing to sync, don't show the sync button*/
        form.setShowSyncButton(false);
        
        // Values from an earlier render are reset so they cannot carry over when MWI is disabled
        // now.
        form.setAesopMwiOn(null);
        form.setAesopMwiOff(null);
        form.setFeedback("");
        // The worker is kept in the form so performSync later uses the same instance and its CME
        // connection.
        form.setSyncWorker(syncWorker);
       
        /* MWI based on site name and whether local site is selected or not */
        boolean isMwiEnabled = false;
        // MWI fields apply only to the site named "local" with index 2 of the SIP MWI methods set.
        // On a sysdb error the flag stays false and the MWI sections are hidden.
        try {
            isMwiEnabled = (form.getSiteName().equals("local")) && 
                SysdbCRSRepository.getSIPMWIMethods()[2];
        } catch (sysdbException e) {
            Trace.log_str(Trace.sync_ref, 2, 0, 
                    "sysdbException: " + e.getMessage());
        }
        
        Hashtable syncData = null;
        try
        {       
            /* getDiff returns a hashtable of sync relevant info between cme and CUE DB */
            syncData = syncWorker.getDiff(form.getSiteName());        
            // If getDiff fails, the method returns here with only the login error as feedback. The
            // sync button stays hidden because it was set false above.
            form.setNewITSUsers((ArrayList)syncData.get("newusers"));

            form.setUsersWronglyAssociated((ArrayList)syncData.get("usersWronglyAssociated"));
            form.setMwiOnDns((ArrayList)syncData.get("mwion"));
            form.setMwiOffDns((ArrayList)syncData.get("mwioff"));
        } catch (AVMException ae) {
            form.setFeedback(resources.getMessage("cme.error.site.login", form.getSiteName(), ""));
            return;
        }
        
        /* get the aesopMwiOn and aesopMwiOff if MWI is enabled for local site,
         * otherwise these textboxes won't be displayed */
        String aesopMwiOn;
        String aesopMwiOff;
        if (isMwiEnabled) {
            /* getting the stored MWI dn */
            try 
            {
                aesopMwiOn = SysdbCRSRepository.getMwiOnDn();
                aesopMwiOff = SysdbCRSRepository.getMwiOffDn();
                // An empty stored DN is shown as no value (null) rather than an empty string.
                form.setAesopMwiOn( aesopMwiOn.equals("") ? null : aesopMwiOn );
                form.setAesopMwiOff( aesopMwiOff.equals("") ? null : aesopMwiOff );
            } catch (AVMException e1) {
                Trace.log_str(Trace.sync_ref, 2, 0, 
                        "AVMException: " + e1.getMessage());
            }
        }
                
        /* get the voicemail DN from CUE database */
        ArrayList cueVoicemailDn = AppUtil.getSipNumbersForApplication("voicemail");
        
        /* get the voicemail DN from CME */
        String cmeVmPilot = (String) syncData.get("vmpilot");
        form.setPilotNumber(cmeVmPilot);
        Trace.log_str(Trace.sync_ref, 2, 0, 
                "CME VM Pilot number = " + cmeVmPilot);
        
        /* determine if any voicemail dn changes */
        if ( cueVoicemailDn.size() == 0 &&
             cmeVmPilot.length() > 0 ) {
            isShowVPILOT = true;
            form.setAesopVmPilot("");
        } else if ( cueVoicemailDn.size() > 0 &&
                !cueVoicemailDn.contains(cmeVmPilot) ) { 
            isShowVPILOT = true;
            form.setAesopVmPilot( (String) cueVoicemailDn.get(0) );
        }
        
        /* the MWI fields are displayed when the CME MWI dns differ from the
         * stored ones; together with the new users and wrongly associated users
         * this decides whether the sync button will be displayed */  
        isShowMWION = (isMwiEnabled &&
                       !isMWIOnDnExistsInAesop(form.getMwiOnDns()));
        isShowMWIOFF = (isMwiEnabled &&
                        !isMWIOffDnExistsInAesop(form.getMwiOffDns()));
        
       // The sync button appears only if at least one of the five sections has something to sync.
       // Otherwise the "no changes" feedback is shown.
       if ( (form.getNewITSUsersLength() <= 0) &&
             (form.getUsersWronglyAssociatedCount() <= 0) &&
            !isShowMWION && !isShowMWIOFF && !isShowVPILOT)
       {
           form.setFeedback(resources.getMessage("sync.inter.nochanges"));
       } else {
           /* there is something to sync */
           form.setShowSyncButton(true);
       }
        
       /* this is for displaying MWI text boxes */
       if (isShowMWION) {
           request.setAttribute("showMwiOn", "true");
       }
       if (isShowMWIOFF) {
           request.setAttribute("showMwiOff", "true");
       }
       if (isShowVPILOT) {
           request.setAttribute("showVmPilot", "true");
       }
    }
    
    /**
     * @param InteractiveSyncForm form
     * @param SessionProperties sp
     * @param HttpServletRequest request
     * @return ArrayList of SummaryItem 
     * 
     * @see com.cisco.aesop.gui.cme.ITSSyncWorker
     * @see com.cisco.aesop.gui.cme.ITSConnection
     * 
     * Description:
     * according to the form elements set by worker, sync between CUE DB and CME
     */
    private ArrayList performSync(InteractiveSyncForm form, SessionProperties sp, 
                                  HttpServletRequest request)
    { 
        /* arraylist of SummaryItem */
        ArrayList summary = new ArrayList();
        
        /* obtaining session & AVMDirectory */
        HttpSession session = request.getSession();
        AVMDirectory direc =  (AVMDirectory) session.getAttribute("DBConn");
        AEUserManipulator aum = (AEUserManipulator)
        ((AEConnection) direc.getSysConnection()).
        getObjectManipulator(AesopSystemObject.OBJ_USER);
        
        
        /* get the sync worker from the Form Bean */
        ITSSyncWorker syncWorker = form.getSyncWorker();
               
        /* Do Audit */
        GUIAccounting.auditExec(sp.getCueAAAInterface(), PAGE + 
        ": Bulk data synchronization with CME site " + form.getSiteName());
        
        // Concatenating with "" turns a missing parameter into the text "null". An absent checkbox
        // therefore reads as not selected instead of causing a NullPointerException.
        String syncNewUserStatus = ""+request.getParameter("nusers");
        String syncMwiOnStatus = ""+request.getParameter("onmwi");
        String syncMwiOffStatus = ""+request.getParameter("offmwi");
        String syncVMPilotStatus = ""+request.getParameter("vpilot");
        String vmPilotOptionStatus = ""+request.getParameter("vpilotoption");
        
        /* if it is true, then sync new user; if false, do not sync new user */
        boolean isSyncNewUsers = syncNewUserStatus.equals("1") ? true : false;
        boolean isSyncMwiOnDns = syncMwiOnStatus.equals("1") ? true : false;
        boolean isSyncMwiOffDns = syncMwiOffStatus.equals("1") ? true : false;
        boolean isSyncVMPilot = syncVMPilotStatus.equals("1") ? true : false;
        
        /* whether the 1st vpilot option (roll back CME to the CUE number) is chosen */
        boolean isVPilotOptionSaved = vmPilotOptionStatus.equals("1") ? true : false;

        /* debug-trace */
        Trace.log_str(Trace.sync_ref, 2, 0, 
                "isSyncNewUsers=" + isSyncNewUsers);
        Trace.log_str(Trace.sync_ref, 2, 0, 
                "isSyncMwiOnDns=" + isSyncMwiOnDns);
        Trace.log_str(Trace.sync_ref, 2, 0, 
                "isSyncMwiOffDns=" + isSyncMwiOffDns);
        Trace.log_str(Trace.sync_ref, 2, 0, 
                "isSyncVMPilot=" + isSyncVMPilot);
        Trace.log_str(Trace.sync_ref, 2, 0, 
                "vmPilotOption=" + (isVPilotOptionSaved ? 1 : 2));
        
        /*  SECTION 1:  Synchronize MWI Dn */
        String mwiOnStatus = "";
        String mwiOffStatus = "";
        // The two MWI sections are independent. A failure in one is recorded and does not stop the
        // other.
        if (isSyncMwiOnDns) {
            try
            {
                /* Do MWI Scavenge */
                syncWorker.syncMWIOnDn("" + form.getMwiOn());
                
                mwiOnStatus = getResources().getMessage("iw.status.update");
                // Using summary.size() as the index numbers items 0, 1, 2, … in the order they are
                // added.
                summary.add(new SummaryItem(summary.size(), 
                        getResources().getMessage("sync.inter.mwion"),
                        mwiOnStatus, false, ""));
            }
            catch (AVMException me)
            {
                mwiOnStatus = getResources().getMessage("iw.status.failure");
                
                summary.add(new SummaryItem(summary.size(), 
                        getResources().getMessage("sync.inter.mwion"),
                        mwiOnStatus, true, me.getMessage()));
            }
        }
        if (isSyncMwiOffDns) {
            try
            {
                /* Do MWI Scavenge */
                syncWorker.syncMWIOffDn("" + form.getMwiOff());
               
                mwiOffStatus = getResources().getMessage("iw.status.update");
                summary.add(new SummaryItem(summary.size(),  
                        getResources().getMessage("sync.inter.mwioff"),
                        mwiOffStatus, false, ""));
            }
            catch (AVMException me)
            {
                mwiOffStatus = getResources().getMessage("iw.status.failure");
                summary.add(new SummaryItem(summary.size(),
                        getResources().getMessage("sync.inter.mwioff"),
                        mwiOffStatus, true, me.getMessage()));
            }
        }
        
        /* SECTION2 : Synchronize VMPilot Dn */
        String vmpilotStatus = "";
      
        /* Monitor the VM trigger success variable */
        boolean isVMTriggerSuccess = true;
        TriggerConfiguration cueVmpilot = null;
        // The trigger is fetched when either the pilot or the new users are synced. The CFNA/CFB
        // update for new users needs its name as the forward target.
        if (isSyncVMPilot || isSyncNewUsers) {
            try {
                cueVmpilot = AppUtil.getSipTriggerAssociated("voicemail");
                
                /* the pilot trigger is stored under the voicemail application */
                cueVmpilot.setAppName("voicemail");
                
            } catch (AVMException avme) {
                /* the voicemail trigger was not found */
                vmpilotStatus = getResources().getMessage("iw.status.failure");
                summary.add(new SummaryItem(summary.size(),
                        getResources().getMessage("iw.ch.vm.no"),
                        vmpilotStatus, true, avme.getMessage())); 
                // A false value skips both the pilot switch below and the CFNA/CFB update of new
                // users. The latter then gets its own failure item in the summary.
                isVMTriggerSuccess = false;
            }
        }
        if (isSyncVMPilot && isVMTriggerSuccess) {
            try {
            	// Option 1 leaves CUE unchanged and sets CME's voicemail number back to the CUE
            	// trigger name. Otherwise CUE's trigger is moved to the CME pilot number.
            	if (isVPilotOptionSaved) {
            		/* need to do rollback in CME */
                    try {                	
                        /* do rollback */
                        rollbackVmNumber(syncWorker.getCmeConnection(),
                        cueVmpilot.getTriggerName());
                		
                        vmpilotStatus = getResources().getMessage("iw.status.update");
                        summary.add(new SummaryItem(summary.size(),
                                getResources().getMessage("iw.ch.vm.no"),
                                vmpilotStatus, false, ""));
                    } catch (AVMException avme) {
                        vmpilotStatus = getResources().getMessage("iw.status.failure");
                        summary.add(new SummaryItem(summary.size(),
                                getResources().getMessage("iw.ch.vm.no"),
                                vmpilotStatus, true, avme.getMessage()));
                    }
                } else {
                	
                	/* do the following steps: 
                	 * update the trigger table in CCN with new pilot number
                	 * select all the users in database and assign 
                	 * CFNA and CFB == new pilot number */                	
                	
                	/* 
                	 * the trigger name is in the form of the aesop VM Pilot number and
                	 * is unique; do the following: 
                	 * remove the old trigger and save the new one
                	 * service activation
                	 */
                	
                	String oldPilotNumber;
                	// An existing trigger is deleted only when no trigger exists yet under the new
                	// pilot number. If one does exist, the check further down fails with the
                	// "already exists" message. Keeping the old trigger in that case means a
                	// failed switch leaves the current pilot trigger in place.
                	if (cueVmpilot.getTriggerName() != null) {
                		
                		if (!AppUtil.isTrigExists(form.getPilotNumber())) {
                			/* delete the old trigger */
                			AppUtil.deleteTrigger("sip", cueVmpilot.getTriggerName());
                		}
                	} else {
                		// With no existing trigger, app name and type are filled in so the save
                		// below creates a new SIP trigger.
                		cueVmpilot.setAppName("voicemail");
                		cueVmpilot.setType("sip");
                	}                	    	
                              	
                	// The old name is read before it is overwritten with the new pilot number.
                	// serviceActivation needs both numbers to move CFNA/CFB from the old pilot to
                	// the new one. It is null when no voicemail trigger existed.
                	oldPilotNumber = cueVmpilot.getTriggerName();
                	
                	/* determine if any trigger is residing in the DB */                	
                	cueVmpilot.setTriggerName(form.getPilotNumber());
                	
                    // This runs after the old trigger may have been deleted. A trigger found here
                    // belongs to the new number itself, so nothing is saved and the CME side is
                    // not touched.
                    if (AppUtil.isTrigExists(cueVmpilot.getTriggerName())) {
                    	vmpilotStatus = getResources().getMessage("iw.status.failure");
                        summary.add(new SummaryItem(summary.size(),
                        		getResources().getMessage("iw.ch.vm.no"),
                        		vmpilotStatus, 
                        		true, 
                        		getResources().getMessage("sync.inter.vmno.err1")));                    	
                    } else if (!AppUtil.isValidTriggerName(cueVmpilot.getTriggerName())) {
                  	    vmpilotStatus = getResources().getMessage("iw.status.failure");
                        String errorMsg = getResources().getMessage("sync.inter.vmno.err2",
                        		cueVmpilot.getTriggerName());
                        summary.add(new SummaryItem(summary.size(),
                        		getResources().getMessage("iw.ch.vm.no"),
                        		vmpilotStatus, true, 
                        		errorMsg));
                    } else {                    	                    	
                    	/* save the new trigger in the DB */
                    	AppUtil.saveTrigger(cueVmpilot);               	                    	
                	
                    	/* service activation in CME --- from pilot number to new pilot number */
                    	serviceActivation(request,syncWorker,"" + form.getPilotNumber(),oldPilotNumber);
                    	
                		vmpilotStatus = getResources().getMessage("iw.status.update");
                		summary.add(new SummaryItem(summary.size(),
                				getResources().getMessage("iw.ch.vm.no"),
                				vmpilotStatus, false, ""));
                    }
                }
            } catch (AVMException avme) {
                vmpilotStatus = getResources().getMessage("iw.status.failure");
                summary.add(new SummaryItem(summary.size(),
                        getResources().getMessage("iw.ch.vm.no"),
                        vmpilotStatus, true, avme.getMessage()));
            }
        }
        
        /* SECTION 3: Synchronized NewUsers */
        if (isSyncNewUsers) {
        
        /* create Users */
        AELocalConnection con = direc.getSysConnection();

        
        /* Create an ArrayList to hold the AVMUsers that are successfully
         * created.  This is used to show the password and PIN in the case
         * of Password and PIN Policy of System Generated.  */
        ArrayList validuserlist = new ArrayList();
        
        try
        {
          // createUsers must run first. It fills failedUsersSet, which createMailboxes and
          // createAdministrators read to skip users. It also fills updatePEList, which
          // updateCFNACFB reads.
          createUsers(con, form, request, getResources(), validuserlist);
          if (validuserlist.size()>0){
            session.setAttribute("InitWizardUserStatus", validuserlist);
            // The flags make the status page show the generated password or PIN of the users kept
            // in validuserlist. Policy 1 is the same value under which createUsers reads those
            // strings back.
            if (SystemPreferences.getPasswordPolicy() == 1) {
              session.setAttribute("InitWizardUserStatusShowPassword", "true");
            }
            if (SystemPreferences.getPinPolicy() == 1) { 
              session.setAttribute("InitWizardUserStatusShowPin", "true");
            }
          }
          String userCreateStatus = "";
          // Example: 3 created and 1 failed gives "3 <success text>, 1 <failure text>". With no
          // selected users both counts are 0, and no summary item is added.
          if (form.getUserCreateSuccessCount() > 0) {
            userCreateStatus = 
              userCreateStatus + form.getUserCreateSuccessCount() + 
              " " + getResources().getMessage("iw.status.success");
          }
          if (form.getUserCreateFailCount() > 0) {
            if (userCreateStatus.length() > 0) {
              userCreateStatus = userCreateStatus + ", ";
            }
            userCreateStatus = 
              userCreateStatus + form.getUserCreateFailCount() + " " + 
              getResources().getMessage("iw.status.failure");
          }
          
          if (userCreateStatus.length() > 0) {
            summary.add(new SummaryItem(summary.size(),
                        getResources().getMessage("iw.status.userCreation"),
                        userCreateStatus, (form.getUserCreateFailCount()>0), 
                        form.getUserFailDetails()));
          }
        }
        catch (AVMException me)
        {
          String userCreateStatus = 
            getResources().getMessage("iw.status.failure");
          summary.add(new SummaryItem(summary.size(),
                      getResources().getMessage("iw.status.userCreation"),
                      userCreateStatus, true, me.getMessage()));
        }
        
        
        /* create Mailboxes */
        try
        {
          createMailboxes(con, form, getResources());
          String mbxCreateStatus = "";
          if (form.getMbxCreateSuccessCount() > 0)
          {
            mbxCreateStatus = mbxCreateStatus + form.getMbxCreateSuccessCount() 
                              + " " + getResources().getMessage("iw.status.success");
          }
          if (form.getMbxCreateFailCount() > 0)
          {
            if (mbxCreateStatus.length() > 0) {
              mbxCreateStatus = mbxCreateStatus + ", ";
            }
            mbxCreateStatus = mbxCreateStatus + form.getMbxCreateFailCount() + " " 
                              + getResources().getMessage("iw.status.failure");
          }
          
          if (mbxCreateStatus.length() > 0) {
            summary.add(new SummaryItem(summary.size(),
                        getResources().getMessage("iw.status.mbxCreation"),
                        mbxCreateStatus, (form.getMbxCreateFailCount()>0),
                        form.getMbxFailDetails()));
          }
        }
        catch (AVMException me)
        {
          String mbxCreateStatus = getResources().getMessage("iw.status.failure");
          summary.add(new SummaryItem(summary.size(),
                      getResources().getMessage("iw.status.mbxCreation"),
                      mbxCreateStatus, true, me.getMessage()));
        }
        
        /* create Administrators */
        try {                
            // Errors are dropped here, and no summary item is recorded for administrators.
            createAdministrators(con, form);
        } catch  (AVMException me) {
             /* silently handle the error */
        }
       
        /* do the update of the CFNA and CFB for the newly provisioned 
         * PE/extension */
        if (isVMTriggerSuccess) {
            try {        
                // A false result means no extension was given, so no summary item is added.
                if (updateCFNACFB(form, request, syncWorker, cueVmpilot.getTriggerName())) {
                    String newUserStatus = getResources().getMessage("iw.status.update");
                    summary.add(new SummaryItem(summary.size(),
                			getResources().getMessage("sync.inter.cfna"),
                			newUserStatus, false, ""));
                }        
            } catch (AVMException avme) {
                String newUserStatus = getResources().getMessage("iw.status.failure");
                
                summary.add(new SummaryItem(summary.size(),
                        getResources().getMessage("sync.inter.cfna"),
                        newUserStatus, true, avme.getMessage()));
            } /* try */
        } else {
        	/* do not do the service activation in CME if there is not voicemail
        	 * trigger in the CUE database. If there is no voicemail trigger then
        	 * update the summary with failure message. */
        	String newUserStatus = getResources().getMessage("iw.status.failure");
            
            summary.add(new SummaryItem(summary.size(),
                    getResources().getMessage("sync.inter.cfna"),
                    newUserStatus, true, 
                    getResources().getMessage("sync.inter.cfna")));
        }
        } /* isSyncNewUsers */
        
        /* SECTION 4: Synchronize Wrongly Associated Users  */
        if (form.getUsersWronglyAssociatedCheckbox()) {
            
        /* Now do the actual update of all the users checked into CME */    
        syncWorker.syncWronglyAssociatedUsers(form.getUsersWronglyAssociatedChecks(),
                                              form.getSiteName());
            
            // No result from the worker is examined here; the item is recorded as updated.
            String wrongUserStatus = 
                getResources().getMessage("iw.status.update");
            
            summary.add(new SummaryItem(summary.size(),
                    getResources().getMessage("cme.sync.site.assoc"),
                    wrongUserStatus, false, ""));
        }
        
        return summary;
    }
    
    /**
     * @param ITSConnection connection
     * @param tiggerName
     * @throws AVMException if the CME connection is not authenticated
     *  
     * Description:
     * Set the voicemail number in CME back to the given trigger name,
     * or remove it when there is none.
     */
    private void rollbackVmNumber(ITSConnection itsConn, String triggerName) throws AVMException
    {
        // The sub-command follows the mode line it belongs to. Example: trigger "1234" gives
        // ["telephony-service", " voicemail 1234"]. A null or empty name gives " no voicemail"
        // instead.
        ArrayList commandSet = new ArrayList();
        commandSet.add("telephony-service");
        
        if (triggerName == null || triggerName.length() == 0) {
            commandSet.add(" no voicemail");
        } else {
            commandSet.add(" voicemail " + triggerName);
        }
        
        try
        {
            itsConn.executeConfigCLI(commandSet);  
        }
        catch (ClientNotAuthenticatedException e)
        {
            /* the CME connection is no longer authenticated */
            Trace.log_str(Trace.sync_ref, 2, 0, 
                    getResources().getMessage("error.login.lostipcontact") 
                    + " Unable to rollback the voicemail number");
            // A lost CME login is turned into an AVMException so the caller records a failure in
            // the summary.
            throw new AVMException(getResources().getMessage("error.login.lostipcontact") 
                    + " Unable to rollback the voicemail number.");
        }
    } 
    
    private void serviceActivation(HttpServletRequest request,             
            ITSSyncWorker syncWorker, String newPilotNumber, String oldPilotNumber) throws AVMException {
        /* building array*/       
        HttpSession session = request.getSession();
        AELocalConnection con = ((AVMDirectory) session.getAttribute("DBConn")).getSysConnection();
               
        ITSConnection itsConn = syncWorker.getCmeConnection();
        
        /*
         * move the CFNA/CFB of all users' extensions from the old pilot number
         * to the new one
         */
        AEUserManipulator aum =  (AEUserManipulator)
            (con.getObjectManipulator(AesopSystemObject.OBJ_USER));
        
        // This covers every user in the system, not only the new ones, since all forwards to the
        // old pilot must move.
        ArrayList userlist = aum.getList();

        // Create arrays to hold user info.
        String[] primExtensions = new String[userlist.size()];
        ArrayList outputsetlist = new ArrayList();
        ArrayList outputUpdateSet;    

        // Populate arrays with info
        outputUpdateSet = new ArrayList();
        // The worker fills this list; it starts as one empty inner list.
        outputsetlist.add(outputUpdateSet);
        
        AVMUser user;
        for (int i= 0; i < userlist.size(); i++)
        {
            user = (AVMUser)userlist.get(i);
            primExtensions[i] = user.getPrimaryExtension();
        }

        try {
            itsConn.prepareServiceActivationCLI(primExtensions, newPilotNumber, oldPilotNumber, 
                    true, false, false, outputsetlist, true);
        } catch (ClientNotAuthenticatedException e1) {
            Trace.log_str(Trace.sync_ref, 2, 0, 
                    getResources().getMessage("error.login.lostipcontact") 
                    + " Unable to update the CFNA/CFB of the extensions.");
            throw new AVMException(getResources().getMessage("error.login.lostipcontact") 
                    + " Unable to update the CFNA/CFB of the extensions.");
        }        
    }
    
    /**
     * @param InteractiveSyncForm form
     * @param HttpServletRequest request
     * @param ITSSyncWorker syncWorker
     * @param triggerName
     * @return true if the extensions were updated, false if there was nothing to update
     * @throws AVMException
     * 
     * Description:
     * Update CFNA and CFB of the newly provisioned extensions in CME
     */
    private boolean updateCFNACFB(InteractiveSyncForm form, HttpServletRequest request, ITSSyncWorker syncWorker, String triggerName) throws AVMException {
    	
        HttpSession session = request.getSession();
        AELocalConnection con = ((AVMDirectory) session.getAttribute("DBConn")).getSysConnection();
        // Both the connection and the extension list come from the state of this request and the
        // sync that preceded it.
        ITSConnection itsConn = syncWorker.getCmeConnection();
        
        /* get the list of extensions to do the CFNA/CFB option */
        ArrayList updatePEList = form.getUpdatePEList();
               
        // An empty list means no selected user had an extension. CME is not contacted and false is
        // returned.
        if ( updatePEList.size() == 0 ) {
            /* nothing to update */
            return false;
        }

        String[] updatePENames = new String[updatePEList.size()];

        // The array is sized to the list, so toArray fills it in place.
        updatePENames = (String[])updatePEList.toArray(updatePENames);
        
        ArrayList outputUpdateSet = new ArrayList();
        outputUpdateSet.add(new ArrayList());
     
        /* do remaining part of the service actvation */
        try {
            // No old pilot is passed; the extensions only get CFNA/CFB set to triggerName.
            ArrayList executionBatch = itsConn.prepareServiceActivationCLI(
               updatePENames,
               triggerName,
               null,
               false,
               false,
               true,
               outputUpdateSet,
               false);
            
            // The CUE users already exist at this point. A failure here leaves them created with
            // CME forwards not updated.
            itsConn.executeBatchConfigCLI(executionBatch);       
        } catch (ClientNotAuthenticatedException e1) {
            /* user not authenticated - rethrown as AVMException */    
            Trace.log_str(Trace.sync_ref, 2, 0, 
                    "Successfully written to System but unable to update the ITS Router with the data.");
            throw new AVMException(getResources().getMessage("error.login.lostipcontact") 
                    + ". Unable to update the ITS Router with the data.");  
        }
        
        return true;
    }
    
    /**
     * Retrieve the primary extension of the user with the given username @see AVMUser
     * @param userlist
     * @param username the username
     * @return the primary extension, or null if no such user is in the list
     */
    private String getPrimaryExtension(ArrayList userlist, String username) {        
        // The username is compared exactly. The first match wins, and null means no user had that
        // name.
        for ( int i=0; i < userlist.size(); i++) {
            AVMUser user = (AVMUser)userlist.get(i);
            if ( (user.getUsername()).equals(username) ) {
                return user.getPrimaryExtension();
            }
        }
        return null;
    }
    
    /**
     * @param mwiOnDns
     * @return
     * Description:
     * check if mwiOnDns exist in Aesop database
     */
    private boolean isMWIOnDnExistsInAesop(ArrayList mwiOnDns) {
        try {
            String aesopMwiOnDns = SysdbCRSRepository.getMwiOnDn();
            // Each CME DN is cut at its first dot before comparing with the stored DN. Example:
            // "5000.1" matches a stored "5000".
            for (int i=0; i<mwiOnDns.size(); ++i) {
                if (aesopMwiOnDns.equals(removeDots((String)mwiOnDns.get(i)))) {
                    return true;
                }
            }
            /* if there are no mwionDn, then looking whats in the Aesop field */
            if (mwiOnDns.size() == 0 && aesopMwiOnDns.equals(""))
            	return true;
            else
            	return false;
        } catch (AVMException me) {
            // A read error counts as "not existing", so the MWI field is shown.
            return false;
        }   
    }
    
    /**
     * @param mwiOffDns
     * @return
     * Description:
     * check if mwiOffDns exist in Aesop database
     */
    private boolean isMWIOffDnExistsInAesop(ArrayList mwiOffDns) {
        try {
            String aesopMwiOffDns = SysdbCRSRepository.getMwiOffDn();
            for (int i=0; i<mwiOffDns.size(); ++i) {
                if (aesopMwiOffDns.equals(removeDots((String)mwiOffDns.get(i)))) {
                    return true;
                }
            }
            /* if there are no mwioffDn, then looking whats in the Aesop field */
            if (mwiOffDns.size() == 0 && aesopMwiOffDns.equals(""))
            	return true;
            else
            	return false;
        } catch (AVMException me) {
            return false;
        }
    }
    
    /**
     * @param dnOrg
     * @return substring of dnOrg
     * 
     * Description:
     * method to cut the string at the first dot, if any
     */
    private String removeDots(String dnOrg) {
        // Example: "5000.1" gives "5000", "5000" stays "5000", and ".5" gives "".
        int dotPos = dnOrg.indexOf(".");
        String dn = "";
        if (dotPos != -1) {
            dn = dnOrg.substring(0, dotPos);
        } else {
            dn = dnOrg;
        }
        return dn;
    }
    
    /**
     * @param con
     * @param form
     * @param msgs
     * @throws AVMException
     * 
     * Attempt to add a mailbox for each checked user whose user
     * creation did not fail.  
     */
    private void createMailboxes(AELocalConnection con,
    		InteractiveSyncForm form, MessageResources msgs) throws AVMException
    {
        String[] mb = form.getMailboxesCheck();
        AEMailboxManipulator mbm = new AEMailboxManipulator(con);
        ArrayList failList = new ArrayList();
        int successCount = 0;
        int failCount = 0;
        
        for (int i=0; i < mb.length; i++)
        {
            // Users whose creation failed are skipped, but still counted as mailbox failures, so
            // the counts add up to the number of checked mailboxes.
            if (form.getFailedUsersSet().contains(mb[i])) {
                /* mailbox creation failure -- part of user create */
                failCount++;
                Trace.log_str(Trace.user_ref, 1, 10,
                        "Skipping mailbox creation for " + mb[i]);
                failList.add(msgs.getMessage("iw.status.mbxskip",mb[i]));
            } else
            {
                try
                {
                    // Each mailbox failure is recorded on its own, and the loop goes on.
                    mbm.simpleAdd(mb[i]);
                    successCount++;
                }
                catch (AVMException me)
                {
                    failCount++;
                    Trace.log_str(Trace.user_ref, 1, 
                            10,me.getMessage());
                    failList.add(msgs.getMessage("iw.status.mbxfail",
                            new Object[] {mb[i], me.getMessage()}));
                }
            }
        }
        form.setMbxCreateSuccessCount(successCount);
        form.setMbxCreateFailCount(failCount);
        form.setMbxFailDetails(failList);
    }
    
    /**
     * @param con
     * @param form
     * @param request
     * @param msgs
     * @param userlist
     * @throws AVMException
     * 
     * Description:
     * create users according to the AVMUser. Set password & pin generated property.
     */
    private void createUsers(AELocalConnection con,
    		InteractiveSyncForm form, HttpServletRequest request, 
            MessageResources msgs, ArrayList userlist) throws AVMException
    {
        /* ----- User section ----- */
        AEUserManipulator aum =  (AEUserManipulator)
            (con.getObjectManipulator(AesopSystemObject.OBJ_USER));
        ArrayList newITSUsers =  form.getNewITSUsers();
        AVMUser user = null;
        int successCount = 0;      
        int failCount = 0;
        
        String[] users = form.getUsersCheck();
        
        // Create ArrayList to store status info for failed creates.
        ArrayList failList = new ArrayList();
        
        /* 
         * Create another arraylist to indicate if the pe needs to updated. 
         * This will be used as an input to the service activation module
         * */
        ArrayList updatePEList = new ArrayList();
        // The set is reset on every run. Otherwise failures from an earlier sync would make later
        // mailbox and administrator steps skip users.
        form.setFailedUsersSet(new HashSet());
        
        // Retrieve the passwords and PIN policies.
        int passwordPolicy, pinPolicy;
        passwordPolicy = SystemPreferences.getPasswordPolicy();
        pinPolicy = SystemPreferences.getPinPolicy();
        
        // Only users from the diff are created, and only if their username is among the checked
        // names.
        for ( int i=0; i < newITSUsers.size(); i++)
        {
            try
            {
            	/* determine iff any user name is selected in the jsp file */
                boolean isSelected = false;
                
                user = (AVMUser)newITSUsers.get(i);
                
                for (int j=0; j < users.length; j++) {
                    if (users[j].equals(user.getUsername())) {
                        isSelected = true;
                        break;
                    }
                } /* for - users */
                
                /* create users that are selected */
                if (isSelected) {
                    /* clear the user's name, password and PIN fields */
                    user.setFirstName(null);
                
                    user.setLastName(null);
                    user.setNickName(null);
                    user.setDisplayName(null);
                    user.setPassword(null);
                    user.setPIN(null);
                          
                    // set the extension - already set the PE from the Sync page. Just check for null.
                    String primaryExten = request.getParameter("pe" + user.getUsername());
                    // Throwing here is caught below. The user then counts as failed and is added
                    // to failedUsersSet.
                    if ((primaryExten != null) && containsControlChars(primaryExten)) {
                        throw new AVMException("Invalid primary extension");
                    }
                    // "none" clears the extension. A missing parameter keeps the extension the
                    // user already had.
                    if ((primaryExten != null) && (primaryExten.equals("none"))) {
                        user.setPrimaryExtension("");
                    } else if (primaryExten != null) {
                        user.setPrimaryExtension(primaryExten);
                    }
                
                    // Add user object to storage in System
                    aum.Add(user);
                
                    // get the generated strings
                    boolean generateFlag = false;
                    
                    // The generation flag is set when the policy is 0.
                    AEUserManipulator.setUserPasswordGen(user.getUsername(),
                            (passwordPolicy == 0));
                    AEUserManipulator.setUserPinGen(user.getUsername(),
                            (pinPolicy == 0));
                    
                    // If the password and/or PIN Policy is System Generated we'll
                    // need to add an AVMUser to the list of valid entries.
                    if (passwordPolicy == 1) {
                        generateFlag = true;
                        user.setPassword(AEUserManipulator.getUserPassword(user.getUsername()));
                    } else {
                        user.setPassword(null);
                    }
                    if (pinPolicy == 1) {
                        generateFlag = true;
                        user.setPIN(AEUserManipulator.getUserPin(user.getUsername()));
                    } else {
                        user.setPIN(null);
                    }
                
                    // fix the site name for the remote site. - this is needed only for sites other than local
                    if ( !form.getSiteName().equals("local"))
                    {
                        // get the newly created user
                        LocalUser localUser = (LocalUser)UserHelper
                                .getLocalUser(user.getUsername());
                    
                        // set the site to the remote site that the user is created in
                        try
                        {
                            if (localUser != null)
                            {
                                localUser.setSiteName(form.getSiteName());
                            }
                        }
                        catch (AesopEntityException aee)
                        {
                            Trace.log_str(Trace.sync_ref, 1, 0, 
                                    "AesopEntityException: " + aee.getMessage());
                        }
                    }
                
                    if (generateFlag == true) {
                        userlist.add(user);
                    }
                    successCount++;
                    
                    /* updatePE List - every extension given on the sync page
                     * (other than "none") gets its CFNA and CFB updated */
                    if (primaryExten != null && !primaryExten.equals("none")) {
                        updatePEList.add(primaryExten);
                    }
                } /* isSelected */
            }
            catch (AVMException me)
            {
                // Any failure after aum.Add, for example when reading a generated password, also
                // counts the user as failed.
                failCount++;
                Trace.log_str(Trace.user_ref, 1, 
                        10,me.getMessage());
                failList.add(msgs.getMessage("iw.status.userfail",
                        new Object[] {user.getUsername(), me.getMessage()}));
                form.getFailedUsersSet().add(user.getUsername());
            }
        }
        form.setUserCreateSuccessCount(successCount);
        form.setUserCreateFailCount(failCount);
        form.setUserFailDetails(failList);
        form.setUpdatePEList(updatePEList);
    }
    
    /**
     * @param value
     * @return true if the value contains a line break or other control character
     */
    private static boolean containsControlChars(String value) {
        // Character.isISOControl matches U+0000–U+001F and U+007F–U+009F. Example: "12\n34"
        // returns true.
        for (int i = 0; i < value.length(); i++) {
            if (Character.isISOControl(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * @param con
     * @param form
     * @throws AVMException
     * 
     * Description:
     * function to add users into administrators group
     */
    public void createAdministrators(AELocalConnection con,
            InteractiveSyncForm form) throws AVMException
    {
        String[] admin = form.getAdminCheck();
        AEGroupManipulator gm = (AEGroupManipulator) con.getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        // Users whose creation failed are skipped. A failure to add one member is only logged, and
        // the loop continues.
        for (int i=0; i < admin.length; i++)
        {
            // if the user failed user creation, skip
            if (form.getFailedUsersSet().contains(admin[i]))
            {
                /* skip administrator-group */
                Trace.log_str(Trace.user_ref, 1, 10,
                        "Skipping adding member to Administrators " + admin[i]);
            } else
            {
                try
                {
                    int status = gm.AddMemberToGroup(admin[i], "Administrators");
                    if (status == 1000) {
                        throw new AVMException(status, "Success adding member to Administrators");
                    }
                }
                catch (AVMException me)
                {
                    Trace.log_str(Trace.user_ref, 1, 10,me.getMessage());
                }
            }
        }
    }
}

/*
 * Runs the initialization wizard's commit as a background thread. run sets a recovery flag through
 * a shell script under the aesop.home directory, calls doStepCommit to apply the form's choices
 * step by step, and clears the flag again in a finally block. Each step writes statusMessage for
 * progress and appends a SummaryItem (index, step label, outcome text, error flag, detail) to the
 * status list; most step failures are caught and recorded so later steps still run. createUsers
 * stores the set of usernames it created on the form, and mailbox creation, Administrators
 * membership and per-site service activation act only on names in that set. Deploy mode 0 takes
 * the CCM path with a background CTI port puller, and mode 1 takes the multi-site CME path.
 */
package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.ccm.CTIPuller;
import com.cisco.aesop.gui.cme.ClientNotAuthenticatedException;
import com.cisco.aesop.gui.cme.EPhone;
import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.gui.voiceview.VoiceViewSubsystem;
import com.cisco.aesop.gui.workflow.AppUtil;
import com.cisco.aesop.gui.workflow.CTIPort;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.BadSyntaxException;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AELocalConnection;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.sa.InitWizardForm;
import com.cisco.aesop.vmgui.framework.sa.SummaryItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.struts.util.MessageResources;

/**
 * One commit run. It is built from the wizard form, the AAA interface and the message bundle, and
 * then started as a thread; the public getters report progress and results while run works.
 */
public class CommitThread extends Thread {
	
	private InitWizardForm form;
	private MessageResources messageResources;
	private CueAaaIntf cueAaa;
	private String statusMessage;							// progress message of the commit
	/**
	 * SummaryItems in step order. Each item's index is status.size() at the moment it is added, so
	 * the indexes run 0, 1, 2 and so on in insertion order.
	 */
	private ArrayList status;
	private ArrayList userPasswordStatus;						// for users and their passwords.

	public CommitThread(InitWizardForm form, CueAaaIntf cueAaaIntf, MessageResources messageResources) {
		this.form = form;
		this.messageResources = messageResources;
		this.cueAaa = cueAaaIntf;
		statusMessage = "";
		status = new ArrayList();
		userPasswordStatus = new ArrayList();
	}
	
	/**
	 * Returns the text last written by doStepCommit or its helpers, for example the user creation
	 * label followed by " ... 75%".
	 */
	public String getStatusMessage() {
		return statusMessage;
	}
	
	/**
	 * Holds only users created while password policy 1 or PIN policy 1 was chosen. Each one
	 * carries the password or PIN that createUsers read back from the system.
	 */
	public ArrayList getUserPasswordStatus() {
		return userPasswordStatus;
	}
	
	/**
	 * A failure to set the flag is turned into an AVMException. No commit step then runs, but the
	 * finally block still clears the flag.
	 */
	public void run() {
		try {
			try {
				Trace.log_str(Trace.init_ref, 1, 10, "Running /bin/setrecoveryflag.sh INIT_WZ_COMMIT_INPROGRESS");
				// The script path is the aesop.home property (empty string if unset) plus
				// /bin/setrecoveryflag.sh. waitFor blocks until the script ends, so the flag is in
				// place before any commit step starts.
				Runtime.getRuntime().exec(System.getProperty("aesop.home", "") + "/bin/setrecoveryflag.sh INIT_WZ_COMMIT_INPROGRESS").waitFor();
				Trace.log_str(Trace.init_ref, 1, 10, "Done...");
			} catch (IOException e) {
				throw new AVMException("Unable to execute the recovery script. " + e.getMessage());
			} catch (InterruptedException e) {
				throw new AVMException("Thread interrupted while waiting for recovery script to end. " + e.getMessage());
			}
			// The status list is given to the form before any step runs, and the steps append to
			// the same list object held in this thread.
			form.setCommitStatus(status);
			doStepCommit(form);
		} catch (AVMException e) {
			Trace.log_str(Trace.init_ref, 1, 8, e.getMessage());
		} finally {
			// Errors while clearing the flag are only traced, so they never replace an exception
			// already leaving the try block.
			try {
				Trace.log_str(Trace.init_ref, 1, 10, "Running /bin/unsetrecoveryflag.sh INIT_WZ_COMMIT_INPROGRESS");
				Runtime.getRuntime().exec(System.getProperty("aesop.home", "") + "/bin/unsetrecoveryflag.sh INIT_WZ_COMMIT_INPROGRESS").waitFor();
				Trace.log_str(Trace.init_ref, 1, 10, "Done...");
			} catch (IOException e) {
				Trace.log_str(Trace.init_ref, 1, 10, "Unable to execute the unset recovery script. " + e.getMessage());
			} catch (InterruptedException e) {
				Trace.log_str(Trace.init_ref, 1, 10, "Thread interrupted while waiting for unset recovery script to end. "
						+ e.getMessage());
			}
		}
		Trace.log(Trace.init_ref, 1, 9);
	}
	
	/**
	 * Applies the steps in a fixed order: deploy-mode login or site save, system preferences,
	 * users, mailboxes, administrators, MWI, applications, operator number, mode-specific work,
	 * then an optional config save. Users must come before mailboxes, administrators and service
	 * activation, because those steps test the successful-users set that createUsers stores on the
	 * form.
	 */
	private void doStepCommit(InitWizardForm theForm) throws AVMException {
		
		// Refuses to run once an application mode is set. The mode 0 and mode 1 paths set MODE_CCM
		// or MODE_ITS near their end, so a second commit after either one stops here.
		if(SystemPreferences.getApplicationMode() != SystemPreferences.MODE_NONE)
			throw new AVMException("System has already been initialized");
		
		// Set only in deploy mode 0, where the puller starts pulling at once and the CTI port wait
		// near the end uses it. In mode 1 it stays null and that wait is not reached.
		CTIPuller puller = null;
		
		// save the CCM login or the CME sites, depending on the deployment mode
		if (theForm.getDeployMode() == 0)
			puller = saveCCMLogin(theForm);
		else
			saveCMESites(theForm);
		
		// first save system preferences
		statusMessage = messageResources.getMessage("step.4") + " ... 50%";
		try {
			// All six settings share one try block. The first failure skips the rest and yields a
			// single failure item for step.4; if none fails, one update item is added.
			SystemPreferences.setPasswordPolicy(theForm.getRadioPassword());
			SystemPreferences.setPinPolicy(theForm.getRadioPin());
			SystemPreferences.setSystemDefaultLanguage(theForm.getDefaultLanguage());
			VoiceMailUtilities.setDefaultExpiryTime(theForm.getDefaultExpiryTime());
			VoiceMailUtilities.setDefaultMailboxSize(theForm.getDefaultMailboxSize());
			VoiceMailUtilities.setDefaultMessageSize(theForm.getDefaultMessageSize());
			status.add(new SummaryItem(status.size(),messageResources.getMessage("step.4"), messageResources.getMessage("iw.status.update"), false, ""));
		} catch (AVMException e) {
			status.add(new SummaryItem(status.size(),messageResources.getMessage("step.4"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
			Trace.log_str(Trace.init_ref, 1, 10, e.getMessage());
		} catch (sysdbException e) {
			status.add(new SummaryItem(status.size(),messageResources.getMessage("step.4"),messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
			Trace.log_str(Trace.init_ref, 1,10, e.getMessage());		
		}
		// next create users
		// First login so that we can create other users and update other properties
		AELocalConnection authentication = new AELocalConnection("","");
		try {
			// A failed login is only traced. The user and mailbox steps below still run and report
			// their own failures.
			authentication.trustedLogin();
		} catch (LoginException e) {
			Trace.log_str(Trace.init_ref,1,10,e.getMessage());
		}
		try {
			statusMessage = messageResources.getMessage("iw.status.userCreation") + " ...";
			// createUsers fills the success and fail counts, the failure details and the
			// successful-users set on the form, and the summary below is built from those values.
			createUsers(theForm,userPasswordStatus); 
			String statusSummaryMsg = "";
			// Example: 3 created and 1 failed gives "3 <success text>, 1 <failure text>", marked
			// as an error because the fail count is above zero. With 0 created and 0 failed, no
			// item is added.
			if (theForm.getUserCreateSuccessCount() > 0)
				statusSummaryMsg += theForm.getUserCreateSuccessCount() + " " + messageResources.getMessage("iw.status.success");
			if (theForm.getUserCreateFailCount() > 0) {
				if (statusSummaryMsg.length() > 0)
					statusSummaryMsg += ", ";
				statusSummaryMsg += theForm.getUserCreateFailCount() + " " + messageResources.getMessage("iw.status.failure");
			}
			if (statusSummaryMsg.length() > 0)
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.userCreation"),
					statusSummaryMsg,
					theForm.getUserCreateFailCount() > 0, theForm.getUserFailDetails()));
		} catch (AVMException e) {
			status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.userCreation"),
					messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
		}

		// then create mailboxes
		try {
			statusMessage = messageResources.getMessage("iw.status.mbxCreation") + " ...";
			// createMailboxes leaves its counts and details on the form; the summary text is built
			// the same way as for users.
			createMailboxes(theForm);
			String statusSummaryMsg = ""; 
			if (theForm.getMbxCreateSuccessCount() > 0)
				statusSummaryMsg += theForm.getMbxCreateSuccessCount() + " " + messageResources.getMessage("iw.status.success");
			if (theForm.getMbxCreateFailCount() > 0) {
				if (statusSummaryMsg.length() > 0)
					statusSummaryMsg += ", ";
				statusSummaryMsg += theForm.getMbxCreateFailCount() + " " + messageResources.getMessage("iw.status.failure");
			}
			if (statusSummaryMsg.length() > 0)
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.mbxCreation"),
					statusSummaryMsg, theForm.getMbxCreateFailCount() > 0,
					theForm.getMbxFailDetails()));
		} catch (AVMException e) {
			status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.mbxCreation"),
					messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
		}

		// now add users to the Administrators group
		createAdministrators(theForm);
		
		// set mwi
		try {
		    statusMessage = messageResources.getMessage("iw.status.mwi") + " ...";
		    // Dial numbers for MWI on and off are stored only for the outcall method; the method
		    // string is stored in every case. Catching Exception records unchecked failures as an
		    // MWI failure item too.
		    if (theForm.getMwiMethod().equals("outcall"))
		    	SysdbCRSRepository.setMwiDns(theForm.getSelectedMwiOn(), theForm.getSelectedMwiOff());
		    SysdbCRSRepository.setSIPMWIMethodString(theForm.getMwiMethod());
		    status.add(new SummaryItem(status.size(),messageResources.getMessage("iw.status.mwi"), messageResources.getMessage("iw.status.success"), false, ""));
		} catch (Exception e) {
			status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.mwi"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
			Trace.log_str(Trace.init_ref, 1, 10, "Exception setting MWI: " + e.getMessage());
		}
		// next save Voicemail application
		try {
		    statusMessage = messageResources.getMessage("iw.status.vm") + " ...";
	    	Trace.log_str(Trace.init_ref, 1, 10, "Voicemail Number: " + theForm.getVmnumber());
			// The last argument is true only in deploy mode 0, so the same call serves both deploy
			// paths.
			AppUtil.saveStandardApplication("voicemail", theForm.getVmnumber(), -1, true, (theForm.getDeployMode()==0));
		    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.vm"), messageResources.getMessage("iw.status.success"), false, ""));
		} catch (AVMException e) {
		    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.vm"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
		    Trace.log_str(Trace.init_ref, 1, 10, "AVMException: " + e.getMessage());
		}

		// The AvT application is saved only when a number was entered. An empty number adds no
		// status item.
		if (theForm.getPmNumber().length() > 0) {
			// next save AvT application
			try {
			    statusMessage = messageResources.getMessage("iw.status.pm") + " ...";
		    	Trace.log_str(Trace.init_ref, 1, 10, "AvT Number: " + theForm.getPmNumber());
				AppUtil.saveStandardApplication("promptmgmt", theForm.getPmNumber(), -1, true, (theForm.getDeployMode()==0));
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.pm"), messageResources.getMessage("iw.status.success"), false, ""));
			} catch (AVMException e) {
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.pm"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
			    Trace.log_str(Trace.init_ref, 1, 10, "AVMException: " + e.getMessage());
			}
		}
		// set the operator number
		VoiceMailUtilities.setDefaultOperatorNumber(theForm.getOperatorExtn());
		
		// next save AA application
		if (theForm.getAanumber().length() > 0) {
			try {
				statusMessage = messageResources.getMessage("iw.status.aa") + " ...";
				Trace.log_str(Trace.init_ref, 1, 10, "AA Number: " + theForm.getAanumber() +
				" oper extn: " + theForm.getAaoperatorExtn());
				// The aa operator extension is saved before the standard application record. If it
				// throws, the standard save is skipped and one failure item covers both.
				AppUtil.saveAAApplication(cueAaa, theForm.getAaoperatorExtn());
				AppUtil.saveStandardApplication("autoattendant", theForm.getAanumber(), -1, true, (theForm.getDeployMode()==0));
				status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.aa"), messageResources.getMessage("iw.status.success"), false, ""));
			} catch (AVMException e) {
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.aa"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
			    Trace.log_str(Trace.init_ref, 1, 10,"AVMException:" + e.getMessage());
			}
		}
		
		// The provider hostname comes from site 0, so this path needs at least one site. A failure
		// here is only traced and adds no status item.
		if(theForm.getDeployMode() == 1)
		{
			// set the provider hostname to the hostname of the first site
			try
			{
				SysdbCRSRepository.setSipProviderHostname(theForm.getSiteHostnameArray()[0]);
			}
			catch(AVMException ae)
			{
				Trace.log_str(Trace.init_ref, 1, 10, "AVMException: Sip Hostname: " + ae.getMessage());
			}
			
			// activate service through the command line
			for(int i = 0; i < theForm.getMultiSiteInputCount(); i++)
			{
				// Each site gets its own label, with the site name in parentheses, and its own
				// success or failure item. A failed activation at one site does not stop the
				// remaining sites.
				String servStr = messageResources.getMessage("iw.status.ios.cli") + " (" +
				theForm.getSiteNameArray()[i] + ")";
				try
				{
					statusMessage = servStr + " ...";
					ITSServiceActivation(theForm,i);
					status.add(new SummaryItem(status.size(),servStr,
							messageResources.getMessage("iw.status.success"), false, ""));
				}
				catch(AVMException e)
				{
					status.add(new SummaryItem(status.size(), servStr,
						messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
				}
			}
			
			// The mode is set after the loop, whatever the per-site outcomes were.
			SystemPreferences.setApplicationMode(SystemPreferences.MODE_ITS);
		}
		
		if (theForm.getDeployMode() == 0) {			
			// The provider list is the primary address plus the optional secondary and tertiary
			// ones, joined by commas. For example, primary A, an empty secondary and tertiary C
			// give "A,C".
			String jtapiProviderList = theForm.getIpaddress();
	
			if (theForm.getJtapiSecondary().length() > 0)
				jtapiProviderList += "," + theForm.getJtapiSecondary();
			if (theForm.getJtapiTertiary().length() > 0)
				jtapiProviderList += "," + theForm.getJtapiTertiary();
			
			// save jtapi provider ips and authorization user and password
			try {
		        statusMessage = messageResources.getMessage("iw.status.jtapi") + " ...";
				SysdbCRSRepository.setJtapiProviderIPAddress(jtapiProviderList);
				SysdbCRSRepository.setJtapiProviderUsername(theForm.getJtapiUser());
				SysdbCRSRepository.setJtapiProviderPassword(theForm.getJtapiPassword());
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.jtapi"), messageResources.getMessage("iw.status.update"), false, ""));
			} catch (AVMException e) {
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.jtapi"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
				Trace.log_str(Trace.init_ref, 1, 10, "AVMException: " + e.getMessage());
			}	
			
			// wait for the CTI ports to be pulled and save them back to Sysdb
			statusMessage = messageResources.getMessage("iw.status.cti") + " ...";
			// Polls once a second until the puller started in saveCCMLogin reports 100. An
			// interrupt is ignored and the wait continues.
			while (puller.getPercentDone() < 100) {
				try {
			      sleep(1000);
			    } catch (InterruptedException e) {
			      //do nothing
			    }
			}
			try {
			      String stringOfPhones = "";
			      // At most max numbers are kept. Numbers of 16 or more characters are dropped and
			      // do not count toward max.
			      int max = Llama.getMaxPortCount();
			      int counter = 0;
			      ArrayList ctiNumbers = puller.getNumbers();
			      int numNumbers = ctiNumbers.size();
			      // The loop stops once counter reaches max. For example, with max 2 and numbers
			      // 1001, a 16-character number, then 1002, the result is "1001,1002".
			      for(int i = 0; i < numNumbers && counter < max; i++)
			      {
			        if(((CTIPort)ctiNumbers.get(i)).getNumber().length() < 16)
			        {
			          // only numbers shorter than 16 characters are saved
			          if(counter > 0) stringOfPhones += ","; //don't add a comma on the first one
			          stringOfPhones += ((CTIPort)ctiNumbers.get(i)).getNumber();
			          counter++;
			        }
			      }
			      SysdbCRSRepository.setCTIPortString(stringOfPhones);
			      // The warning compares the number of pulled ports with max, not the number
			      // saved, and passes max as the message argument.
			      if(numNumbers > max)
			        status.add(new SummaryItem(status.size(),messageResources.getMessage("iw.status.cti"),
			          messageResources.getMessage("iw.status.warning"), true,
			          messageResources.getMessage("iw.status.ctiwarnmsg",Integer.toString(max))));
			      else
			        status.add(new SummaryItem(status.size(),messageResources.getMessage("iw.status.cti"),
		        		  messageResources.getMessage("iw.status.success"), false, ""));
			    } catch (AVMException e) {
			      status.add(new SummaryItem(status.size(),messageResources.getMessage("iw.status.cti"),
			        messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
			      Trace.log_str(Trace.init_ref, 1, 10, "AVMException: " + e.getMessage());
			    }		
    
			// Set after the CTI port step, whatever its outcome.
			SystemPreferences.setApplicationMode(SystemPreferences.MODE_CCM);
	
		}
		
		// finally write into running 
		try {
			// The configuration is saved only when the form's option equals 1. Otherwise this step
			// adds no status item.
			if (theForm.getSaveRunning() == 1) {
		        statusMessage = messageResources.getMessage("iw.status.write") + " ...";
				SystemPreferences.saveConfig();
			    status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.write"), messageResources.getMessage("iw.status.success"), false, ""));
			}
		} catch (AVMException e) {
			status.add(new SummaryItem(status.size(), messageResources.getMessage("iw.status.write"), messageResources.getMessage("iw.status.failure"), true, e.getMessage()));
		}

	}
	
	// save the CCM login and start pulling the CTI ports in the background
	private CTIPuller saveCCMLogin(InitWizardForm theForm) throws AVMException {
		// Credentials go into preferences before the puller starts. The puller is returned without
		// waiting, so pulling overlaps the following steps until doStepCommit waits for it.
		SystemPreferences.setCAUsername(theForm.getUsername());
        SystemPreferences.setCAPassword(theForm.getPassword());
        Trace.log_str(Trace.init_ref, 1, 10, "CCM: IP=" + theForm.getIpaddress() + " username=" + theForm.getUsername());
        CTIPuller puller = new CTIPuller(theForm.getIpaddress(), theForm.getUsername(), theForm.getPassword(),
                                         theForm.getJtapiUser(), true);
        puller.start();        
        return puller;
	}

	/**
	 * Builds one attribute map per site from the form's per-site arrays at the same index, so
	 * every one of those arrays needs at least getMultiSiteInputCount entries. Nothing here adds a
	 * status item; errors are only traced.
	 */
	private void saveCMESites(InitWizardForm theForm) {
		
		HashMap siteAttributeHM;		// attributes for each site
		ITSConnection itsc;
		String[] siteNames = theForm.getSiteNameArray();
		
		// iterate through the data
		for(int i = 0; i < theForm.getMultiSiteInputCount(); i++)
		{
			siteAttributeHM = new HashMap();
			siteAttributeHM.put("hostname", theForm.getSiteHostnameArray()[i]);
			siteAttributeHM.put("webUsername", theForm.getSiteWebUsernameArray()[i]);
			siteAttributeHM.put("webPassword", theForm.getSiteWebPasswordArray()[i]);
			siteAttributeHM.put("xmlUsername", theForm.getSiteXmlUsernameArray()[i]);
			siteAttributeHM.put("xmlPassword", theForm.getSiteXmlPasswordArray()[i]);
			
			itsc = (ITSConnection)theForm.getSiteConnectionArray()[i];
			// When the site connection reports authentication server support, the web credentials
			// are also stored as the paUsername and paPassword attributes.
			if(itsc.getAuthenticationServerSupported())
			{
				siteAttributeHM.put("paUsername", theForm.getSiteWebUsernameArray()[i]);
				siteAttributeHM.put("paPassword", theForm.getSiteWebPasswordArray()[i]);
			}
			
			// update the site if it already exists, else create it
			try
			{
				AesopSiteHelper.getSite(siteNames[i]).setAttributes(siteAttributeHM);
			}
			catch(BadSyntaxException bse)
			{
				// A syntax error is only traced, and that site is neither updated nor created.
				Trace.log_str(Trace.init_ref, 1, 10, "BadSyntaxException: " + bse.getMessage());
			}
			catch(SiteException se)
			{
				try
				{
					// Reached when getSite throws SiteException. Any failure to create is traced
					// only, so a missing site shows up only in later steps such as service
					// activation.
					AesopSiteHelper.create(siteNames[i], siteAttributeHM);
				}
				catch(Exception e)
				{
					Trace.log_str(Trace.init_ref, 1, 10, "saveCMEsites: Create failed: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Creates each checked user for each site; mode 0 makes a single pass over the form's own
	 * lists. For each checked name it finds the AVMUser with that username in the site's selected
	 * list.
	 */
	private void createUsers(InitWizardForm theForm, ArrayList userPasswordStatus) throws AVMException {

		AEUserManipulator uMan = new AEUserManipulator(null);
        HashMap attbs = null;									// attributes to set
        HashSet successfulUsersSet = new HashSet();				// users successfully created
        String[] usersCheck = null;
        int index;
        AVMUser currav = null;									// current AVM user being processed
        boolean done = false;
        ArrayList selectedUsers = null, userFailDetails = new ArrayList();
        int successCount = 0;
        int failCount = 0;
        int totalSites;
        // totalSites sets both the outer loop count and the progress denominator.
        if(theForm.getDeployMode() == 0)
        	totalSites = 1;
        else
        	totalSites = theForm.getMultiSiteInputCount();
        
        for(int j = 0; j < totalSites; j++)
        {
        	if(theForm.getDeployMode() == 0)
        	{
        		selectedUsers = theForm.getSelectedUsers();
        		usersCheck = theForm.getUsersCheck();
        	}
        	else
        	{
        		selectedUsers = theForm.getSiteSelectedUsersArray()[j];
        		usersCheck = theForm.getSiteUsersCheckArray()[j];
        	}

        	for (int i = 0; i < usersCheck.length; i++) {
            
	        	// Progress uses integer division. For example, with 2 sites and 4 users per site,
	        	// i=1 and j=1 give (1*4+2)*100/8 = 75%.
	        	statusMessage = messageResources.getMessage("iw.status.userCreation") + " ... " +
	        		((j * usersCheck.length + i + 1) * 100 / (usersCheck.length * totalSites)) + "%";
            
	            // Linear search by username. When no selected user matches, done stays false and
	            // that name counts as neither a success nor a failure.
	            index = 0;
	            done = false;
	            while(!done && index < selectedUsers.size()){
	                currav = (AVMUser)selectedUsers.get(index);
                    if(usersCheck[i].equals( currav.getUsername()) ) {
	                    done = true;
	                }
                    else {
	                    index++;
	                }
	            }
	            if(done) {
	                try {
	                    attbs =  new HashMap();
                        // Name attributes are sent only in mode 0; mode 1 sends the site name
                        // instead.
                        if(theForm.getDeployMode() == 0)
	                    {
	                        attbs.put("givenName", currav.getFirstName());
	                        attbs.put("surName", currav.getLastName());
	                        attbs.put("commonName", currav.getNickName());
	                        attbs.put("displayName", currav.getDisplayName());
	                    }
	                    if(theForm.getDeployMode() == 1)
	                    	attbs.put("siteName", theForm.getSiteNameArray()[j]);
	                        
	                    // The literal "none" means no primary extension: the user's field is
	                    // cleared and no attribute is sent. Any other value is removed from the
	                    // user's extension list and sent as primaryExtension.
	                    String extText = currav.getPrimaryExtension();
	                    if(extText.equals("none"))
	                    {
	                    	currav.setPrimaryExtension("");
	                    }
	                    else
	                    {
	                    	currav.getExtensions().remove(extText);
	                    	// if there is no extension then dont add the extension
	                    	attbs.put("primaryExtension", extText);
	                    }
	                        
	                    UserHelper.create(currav.getUsername(), 1, attbs);
	                    // The generation flag passed is true only for policy 0. For policy 1 the
	                    // stored password or PIN is read back into the AVMUser; for any other
	                    // policy the field is set to null. ITSServiceActivation later reads this
	                    // password field.
	                    uMan.setUserPasswordGen(currav.getUsername(), theForm.getRadioPassword()==0);	// set to auto generate password
	                    uMan.setUserPinGen(currav.getUsername(), theForm.getRadioPin()==0);	// set to auto generate pin
	                    currav.setPassword(((theForm.getRadioPassword()==1)?uMan.getUserPassword(currav.getUsername()):null));
	                    currav.setPIN(((theForm.getRadioPin()==1)?uMan.getUserPin(currav.getUsername()):null));
                        if (theForm.getRadioPassword() == 1 || theForm.getRadioPin() == 1) 
                        	userPasswordStatus.add(currav);
                        // A user counts as created only after every call above returns. An
                        // exception from any of them, including the password and PIN calls after
                        // UserHelper.create, counts as a failure with a detail message.
                        successCount++;
	                    successfulUsersSet.add(currav.getUsername());
                    } catch(Exception e){
                        Trace.log_str(Trace.init_ref, 1, 10, "AVMException/AesopEntityException: " + e.getMessage());
                        failCount++;
                        userFailDetails.add(messageResources.getMessage("iw.status.userfail", currav
                                        .getUsername(), e.getMessage()));
	                }
                }
            }
	            
        }
        // The successful set stored here is what mailbox creation, administrator membership and
        // service activation test against.
        theForm.setUserCreateSuccessCount(successCount);
        theForm.setUserCreateFailCount(failCount);
        theForm.setSuccessfulUsersSet(successfulUsersSet);
        theForm.setUserFailDetails( userFailDetails );
	}
	
	/**
	 * Adds a mailbox for each checked name whose user was created, site by site. mailboxUserSet
	 * records the names that already have a mailbox from this run.
	 */
	private void createMailboxes(InitWizardForm theForm) throws AVMException {
		AEMailboxManipulator mailboxManipulator = new AEMailboxManipulator(null);
		ArrayList mbxFailDetails = new ArrayList();
		String[] inputAl = null;
		int successCount = 0;
		int failCount = 0;
		HashSet mailboxUserSet = new HashSet();
		
        int totalSites;
        if(theForm.getDeployMode() == 0)
        	totalSites = 1;
        else
        	totalSites = theForm.getMultiSiteInputCount();
        
        for(int j = 0; j < totalSites; j++)
        {
        	if(theForm.getDeployMode() == 0) 
        		inputAl = theForm.getMailboxesCheck();
        	else
        		inputAl = theForm.getSiteMailboxesCheckArray()[j];

        	for(int i = 0 ; i < inputAl.length ; i++)
        	{
        		// Uses the same integer progress formula as user creation. For example, with one
        		// site and 3 names, i=0 gives 1*100/3 = 33%.
        		statusMessage = messageResources.getMessage("iw.status.mbxCreation") + " ... " +
	        		((j * inputAl.length + i + 1) * 100 / (inputAl.length * totalSites)) + "%";
        		
	        	// A name that already got a mailbox at an earlier site, or earlier in this site's
	        	// list, is counted as a failure with a skip message.
	        	if(mailboxUserSet.contains(inputAl[i]))
	        	{
	        		// another site has already created this mailbox
	        		failCount++;
	        		Trace.log_str(Trace.init_ref, 1, 10, "Skipping mailbox creation for " + inputAl[i]);
	        		mbxFailDetails.add(messageResources.getMessage("iw.status.mbxskip", inputAl[i]));
	        		continue;
	        	}
	        	
	            // Names whose user creation failed or was never attempted are also skipped and
	            // counted as failures.
	            if(theForm.getSuccessfulUsersSet().contains(inputAl[i]))
	            {
		            try
		            {
		            	mailboxManipulator.simpleAdd(inputAl[i]);
		            	successCount++;
		            	mailboxUserSet.add(inputAl[i]);
		            }
		            catch(AVMException ave)
		            {
		            	failCount++;
		            	Trace.log_str(Trace.init_ref, 1, 10, "AVMException: " + ave.getMessage());
		            	mbxFailDetails.add(messageResources.getMessage("iw.status.mbxfail", inputAl[i], ave.getMessage()));
		            }
	            }
            	else
            	{
	            	failCount++;
            		Trace.log_str(Trace.init_ref, 1, 10, "Skipping mailbox creation for " + inputAl[i]);
            		mbxFailDetails.add(messageResources.getMessage("iw.status.mbxskip", inputAl[i]));
            	}
        		
        	}
        }
        theForm.setMbxCreateSuccessCount(successCount);
        theForm.setMbxCreateFailCount(failCount);
        theForm.setMbxFailDetails(mbxFailDetails);
	}

	/**
	 * Adds each checked admin name whose user was created to the Administrators group. The group
	 * call's return code is only traced, with 1000 traced as success, and this step adds no status
	 * item.
	 */
	private void createAdministrators(InitWizardForm theForm) throws AVMException {
        AEGroupManipulator gMan = new AEGroupManipulator(null);
        int totalSites, returnValue;
        String[] al = null;
        
        if(theForm.getDeployMode() == 0)
        	totalSites = 1;
        else
        	totalSites = theForm.getMultiSiteInputCount();

        for(int j = 0; j < totalSites; j++)
        {
        	if(theForm.getDeployMode() == 0) 
        		al = theForm.getAdminCheck();
        	else
        		al = theForm.getSiteAdminCheckArray()[j];
        	
            for(int i = 0 ; i < al.length ; i++)
            {
    			if(!theForm.getSuccessfulUsersSet().contains(al[i]))
    			{
    				Trace.log_str(Trace.init_ref, 1, 10, "Skipping adding member to Administrators " + al[i]);
    				continue;
    			}
	            returnValue = gMan.AddMemberToGroup(al[i], "Administrators");
	            if (returnValue == 1000)
	            	Trace.log_str(Trace.init_ref, 1, 10, "Success adding member to Administrators");
	            else 
	            	Trace.log_str(Trace.init_ref, 1, 10, "Adding member to Administrators returned code : " + returnValue);
            }
        }
	}
	
	// activate a particular site and the users in that site
	private void ITSServiceActivation(InitWizardForm theForm, int site) throws AVMException
	{
		// Maps usernames to ephones from the site connection's configuration. For each selected
		// user that is both checked and created, it collects aa extensions and ephone username
		// lines, then hands them to prepareServiceActivationCLI.
		ITSConnection itsc = (ITSConnection)theForm.getSiteConnectionArray()[site];
		
		// map from username to EPhone
		HashMap usernameToEPhoneHM = itsc.getConfig(false).getEPhoneMapByUsername();
		
		String[] usersCheck = theForm.getSiteUsersCheckArray()[site];
		String[] mailboxesCheck = theForm.getSiteMailboxesCheckArray()[site];
		String[] cfCheck = theForm.getSiteCfCheckArray()[site];
		
		ArrayList selectedUsers = theForm.getSiteSelectedUsersArray()[site];

		ArrayList updateUserCLIs = new ArrayList();
		ArrayList aaExtensions = new ArrayList();

		int usersCheckSize = usersCheck.length;
		int mailboxesCheckSize = mailboxesCheck.length;
		int cfCheckSize = cfCheck.length;

		// make the arrays into hashsets
		HashSet hsUsersCheck = new HashSet(usersCheckSize);
		for(int i = 0; i < usersCheckSize; i++)
			hsUsersCheck.add(usersCheck[i]);

		HashSet hsMailboxesCheck = new HashSet(mailboxesCheckSize);
		for(int i = 0; i < mailboxesCheckSize; i++)
			hsMailboxesCheck.add(mailboxesCheck[i]);

		HashSet hsCfCheck = new HashSet(cfCheckSize);
		for(int i = 0; i < cfCheckSize; i++)
			hsCfCheck.add(cfCheck[i]);
	
		HashSet successfulUsersSet = theForm.getSuccessfulUsersSet();

		for(int i = 0; i < selectedUsers.size(); i++)
		{
			// fetch user information
			AVMUser u = (AVMUser)selectedUsers.get(i);
			EPhone ephone = (EPhone)usernameToEPhoneHM.get(u.getUsername());

			// find if the user exists in the hashset
			if(!hsUsersCheck.contains(u.getUsername()) || !successfulUsersSet.contains(u.getUsername()))
			{
				Trace.log_str(Trace.init_ref, 1, 10, "Skipping service activation for " + u.getUsername());
				continue;
			}

				// add to aa extension if extension, voice & cfna selected
				if(u.getPrimaryExtension().length() > 0 && hsMailboxesCheck.contains(u.getUsername()) &&
						hsCfCheck.contains(u.getUsername()))
					aaExtensions.add(u.getPrimaryExtension());

				// A user with no ephone in the site's map can still add an aa extension, but gets
				// no username lines.
				if(ephone != null)
				{
					Trace.log_str(Trace.init_ref, 1, 10, "IOS CLI updating user " + ephone.getUsername());
					// 2 lines for this user; flush the batch once it would exceed 40 lines
					if(updateUserCLIs.size() + 2 > 40)
					{
						try
						{
							// Sends the current batch and starts a new one. For example, with 40
							// lines already queued from 20 users, the 21st user triggers a send,
							// so no batch grows past 40 lines. An authentication failure aborts
							// the whole site as an AVMException.
							itsc.executeConfigCLI(updateUserCLIs);
						}
						catch(ClientNotAuthenticatedException cnae)
						{
							Trace.log_str(Trace.init_ref, 1, 0, "ClientNotAuthenticatedException: " +
									cnae.getMessage());
							throw new AVMException(cnae.getMessage());
						}
						updateUserCLIs = new ArrayList();
					}

					updateUserCLIs.add("ephone " + ephone.getTag());
					// Without a password on the AVMUser, only the username is set on the ephone.
					// createUsers fills the password only under password policy 1.
					if(u.getPassword() == null)
						updateUserCLIs.add("username " + ephone.getUsername());
					else
						updateUserCLIs.add("username " + ephone.getUsername() + " password " + u.getPassword());
				}
			}
		
		// The last batch, which may be empty, is passed as the single element of a list to
		// prepareServiceActivationCLI, along with the aa extensions and the voicemail number.
		ArrayList al = new ArrayList();
		al.add(updateUserCLIs);
		
		try
		{
			itsc.prepareServiceActivationCLI((String[])aaExtensions.toArray(new String[0]),
				theForm.getVmnumber(),
				null, 
				true,
				VoiceViewSubsystem.isVoiceviewEnable(), 
				true, 
				al,
				true);
		}
		catch(ClientNotAuthenticatedException cnae)
		{
			// The AVMException thrown here is caught in doStepCommit and recorded as this site's
			// failure item.
			Trace.log_str(Trace.init_ref, 1, 12, "ClientNotAuthenticatedException: " + cnae.getMessage());
			throw new AVMException(cnae.getMessage());
		}
	}
}

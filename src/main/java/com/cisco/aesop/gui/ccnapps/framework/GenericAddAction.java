package com.cisco.aesop.gui.ccnapps.framework;

import com.cisco.aesop.gui.ccnapps.CCNAppsHelper;
import com.cisco.aesop.gui.ccnapps.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.AppUtil;
import com.cisco.aesop.gui.workflow.ApplicationConfiguration;
import com.cisco.aesop.gui.workflow.OptionalParameter;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.gui.workflow.TriggerConfiguration;
import com.cisco.aesop.gui.workflow.TriggerUtil;
import com.cisco.aesop.llama.Llama;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.wfutil.WFTriggerUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a new application.
 */
public abstract class GenericAddAction extends Action
{

	/**
	 * Handles user requests from the Add form (initialization, save).
	 */
	public ActionForward perform( ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response )
		throws IOException, ServletException
	{
		HttpSession session = request.getSession();

		CCNAppsForm ccnForm = (CCNAppsForm)form;

		// getAttribute returns null when no SessionProperties is stored, and the authorization
		// check below would then throw.
		SessionProperties sessionProp = 
							(SessionProperties) session.getAttribute( 
								"com.cisco.aesop.gui.subsystem.SessionProperties" );

		// Read before setSubmitType("") below, so the redisplayed form never carries the previous
		// action back.
		String submitType = ccnForm.getSubmitType();
		Trace.log_str( Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
					   "Add CCN Application - " + submitType );

		/*
		 * Force Authorization error.  This guarantees no errors show, assuming
		 * you navigate using the menu, anyway.  Users editing the URL won't see
		 * a formatted error page.  They'll just get a blank menubar, but they'll
		 * be unauthorized, so a blank menubar is probably just fine.
		 */
		if ( !sessionProp.getCueAAAInterface().isAuthorized("system.application") )
		{
			// Returning null tells Struts the response is already written, so no forward is
			// processed.
			response.sendError ( HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized" );
			return null;
		}

		// Set user AAAs for this screen.
		ccnForm.setSubmitType("");
		// The three permission flags are set on every request, so a change in the user's AAA
		// applies on the next submit.
		ccnForm.setAllowSystemNumbers(sessionProp.getCueAAAInterface().isAuthorized("system.numbers"));
		ccnForm.setAllowScriptModify(sessionProp.getCueAAAInterface().isAuthorized("script.modify"));
		ccnForm.setAllowPromptModify(sessionProp.getCueAAAInterface().isAuthorized("prompt.modify"));
		
		// Any other submit type does no work and just redisplays the Add page.
		if ( "ADD".equals( submitType ) )
		{
			performAdd( ccnForm, sessionProp, request );
			populateScriptList(ccnForm);
		}
		else if ( "UPDATEPARAMETERS".equals( submitType ) )	
		{                                          
			performUpdateParameters( ccnForm, request );                              
			// UPDATEPARAMETERS uses its own forward and skips the audit and script list.
			return mapping.findForward( "ScriptParameters" );	    
		}
		else if ( "RECONFIGURE".equals( submitType ) )
		{
			// Only RECONFIGURE builds a fresh application and writes the page-view audit.
			doFormInitialization( ccnForm, request );
			GUIAccounting.auditExec( sessionProp.getCueAAAInterface(), ccnForm.getPageName() );
		}

		return mapping.findForward( "Add" );
	}


	/**
	 * Configure data on first page load.
	 *
	 * @param form		form
	 */
	private void doFormInitialization( CCNAppsForm form,
									   HttpServletRequest request )
	{
		Trace.log_str( Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
					   "doFormInitialization" );

		ApplicationConfiguration application = new ApplicationConfiguration();
		application.setTriggerLocale("");
		
		// Set Application Status
		form.setEnabled(true);
		
		// Set Multiple Triggers profile
		form.setMultipleTriggersProfile(false);
	
		// Set Application Configuration
		form.setApplication(application);
	
		// Default selection; see the sip_jtapi mapping in manageTriggers.
		form.setTriggerType("sip_jtapi");
	
		// Save the number of licensed sessions
		form.setLicensedSessions(Llama.getMaxPortCount());

		// Save the number of platform sessions
		form.setPlatformSessions(SysdbCRSRepository.getMaximumPlatformPorts());

		// Call specific initialization code
		doCommonInitialization(form, getResources() );

		// Set list of scripts
		populateScriptList(form);
	}

	/**
	 * Populates the script list on the Add/Edit pages.
	 */
	protected static void populateScriptList( CCNAppsForm form )
	{
		try
		{
			// The script list depends on the privilege, so doCommonInitialization must set it
			// first, as doFormInitialization does.
			form.setListScripts(
				AppUtil.listScripts(form.getApplication().getPrivilege())
			);
		}
		catch ( AVMException avmx )
		{
			// An empty list keeps the page from seeing null when scripts cannot be listed.
			form.setListScripts(new ArrayList());
		}
	}
	
	/**
	 * Configure data common to both initial and error calls.
	 *
	 * @param form		form
	 * @param resources	resource bundle
	 */
	protected abstract void doCommonInitialization( CCNAppsForm form,
											        MessageResources resources );


	/**
	 * Called when user wants to refresh optional parameters
	 *
	 * @param form
	 * @param request
	 */
	protected static void performUpdateParameters( CCNAppsForm form,
											       HttpServletRequest request )
		throws IOException, ServletException
	{
		request.getSession();
	
		ArrayList vars = new ArrayList();
	
		try
		{
			// On AVMException, vars stays an empty list, so the page shows no parameters.
			if ( form.getScript().equals( form.getApplication().getScriptName() ) )
				vars = form.getApplication().getCfgVars();
			else
				vars = AppUtil.getConfigVarFromWf(form.getScript());
		}
		catch(AVMException avm)
		{
			Trace.log_str( Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
						   "AVMException :" + avm.getMessage());
		}
	
		form.setScriptParameters(vars);
	}


	/**
	 * Get the optional parameters from the JavaScript 
	 */
	protected static ArrayList parseHTTPParameters( CCNAppsForm form )
	{
		ArrayList cfgVarList = new ArrayList();
	
		Trace.log_str( Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
					   "Parameters: " + form.getParameters() );
	
		try
		{
			// Invalid JSON or a missing name, dataType or value key stops parsing there. Entries
			// parsed before the bad one are still returned.
			JSONArray params = new JSONArray( form.getParameters() );
			int size = params.length();
	
			for (int i = 0; i < size; i++)
			{
				JSONObject param = params.getJSONObject(i);
				cfgVarList.add(
					new OptionalParameter( param.getString("name"),
				                           param.getString("dataType"),
				                           param.getString("value")
				                         )
				);
			}
		}
		catch (JSONException e)
		{
			Trace.log_str( Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
						   "JSONException: " + e.getMessage() );
		}
	
		return cfgVarList;
	}


	/**
	 * Attempts to add a new application storing it in the repository.
	 */
	private void performAdd( CCNAppsForm form,
		                     SessionProperties sessionProp,
		                     HttpServletRequest request )
	{
		request.getSession();
		MessageResources resources = getResources();
	
		ApplicationConfiguration application = form.getApplication();
	
		// Set before the checks below, so the form's application carries the posted parameters
		// even when the add is rejected.
		application.setCfgVars(parseHTTPParameters(form));
	
		// Set Application status (Yes Enabled, No Disabled)
		application.setEnabled(form.getEnabled() ? 1 : 0);
	
		try
		{
			// Application names must be unique
			if ( AppUtil.isAppExists(application.getAppName()) )
			{
				// No gotolist is set, so the Add page is redisplayed with this feedback.
				request.setAttribute("feedback", resources.getMessage("aa.error.appname.duplication"));
			    return;
			}

			// Check if trigger already exists
			if ( form.getAllowSystemNumbers()
		      && application.getTriggerDisplayName().length() > 0
			  && TriggerUtil.triggerExists(application.getTriggerDisplayName(),form.getTriggerType()) )
			/*
			 * Trigger number is already used:
			 *  (1) In the wrong service (JTAPI Vs SIP Vs. HTTP)
			 *  (2) In the right service, but not the same app
			 */
			{
			    // First get the application name that is associated with this trigger
			    // If the app name that we got does not match, it's a different app
				String sAppName = SysdbCRSRepository.getTriggerAppName(form.getTriggerType(),application.getTriggerDisplayName());
				// A trigger already owned by this name (case-insensitive) or by NO_APP is
				// accepted; any other owner rejects the add.
				if (!sAppName.equalsIgnoreCase(application.getAppName()))
				{
					// The trigger exists in a different app or in the wrong service
					if (!sAppName.equalsIgnoreCase(CCNAppsHelper.NO_APP))
					{
						// User error. Report It.
						Trace.log_str(Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
									  "Trigger is already in use by " + sAppName);
						request.setAttribute("feedback", "Error: The number is in use by another application" );
						return;
					}
				}
			}
	
			// No problem following previous 2 steps. Save application
			SysdbCRSRepository.saveApplicationConfig(sessionProp.getCueAAAInterface(), application);
			// Manage Triggers If Allowed by AAA

			if ( form.getAllowSystemNumbers() )
			{
				// Runs after saveApplicationConfig. If it throws, the application stays saved and
				// the error is shown below.
				manageTriggers(form, sessionProp, request);
			}
			// Switch user to List view
			request.setAttribute("gotolist", "true");
		}
		catch ( AVMException e )
		{
			String session_id = "";
			GUIAccounting.auditConfigFail( sessionProp.getCueAAAInterface( ),
										   form.getPageName( ),
							 			   e.getMessage( ) );
	
			// Display the error message and remain on the same page.
			Trace.log_str( Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
						   "AVMException: " + e.errCode() + " " + e.getMessage() );
	
			// If session is not in the repository,
			// then return to the list of applications
			if (e.errCode() == 62)
				request.setAttribute("gotolist", "true");
	
			request.setAttribute("feedback", e.getMessage());
		}
	}


	/**
	 * Manage all the triggers change if any
	 */
	protected static void manageTriggers( CCNAppsForm form,
	                                      SessionProperties sessionProp,
	                                      HttpServletRequest request )
		throws AVMException
	{
		ApplicationConfiguration application = form.getApplication();
	
		// Reject numbers that are not valid SIP/JTAPI triggers
		if( application.getTriggerDisplayName().length()>0
		 && !WFTriggerUtils.isSipJtapiTrigger(application.getTriggerDisplayName()) )
		{
			// Thrown before any delete, so an existing old trigger is left as it was.
			throw new AVMException("Error: Invalid phone number or pattern");
		}
	
		// When in multiple trigger mode, the triggers are managed using
		// a seperate transaction -- so we have nothing more to do.
		if ( form.getMultipleTriggersProfile() )
		{
			// The number check above still applies in this mode.
			return;
		}
	
		// Delete before adding a new trigger
		if ((application.getOldTriggerDisplayName().length() > 0)
			&& (!form.getOldTriggerType().equals(form.getTriggerType()) // trigger type changed
				|| !application.getTriggerDisplayName().equalsIgnoreCase(application.getOldTriggerDisplayName()))) // trigger name changed
		{
			// Clearing the number (old "100", new "") deletes the old trigger and adds nothing. A
			// change only in letter case deletes nothing.
			TriggerUtil.deleteTrigger(application.getOldTriggerDisplayName(),form.getOldTriggerType());
		}
			
	
		if (application.getTriggerDisplayName().length() > 0)
		{
			// Add new trigger
			TriggerConfiguration triggerConf = new TriggerConfiguration();
		
			String trigggerLocale = application.getTriggerLocale();
			// Set trigger type to the one that was selected in the radio buttons
			// A "sip_jtapi" selection is saved as "sip" unless the
			// application mode is 3.
			String trigger_type_to_use = form.getTriggerType();
			// Example: "sip_jtapi" with application mode 2 is saved as "sip"; with mode 3 it is
			// saved unchanged.
			if (   form.getTriggerType().equals("sip_jtapi")
				&& SystemPreferences.getApplicationMode() != SystemPreferences.MODE_CCM)
			{
				trigger_type_to_use = "sip";
			}
		
			triggerConf.setAppName(application.getAppName());
			triggerConf.setTriggerName(application.getTriggerDisplayName());
			triggerConf.setMaxSession(application.getMaxSessions());
			triggerConf.setEnabled(application.getEnabled());
			triggerConf.setType(trigger_type_to_use);
			triggerConf.setLocale(trigggerLocale);
	
			TriggerUtil.saveTrigger(triggerConf);
	
			// Records the saved number so the next save compares against it when deciding whether
			// to delete.
			application.setOldTriggerDisplayName(application.getTriggerDisplayName());
		}
	}
}

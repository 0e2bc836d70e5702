package com.cisco.aesop.gui.ccnapps.framework;

import com.cisco.aesop.gui.workflow.ApplicationConfiguration;
import com.cisco.aesop.vmgui.common.AVMLicense;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Unified CCN Apps form field data.
 * This is Struts specific.
 */

public class CCNAppsForm extends ObjectListForm
{
    // Multiple triggers per application (Yes/No)
    private boolean multipleTriggers;
    
    // Application data
    private ApplicationConfiguration application;
    
    // List of scripts that can be used in a form <option> element
    private ArrayList listScripts;
    
    // Application status
    private boolean enabled;
    
    // HTTP parameters
    private String parameters;
    
    // HTTP script
    private String script;
    
    // List of optional parameters for HTTP script
    private ArrayList scriptParameters;
    
    // Application Name (to uniquely identify an application)
    private String applicationName;
    
    // Multiple Triggers Profile (Yes/No)
    private boolean multipleTriggersProfile;
    
    // Application Object passed via the request
    private ApplicationConfiguration oldApplication;
    
    // Trigger Type (Sip_Jtapi, Sip, Jtapi, Http)
    private String triggerType;
    
    // Old Trigger Type (Sip_Jtapi, Sip, Jtapi, Http)
    // We need to compare if the trigger type has been changed
    // Deleting a trigger may require a different service
    private String oldTriggerType;

    // page name used in audit records
	private String pageName;
	
	// allow modifing trigger and max session
	// based on AAA settings
	private boolean allowSystemNumbers;
	
	// allow modification to script
	private boolean allowScriptModify;
	
	// allow modifing announcements
	private boolean allowPromptModify;	
	
    // number of licensed sessions
	private int licensedSessions;

    // number of platform sessions
	private int platformSessions;
	
    /**
     * Reset JSP form data to a clean slate. NOTE:  If you add anything to this,
     * don't forget to CLEAR THE CHECKBOXES that require it!!
     */
    public void reset( ActionMapping mapping,
    				   HttpServletRequest request )
	{
		// An unchecked HTML checkbox sends no value, so without this a true enabled would survive
		// an unchecked submit. Only enabled is cleared; other fields keep their values unless an
		// action sets them.
		super.reset( mapping, request );

		// CLEAR THE CHECKBOXES!!!
		enabled = false;
	}
	
    // Multiple Triggers methods
    public boolean getMultipleTriggers() { return multipleTriggers; }
    public void setMultipleTriggers( boolean value ) { multipleTriggers = value; }

    // Application Methods
    public ApplicationConfiguration getApplication() { return application; }
    /**
     * performAdd and populateScriptList dereference this. It must already be set when an ADD
     * arrives; RECONFIGURE creates a fresh one.
     */
    public void setApplication( ApplicationConfiguration value ) { application = value; }
    
    // List Of Scripts Methods   
    public ArrayList getListScripts() { return listScripts; }
    public void setListScripts( ArrayList value ) { listScripts = value; }
    
    // Application Status Methods
    public boolean getEnabled() { return enabled; }
    public void setEnabled( boolean value ) { enabled = value; }

    // HTTP parameters Methods 
    public String getParameters() { return parameters; }
    /**
     * Holds a JSON array parsed by parseHTTPParameters, e.g.
     * [{"name":"n","dataType":"String","value":"5"}] gives one OptionalParameter.
     */
    public void setParameters( String value ) { parameters = value; }
    
    /**
     * Language to use while saying announcements.
     * This is presented to JSP as a list of installed languages.
     */
	public ArrayList getLanguageDisplay( ) { return AVMLicense.getTUILanguages(true); }
	
	/**
     * Language to use while saying announcements.
     * This is presented to JSP as a list of installed languages.
     */
	public ArrayList getLanguageValues( ) { return AVMLicense.getTUILanguages(false); }
    
    // HTTP Script Methods
    public String getScript() { return script; }
    /**
     * Compared with the application's script name in performUpdateParameters. When they are equal,
     * the stored values are reused instead of the workflow defaults.
     */
    public void setScript( String value ) { script = value; }
    
    // List of optional parameters for HTTP script Methods
    public ArrayList getScriptParameters() { return scriptParameters; }
    public void setScriptParameters( ArrayList value ) { scriptParameters = value; }
    
    // Application Name Methods
    public String getApplicationName() { return applicationName; }
    public void setApplicationName( String value ) { applicationName = value; }
    
    // Multiple Triggers Profile Methods
    public boolean getMultipleTriggersProfile() { return multipleTriggersProfile; }
    public void setMultipleTriggersProfile (boolean value) { multipleTriggersProfile = value; }
    
    // Application Object passed via the request 
    public ApplicationConfiguration getOldApplication() { return oldApplication; }
    public void setOldApplication( ApplicationConfiguration value ) { oldApplication = value; }
    
    // Trigger Type (Sip_Jtapi, Sip, Jtapi, Http)
    public String getTriggerType() { return triggerType; }
    /**
     * Defaults to "sip_jtapi" on first load. manageTriggers saves that value as "sip" unless the
     * application mode is 3.
     */
    public void setTriggerType( String value ) { triggerType = value; }
    
    // Old Trigger Type (Sip_Jtapi, Sip, Jtapi, Http)
    public String getOldTriggerType() { return oldTriggerType; }
    /**
     * manageTriggers calls equals on this whenever an old trigger name exists, so it must be
     * non-null in that case.
     */
    public void setOldTriggerType( String value ) { oldTriggerType = value; }

    // page name used in audit records
    public String getPageName() { return pageName; }
    public void setPageName( String pageName ) { this.pageName = pageName; }

	// allow trigger and max session
    public boolean getAllowSystemNumbers() { return allowSystemNumbers; }
    /**
     * Recomputed from system.numbers on every request. When false, performAdd skips both the
     * trigger-conflict check and manageTriggers.
     */
    public void setAllowSystemNumbers( boolean value ) { allowSystemNumbers = value; }

	// allow to modifing script
    public boolean getAllowScriptModify() { return allowScriptModify; }
    public void setAllowScriptModify( boolean value ) { allowScriptModify = value; }

	// allow to modifing announcement
    public boolean getAllowPromptModify() { return allowPromptModify; }
    public void setAllowPromptModify( boolean value ) { allowPromptModify = value; }
    
    // Get and set the number of licensed sessions
	public int getLicensedSessions() { return licensedSessions; }
	/**
	 * Set only on the first page load, from Llama.getMaxPortCount.
	 */
	public void setLicensedSessions( int value ) { licensedSessions = value; }

    // Get and set the number of platform sessions
	public int getPlatformSessions() { return platformSessions; }
	/**
	 * Set only on the first page load, from SysdbCRSRepository.getMaximumPlatformPorts.
	 */
	public void setPlatformSessions( int value ) { platformSessions = value; }

}

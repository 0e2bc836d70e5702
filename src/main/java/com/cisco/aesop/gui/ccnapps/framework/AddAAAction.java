package com.cisco.aesop.gui.ccnapps.framework;

import com.cisco.aesop.llama.Llama;

import org.apache.struts.util.MessageResources;

/**
 * Adds a new auto attendant.
 */
public class AddAAAction extends GenericAddAction
{
	/**
	 * Configure data common to both initial and error calls.
	 *
	 * @param form		form
	 * @param resources	resource bundle
	 */
	protected void doCommonInitialization( CCNAppsForm form,
                                           MessageResources resources )
    {
		//Set default max sessions
		form.getApplication().setMaxSessions(Llama.getMaxVmPortCount());
		
		// Set application type (auto attendant)
		form.getApplication().setPrivilege(1);

        // This text goes into GenericAddAction's page-view and save-failure audit records.
        // Privilege 1 above must match AAListAction.
        form.setPageName("Voice Mail > Auto Attendant > Add");
	}
}

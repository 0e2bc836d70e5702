package com.cisco.aesop.gui.ccnapps.framework;

import com.cisco.aesop.llama.Llama;

import org.apache.struts.util.MessageResources;

/**
 * Adds a new IVR application.
 */
public class AddIVRAction extends GenericAddAction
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
		form.getApplication().setMaxSessions(Llama.getMaxIvrPortCount());

        // Set application type (IVR)
		form.getApplication().setPrivilege(2);

        // This text goes into GenericAddAction's audit records. Privilege 2 above also selects
        // which scripts are offered for the new application.
        form.setPageName("IVR > IVR Applications > Add");
	}
}

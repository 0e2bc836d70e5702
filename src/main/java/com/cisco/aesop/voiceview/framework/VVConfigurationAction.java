package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.voicemail.MailboxManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Framework class for all webpages under the Configuration Menu.
 * 
 * Check if we're in offline mode.
 * If so, return the offline page. Otherwise, perform the action and 
 * return the page.
 * 
 */
public abstract class VVConfigurationAction extends VVActionBase 
{
	/**
	 * When configuration is disabled, subclasses are never called and the offline page is drawn.
	 * sp must be non-null, since its phone type and resources are read.
	 */
	public VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response, SessionProperties sp)
	throws IOException, ServletException, VVRedirectingTrap
	{
		if (MailboxManager.isConfigDisabled())
			return VVConfigurationPhoneLayer.createPhoneLayer(sp.getPhoneType(), sp.getResources());
		
		return doPerformConfiguration(mapping, form, request, response, sp);
	}
	
	/**
	 * Subclasses put their work here instead of overriding doPerform.
	 */
	public abstract VVPhoneLayerBase doPerformConfiguration(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response, SessionProperties sp)
	throws IOException, ServletException, VVRedirectingTrap;
	
}

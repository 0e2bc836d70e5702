/*
 * Runs one Struts request in two steps: the subclass's doPerform does the work and returns a phone
 * layer, then that layer draws the page. The page is stored on the request and forwarded to under
 * its object name. A redirect trap thrown during either step ends the request early.
 */
package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.psinfra.phone.CiscoIPPhoneObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class VVActionBase extends Action 
{
	public ActionForward perform (ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
	{		
		// Set only on the normal path; both catch branches return, so the final findForward always
		// has a page.
		CiscoIPPhoneObject pageToDraw;
		
		try
		{
			// Get the session information
			HttpSession currentSession = request.getSession();
			// Null when no SessionProperties is bound under KEY; doPerform receives it as is.
			SessionProperties sp = (SessionProperties)currentSession.getAttribute(SessionProperties.KEY);
	
			// Do the action
			VVPhoneLayerBase vvPhoneLayer = doPerform(mapping, form, request, response, sp);
			
			// Build the response
			pageToDraw = vvPhoneLayer.drawPage(form, request, response);
			
	        // Make this object available for rendering
	        request.setAttribute("PageInput"+pageToDraw.getObjectName(), pageToDraw);
		}
		catch(VVRedirectingURITrap vr)
		{
			// The URI subclass must be caught before its base type, or this branch could never be
			// reached; here the name is sent to the client as a raw redirect URI.
			response.sendRedirect(vr.getForwardName());
			// A null forward tells Struts the response is already complete.
			return null;
		}
		catch (VVRedirectingTrap vr)
		{
			// Here the name is looked up as a forward in the mapping instead.
			return mapping.findForward(vr.getForwardName());
		}
		
        // Return the forward URI
        return mapping.findForward(pageToDraw.getObjectName());
	}

	/**
	 * Performs the action and returns the phone layer that draws the resulting page.
	 */
	public abstract VVPhoneLayerBase doPerform(ActionMapping mapping, ActionForm form,
										HttpServletRequest request, HttpServletResponse response, SessionProperties sp)
	throws IOException, ServletException, VVRedirectingTrap;

}

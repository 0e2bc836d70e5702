package com.cisco.aesop.gui.platform.framework;

import com.cisco.aesop.aesoputil.LoginBanner;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 *  Action class for the Login Banner page.
 */
public class BannerAction extends Action 
{
	/**
	 * Accounting constants.
	 */
	private static String PAGE 	    = "System > Login Banner";
	
    /**
     * Perform handles Save and Reconfigure button clicks. It
     * also will render the jsp unless the user is not authorized.
     * @return null if not authorized, "jsp" otherwise
     */
    public ActionForward perform(ActionMapping mapping,
        ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException 
	{
        // The session attribute is assumed present. If it is missing, the authorization check
        // throws NullPointerException.
        SessionProperties sessionProperties = 
		(SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        SystemReportsForm myForm = (SystemReportsForm) form;
        String submitType = myForm.getSubmitType();
        
        // Make sure the current user is authorized.
        if (!sessionProperties.getCueAAAInterface().isAuthorized("system.configuration")) 
        {
            // The check runs before the submit field is cleared or anything is stored.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        // Clear the submit field
		myForm.setSubmitType("");
		
		// Perform the action the user requested
		if ("SAVE".equals(submitType)) 
		{
			// Any submit type other than SAVE or RECONFIGURE, including empty, just renders the
			// form as it stands.
			performSave(myForm, sessionProperties, request);
		} 
		else if ("RECONFIGURE".equals(submitType))
		{
			// Accounting
            GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);

            // This loads the stored banner and its maximum size into the form. It does not write
            // anything.
            performReconfigure(myForm);
		}
		
		return mapping.findForward("jsp");
    }
    
    private void performReconfigure(SystemReportsForm form)
    {
        form.setBanner(LoginBanner.getBanner());
        form.setBannerSize(LoginBanner.getMaxSize());
    }
    
    private void performSave(SystemReportsForm form, SessionProperties props, HttpServletRequest request)
    {
        MessageResources resources = getResources();

        // first audit the attempt
        GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": " + form.getBanner());
		
        // Store the banner
        LoginBanner.storeBanner(form.getBanner());
        // Success feedback is set whenever storeBanner returns. The audit entry is written before
        // the store, so the attempt is logged even if storing fails.
        request.setAttribute("feedback", resources.getMessage("operation.save.success"));
    }
}

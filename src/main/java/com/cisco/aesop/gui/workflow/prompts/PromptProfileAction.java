/*
 * Shows one prompt's details for editing and saves a rename. It checks "prompt.modify" and clears
 * the submit type, then runs performSave if the submit type was "SAVE". It then loads the prompt
 * by its old name and language into the form for the "editPrompt" forward. If the prompt cannot be
 * read, it sets request flags for the page and forwards to "missingObject". The old name tracks
 * the prompt's current stored name, so the read after a rename uses the right key.
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.workflow.PromptManipulator;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;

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
 * This Action handles the viewing and saving of prompt Profile.
 *
 */
public class PromptProfileAction extends Action{

    public PromptProfileAction()
    {
        super();
    }
    
    public ActionForward perform(ActionMapping mapping,
						 ActionForm form,
						 HttpServletRequest request,
						 HttpServletResponse response)
	throws IOException, ServletException 
    {
        HttpSession session = request.getSession();
	SessionProperties properties = 
	    (SessionProperties)session.getAttribute(SessionProperties.class
				  .getName());
        UploadPromptForm uploadForm = (UploadPromptForm)form;
        // Compared below with exact case "SAVE", unlike the case-insensitive checks in the other
        // actions.
        String submitType = uploadForm.getSubmitType();

        if (properties.getCueAAAInterface().isAuthorized("prompt.modify")) {
        }
        else {
            // Unauthorized requests get HTTP 401 and a null forward.
            response.sendError(response.SC_UNAUTHORIZED,
                                    "Not Authorized");
            return null;
        }
        
        /*-- Blank the submit type --*/
        uploadForm.setSubmitType("");
        
        if (submitType.equals("SAVE"))
		{
            performSave(mapping, uploadForm, request, response);
		}	
        
        try {
            // On the first view the old name is unset, so it is copied from the displayed name.
            if (uploadForm.getOldPromptName()==null)
                uploadForm.setOldPromptName(uploadForm.getPromptName());
            // After a successful rename, performSave has already moved the old name to the new
            // one, so this reads the renamed prompt. After a failed rename the old name is kept,
            // so the original still loads.
            uploadForm.setObjPrompt(PromptManipulator.read(uploadForm.getOldPromptName(), uploadForm.getLanguage()));
        } catch( AVMException e ) {
            // These attributes tell the page to refresh the main window and report the prompt as
            // missing, identified by the name in the form.
            request.setAttribute( "refreshmainwindow", "true" );
            request.setAttribute( "missingprompt", "true" );
            request.setAttribute( "uniqueid", uploadForm.getPromptName() );
            return mapping.findForward("missingObject");
        }
        
        return mapping.findForward("editPrompt");
    }
    
    
	/**
	 * Renames the prompt if its name was changed and sets the feedback message.
	 */
	private ActionForward performSave(ActionMapping mapping,UploadPromptForm form, HttpServletRequest request,HttpServletResponse response) throws IOException, ServletException {
        request.getSession();
        MessageResources messageResources = getResources();
        String save_result = "";
        
        // A rename happens only when the names differ; with equal names no storage call is made
        // and the feedback is the empty string.
        if (!form.getPromptName().equals(form.getOldPromptName())) {
            try {
                PromptManipulator.renamePrompt(form.getLanguage(), form.getOldPromptName(), form.getPromptName() );
                // Updated only after the rename succeeds, so the read in perform uses the new
                // name.
                form.setOldPromptName(form.getPromptName());
                save_result += messageResources.getMessage("operation.save.success");
                // Signals the page to refresh the main window after a successful rename.
                request.setAttribute( "refreshmainwindow" ,"true" );
            } catch (xactSysdbException e) {
                // Error code 78 gets the localized "prompt.err1" text; any other code shows the
                // raw exception message with its type name.
                if( e.errcode() == 78 ) {
                    save_result += messageResources.getMessage("prompt.err1");
                } else {
                    save_result += "xactSysdbException: " + e.getMessage();
                }
            } catch (sysdbException e) {
                save_result += "sysdbException: " + e.getMessage();
            }
        }

        request.setAttribute("feedback", save_result);
        
		// perform ignores this return value and continues to the read and the "editPrompt"
		// forward.
		return null;
	}
}

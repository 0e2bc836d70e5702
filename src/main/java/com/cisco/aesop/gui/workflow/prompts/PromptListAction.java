/*
 * Shows the prompt list for one language and handles delete and language-change submissions. After
 * checking "prompt.modify", it defaults the language to AVMLicense.getDLocale() when the form has
 * none. It then acts on the submitted jumpTo and rereads all prompts for that language, unless the
 * request is only a table-paging request. Results go into the ListForm and the "listPrompts"
 * forward, and delete errors go into "feedback".
 */
package com.cisco.aesop.gui.workflow.prompts;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.PromptManipulator;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMLicense;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 * PromptListAction
 *
 * Handles the listing of prompts.
 */
public class PromptListAction extends Action {
    
    private static String PAGE = "System > Prompts";
    
    public PromptListAction() {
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
        ListForm listForm = (ListForm)form;
        String submitType = listForm.getJumpTo();
        // Cleared right after it is read, so the value does not carry into a later request that
        // reuses this form bean.
        listForm.setJumpTo(null);
        
        /*-- Authorization check --*/        
        if (properties.getCueAAAInterface().isAuthorized("prompt.modify")) {
        }
        else {
            // Unauthorized requests get HTTP 401 and a null forward.
            response.sendError(response.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        
        /*-- Get language --*/
        String language = listForm.getSelectedLanguage();
        
        // The default language is stored in the form, so later requests reuse it.
        if (language == null) {
            language = AVMLicense.getDLocale();
            listForm.setSelectedLanguage(language);
        }
        
        /*-- Check the value of submitType --*/
        if (submitType != null && !submitType.equals(""))
        {
			String[] selection = listForm.getCheckboxSelection();
            if( submitType.equalsIgnoreCase("delete") ) {
                try {
                    // On failure the exception message becomes the feedback. The selection is
                    // cleared after either outcome so the same names are not resubmitted.
                    PromptManipulator.delete( properties.getCueAAAInterface(), selection, language );
                } catch( AVMException e ) {
                    request.setAttribute("feedback",e.getMessage());
                }  
                listForm.setCheckboxSelection(new String[0]);
            } 
            else if (submitType.equalsIgnoreCase("LANGUAGE_CHANGE")) {
                // Clear out prompts -- they will be read again below.
                listForm.setPrompts(null);
            }    
        }

		// A value of "true" (case-insensitive) marks a paging request, which keeps the list
		// already held in the form instead of reading it again.
		String onPageJump = request.getParameter("GUI_TABLE_PROPERTY");

	    // Unless this is a table paging request, read the list
		if( onPageJump == null || !onPageJump.equalsIgnoreCase("true"))
		{
            GUIAccounting.auditExec(properties.getCueAAAInterface(), PAGE);
			// Example: after a delete, or after a language change that cleared the list, this
			// reread fills the form with the current prompts for that language.
			listForm.setPrompts( PromptManipulator.readAll(language) );
		}

        return mapping.findForward("listPrompts");
    }
}

/*
 * Handles the editor page's full-page requests after the same script.modify check as the AJAX
 * action. NEW puts a fresh default script on the form, and EDIT loads a stored script from the
 * remote workflow engine; the request then always forwards to the script view. The script left on
 * the form is what SEditorAJAX's LOAD later sends to the page, and newscript records whether that
 * script has been saved yet.
 */
package com.cisco.aesop.gui.seditor.framework;

import com.cisco.aesop.gui.seditor.SEditorHelper;
import com.cisco.aesop.gui.seditor.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.script2.SEScriptTree;
import com.cisco.aesop.wfee.WFEEException;

import java.io.IOException;
import java.rmi.NotBoundException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SEditorAction extends Action
{
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws IOException, ServletException
    {
        /** Retrieve the user data from the session */
        HttpSession session = request.getSession();
        SessionProperties props = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        SEditorForm seform = (SEditorForm) form;
        String submitType = seform.getSubmitType();

        if (!props.getCueAAAInterface().isAuthorized("script.modify")) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }
        Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0, "submitType: " + submitType);

        /** Clear state before processing action type */
        seform.setSubmitType("");

        // Any other submit type, including the empty one left by reset, changes nothing and still
        // shows the view with whatever script the form already holds.
        if (submitType.equals("NEW")) {
            performNew(seform);
        }
        else if (submitType.equals("EDIT")) {
            performEdit(seform);
        }

        return mapping.findForward("scriptview");
    } // perform()

    /**
     * Loads default values for a new script
     */
    public void performNew(SEditorForm form) throws IOException, ServletException
    {
        // The helper picks an unused name, either untitled or untitled followed by the first free
        // number, and builds the welcome, menu and goodbye steps.
        form.setSeScript(SEditorHelper.constructNewScript());
        form.setNewscript(true);
    } // performNew()

    /**
     * Loads an existing script
     */
    public void performEdit(SEditorForm form) throws IOException, ServletException
    {
        try {
            // Clearing first means a failed load leaves no script, so LOAD reports an error
            // instead of showing the previous script.
            form.setSeScript(null);
            SEScriptTree scriptTree = SEditorHelper.getSubsystemEEInstance().loadScript(form.getScriptName());
            // The script name must contain a dot, because the extension is cut at the last one;
            // for example, main.aef becomes main.
            scriptTree.setName(form.getScriptName().substring(0, form.getScriptName().lastIndexOf('.')));
            form.setNewscript(false);
            form.setSeScript(scriptTree);
        }
        catch (NotBoundException e) {
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "NotBoundException: " + e.getMessage());
        }
        catch (WFEEException e) {
            Trace.log_str(Trace.seditor_ref, Trace.A_SEDITOR_TASK, 0,
                          "Load failed: " + e.getMessage());
        }

    } // performEdit()

} // class SEditorAction

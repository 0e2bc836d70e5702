package com.cisco.aesop.gui.voicemail.framework;

import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.voicemail.AEMailboxManipulator;
import com.cisco.aesop.gui.voicemail.Trace;
import com.cisco.aesop.gui.voicemail.VoiceMailUtilities;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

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
 * Implements the actions on the MWI refresh page.
 * 
 */
public class MWIRefreshAction extends Action
{

    private static String PAGE = "Voice Mail > MWI > Refresh";

    /**
     * This action services the MWI refresh page. Methods are called to do default initialization etc, based on which button is pressed.
     * 
     */
    public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {

        // Get the session
        HttpSession session = request.getSession();

        // Get the SessionProperties
        SessionProperties props = (SessionProperties) session.getAttribute(SessionProperties.class.getName());

        // Typecast to a ObjectListForm type
        ObjectListForm objlistForm = (ObjectListForm) actionForm;

        // Retrieve the submit type (button clicked)
        String submitType = objlistForm.getSubmitType();

        // Authorization is checked before the submit type is cleared, so a refused request leaves
        // the form untouched.
        if (!props.getCueAAAInterface().isAuthorized("voicemail.mwi"))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // Reset the SubmitType field in the form so that any particular "Submit"
        // is not treated as a default
        objlistForm.setSubmitType("");

        /* Now check which button was hit. */
        if (submitType.equals("MWIREFRESH"))
        {
            performMWIRefresh(objlistForm, props, request);
        }
        else if (submitType.equals("MWIREFRESHALL"))
        {
            performMWIRefreshAll(objlistForm, props, request);
        }
        // When GUI_TABLE_PROPERTY is "true" (any case), the list is neither audited nor reloaded.
        // Otherwise the form is reset and refilled from the mailbox list.
        if (request.getParameter("GUI_TABLE_PROPERTY") == null
                || !request.getParameter("GUI_TABLE_PROPERTY").equalsIgnoreCase("true"))
        {
            GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE);
            doFormInitialization(objlistForm, request);
        }
        return mapping.findForward("mwirefresh");
    }

    /**
     * Fills the form with the list of mailboxes.
     * 
     * @param objlistForm
     *            - the list form.
     * @param request
     *            - httpservlet request object.
     * 
     */
    private void doFormInitialization(ObjectListForm objlistForm, HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        MessageResources messageResources = getResources();
        boolean readError = false;
        // Built with a null connection; only getList is called on it here.
        AEMailboxManipulator aeMailboxManipulator = new AEMailboxManipulator(null);
        objlistForm.resetForm(); // This is important, when we come here the first time.

        try
        {
            objlistForm.setSelectedRows(aeMailboxManipulator.getList());

        }
        catch (AVMException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, e.getMessage());
            readError = true;
        }
        catch (Exception e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, e.getMessage());
            readError = true;
        }

        // On a read failure the form stays reset and the page is flagged with readerror.
        if (readError)
        {
            request.setAttribute("readerror", "true");
        }
    }

    /**
     * performMWIRefresh This methods performs MWI refresh based on the selected mailboxes
     */
    private void performMWIRefresh(ObjectListForm objlistForm, SessionProperties props, HttpServletRequest request)
    {
        int numRows = 0;
        String destinationIdChk = null;
        boolean refreshError = false;
        MessageResources messageResources = getResources();

        numRows = objlistForm.getRowsCheck().length;

        /*
         * Get the list of rows checked. The rowcheck values are the data values in the first hidden field in each row.
         */
        for (int i = 0; i < numRows; i++)
        {
            destinationIdChk = objlistForm.getRowsCheck()[i];
            try
            {
                // The audit entry is written before the refresh, so attempts that then fail are
                // audited as well.
                GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE + ": Refresh " + objlistForm.getRowsCheck()[i]);
                VoiceMailUtilities.doMWIRefresh(Integer.parseInt(destinationIdChk));
            }

            catch (NumberFormatException e)
            {
                Trace.log_str(Trace.vmdb_ref, 2, 0, "Extension not valid for MWI refresh '" + objlistForm.getRowsCheck()[i] + "'");
                refreshError = true;
            }
            catch (AVMException e)
            {
                Trace.log_str(Trace.vmdb_ref, 2, 0, e.getMessage());
                refreshError = true;
            }
        }
        // Feedback is set once after the loop, only when every row was refreshed.
        if (!refreshError)
        {
            request.setAttribute("feedback", messageResources.getMessage("LBL_TLBBTNMWIREFRESHMESSAGE"));
        }

    }// performMWIRefresh

    /**
     * performMWIRefreshAll This methods performs MWI refresh for all the mailboxes
     */
    private void performMWIRefreshAll(ObjectListForm objlistForm, SessionProperties props, HttpServletRequest request)
    {
        MessageResources messageResources = getResources();

        try
        {
            GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE + ": Refresh all");
            // Passes 0 where a single refresh passes a parsed row id.
            VoiceMailUtilities.doMWIRefresh(0);
            // Feedback is set only when the refresh did not throw.
            request.setAttribute("feedback", messageResources.getMessage("LBL_TLBBTNMWIREFRESHMESSAGE"));
        }
        catch (AVMException e)
        {
            Trace.log_str(Trace.vmdb_ref, 2, 0, e.getMessage());
        }

    }// performMWIRefreshAll

}

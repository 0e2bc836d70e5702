/*
 * Lets a user holding the voicemail.lists.private.view permission look up another local user's
 * private distribution lists. Without that permission, perform shows the find box with a
 * notallowed flag. Otherwise it dispatches on the cleared submit type: RECONFIGURE resets the
 * form, BACKTOFIND only records accounting, RESULTS re-shows the stored results, and FIND runs
 * performFind. performFind checks that the owner names a directory under /sw/local/users, loads
 * that owner's lists into the form's selected rows and sets the results title from the row count.
 * Errors go to the request's feedback attribute and return the user to the find box.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Handler for viewing the private lists of other users.
 */
public class OthersPrivateListsAction extends Action
{
    /**
     * Label that starts every accounting record written by this action.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Other's Private Lists";

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException
    {
        SessionProperties sessionProperties = (SessionProperties) request.getSession().getAttribute(
            "com.cisco.aesop.gui.subsystem.SessionProperties");

        DListProfileForm opListForm = (DListProfileForm) form;

        String submitType = opListForm.getSubmitType();

        // ----------------------------------------------------
        // Check the permissions.
        if (!sessionProperties.getCueAAAInterface().isAuthorized("voicemail.lists.private.view"))
        {
            // Unauthorized users get a flagged find box rather than an HTTP error, and the form
            // keeps its submit type because it has not been cleared yet.
            request.setAttribute("notallowed", "true");
            return mapping.findForward("findbox");
        }

        // ----------------------------------------------------
        // Clear this variable for the next page
        opListForm.setSubmitType("");

        if ("RECONFIGURE".equals(submitType))
        {
            // Accounting
            GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
            
            opListForm.resetForm();
        }
        else if ("BACKTOFIND".equals(submitType))
        {
            // Accounting
            GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);
        }
        else if ("RESULTS".equals(submitType))
        {
            // Shows the rows stored by an earlier FIND without searching again.
            return mapping.findForward("listprivatelists");
        }
        else if ("FIND".equals(submitType))
        {
            return performFind(mapping, opListForm, sessionProperties, request);
        }

        return mapping.findForward("findbox");
    }

    /**
     * Records the find in accounting before the owner is checked, so lookups of unknown owners are
     * audited too.
     */
    private ActionForward performFind(ActionMapping mapping, DListProfileForm opListForm,
            SessionProperties sessionProperties, HttpServletRequest request)
    {
        MessageResources messages = super.getResources();
        ArrayList selectedRows = null;

        // Accounting
        GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": Find: " + opListForm.getOwner());
        
        // ---------------------------------------------------
        // Check if the specified user exists in the DB
        if (!isUserNameSegment(opListForm.getOwner())
            || !CommonSysdbOperations.isDir("/sw/local/users/" + opListForm.getOwner()))
        {
            // Reached when the owner contains a slash, is . or .., or has no directory. The name
            // check runs first, so a name such as ../x is refused before any path is built from
            // it.
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, 
                    "Local user " + opListForm.getOwner() + " not found in DB");
            
            request.setAttribute("feedback", messages.getMessage("oplist.err.nouser", opListForm 
                .getOwner()));

            return mapping.findForward("findbox");
        }

        try
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, 
                    "Going to DB to find private lists for " + opListForm.getOwner());
            
            // The found lists replace the form's rows only on success; after an exception the
            // previous rows stay in place.
            selectedRows = AesopCollectionHelper.getCollectionByOwner(opListForm.getOwner(),
                                                                      32,
                                                                      null);
            opListForm.setSelectedRows(selectedRows);
        }
        catch (AesopUnsupportedOpException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, 
                    "AesopUnsupportedOpException: " + e.getMessage());
            // The raw exception text is shown to the user as feedback and the find box is
            // redisplayed.
            request.setAttribute("feedback", "AesopUnsupportedOpException: " + e.getMessage());
            return mapping.findForward("findbox");
        }
        catch (AesopCollectionException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, 
                    "AesopCollectionException: " + e.getMessage());
            request.setAttribute("feedback", "AesopCollectionException: " + e.getMessage());
            return mapping.findForward("findbox");
        }

        // -----------------------------------------------------
        if (opListForm.getSelectedRowsCount() > 0)
        {
            // The title depends on the new row count: one message with the owner's name when lists
            // were found, another when none were.
            opListForm
                .setOthersPageTitle(messages.getMessage("oplist.results.title", opListForm.getOwner()));
        }
        else
        {
            opListForm.setOthersPageTitle(messages.getMessage("oplist.results.none", opListForm.getOwner()));
        }

        return mapping.findForward("listprivatelists");
    }

    // A user name names exactly one entry below the users directory
    private static boolean isUserNameSegment(String name)
    {
        if (name == null)
        {
            return true;
        }
        // Accepts only a single path segment. For example, user1 passes while a/b, . and .. fail,
        // so the path built by the caller stays directly under the users directory.
        return name.indexOf('/') == -1 && !".".equals(name) && !"..".equals(name);
    }

}

/*
 * Shows and edits the signed-in user's own private distribution lists. perform rejects users
 * without a local account with HTTP 401 and clears the submit type. It then reloads the user's
 * lists (RECONFIGURE) or deletes the checked ones (DELETE) before forwarding to the list page.
 * doFormInitialization stores the lists as the form's selected rows. performDelete matches the
 * checked ids against those same rows and removes deleted entries in place, so a delete needs rows
 * loaded earlier in the same form. Loads and attempted deletes are recorded through GUIAccounting
 * under the PAGE label.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.entity.AesopConstants;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Class: MyPrivateListListAction
 * 
 * Description: MyPrivateListListAction handles GUI operations on the current user's private lists prior to
 * returning control to the view layer.
 */
public class MyPrivateListListAction extends Action
{
    /**
     * Label that starts every accounting record written by this action.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Private";

    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException
    {
        // The session must already hold SessionProperties under this key, because it is used
        // directly below.
        SessionProperties sessionProperties = (SessionProperties) request.getSession().getAttribute(
            "com.cisco.aesop.gui.subsystem.SessionProperties");

        DListProfileForm myPriListForm = (DListProfileForm) form;
        String submitType = myPriListForm.getSubmitType();

        // Only users with a local account may use this page
        if (!sessionProperties.getCueAAAInterface().hasLocalAccount())
        {
            // Sends 401 and returns null, so Struts performs no forward and the response already
            // carries the error.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
            return null;
        }

        // ------------------------------------------------
        // Clear this variable for the next page
        myPriListForm.setSubmitType("");

        // Only DELETE and RECONFIGURE change state; any other value just redraws the page with the
        // rows already in the form.
        if (submitType.equals("DELETE"))
        { // DELETE Button Pressed
            performDelete(myPriListForm, sessionProperties, request);
        }
        else if (submitType.equals("RECONFIGURE"))
        { // RECONFIGURE Button Pressed
            doFormInitialization(myPriListForm, sessionProperties, request);
        }

        // Runs after a delete so the delete button reflects the rows that remain.
        setPagePermissions(myPriListForm, request);
        return mapping.findForward("myprivatelistlist");
    }

    //
    // Initialize the button states
    private void setPagePermissions(DListProfileForm myPriListForm, HttpServletRequest request)
    {
        // The delete button is shown only while at least one list is displayed.
        if(myPriListForm.getSelectedRowsCount() != 0)
        {
            request.setAttribute("displaydeletebutton", "true");
        }
    }

    /**
     * Records a page-view accounting entry, then loads the current user's private lists by
     * username into the form. On either lookup exception the rows become an empty list, so the
     * page still renders and the error is only traced.
     */
    private void doFormInitialization(DListProfileForm myPriListForm, SessionProperties sessionProperties,
            HttpServletRequest request)
    {
        String owner = null;

        try
        {
            GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE);

            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "Initializing form");
            owner = sessionProperties.getUsername();
            myPriListForm.setSelectedRows(AesopCollectionHelper.getCollectionByOwner(owner, AesopConstants.PRIVATE_LIST, null));
        }
        catch (AesopUnsupportedOpException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY,
                "AesopUnsupportedOpException: " + e.getMessage());
            myPriListForm.setSelectedRows(new ArrayList());
        }
        catch (AesopCollectionException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopCollectionException: " + e.getMessage());
            myPriListForm.setSelectedRows(new ArrayList());
        }
    }

    //
    // delete the checked private lists, with accounting and tracing
    //
    private void performDelete(DListProfileForm myPriListForm, SessionProperties sessionProperties,
            HttpServletRequest request)
    {
        // Deletes each checked list found among the form's rows, one at a time. The checked ids
        // are put into a set first, so each row test is a hash lookup. The loop stops early once
        // every checked id has been matched, and checked ids with no matching row are ignored
        // without feedback.
        MessageResources messages = super.getResources();
        String message = "";

        // Get string array into more acessible hash set
        HashSet rowsToDelete = new HashSet(myPriListForm.getRowsCheck().length);
        for (int i = 0; i < myPriListForm.getRowsCheck().length; i++)
        {
            rowsToDelete.add(myPriListForm.getRowsCheck()[i]);
        }

        AesopList targetList = null;

        ArrayList selectedRows = myPriListForm.getSelectedRows();

        for (int i = 0; i < selectedRows.size() && !rowsToDelete.isEmpty(); i++)
        {
            targetList = (AesopList) selectedRows.get(i);

            // Removing the id on its first match means a second row with the same id is not
            // deleted again.
            if (rowsToDelete.contains(targetList.getId()))
            {
                // A match. delete this entity
                rowsToDelete.remove(targetList.getId());
                try
                {
                    Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Going to DB to delete private list: "
                        + targetList.getId());
                    targetList.delete();

                    // Accounting
                    GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE + ": Delete: "
                        + targetList.getId());

                    rowsToDelete.remove(targetList.getId());
                    // The deleted list leaves the displayed rows. Stepping i back keeps the next
                    // row from being skipped: after removing index 2, the old index 3 becomes
                    // index 2 and is visited next.
                    selectedRows.remove(i);
                    --i;
                }
                catch (AesopEntityException e)
                {
                    GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE + ": Delete: "
                        + targetList.getId(), e.getMessage());

                    Trace.log_str(Trace.dlist_ref, 4, DListListAction.T_EMPTY, "Error: " + e.getMessage());
                    // A failed delete keeps its row. Its id and a localized not-found text are
                    // appended, ended by the two characters backslash and n rather than a newline.
                    message += targetList.getId() + ": " + messages.getMessage("dlist.del.notfound") + "\\n";
                }
            }
        }

        // Report the lists that could not be deleted
        if (message.length() != 0)
        {
            // Feedback is set only when at least one delete failed.
            request.setAttribute("feedback", messages.getMessage("error.del.failed") + "\\n\\n" + message);
        }

    }

}

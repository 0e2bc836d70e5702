/*
 * Adds and removes members of one private distribution list, the AesopList held by the
 * DListProfileForm. perform clears the submit type. For REMOVEMEMBER, ADDMEMBERS or NONSUB it
 * changes the list and then reloads it, while RECONFIGURE only reloads. populateForm builds the
 * edit tab list and copies the list's current members into the form, and performRemoveChildren
 * later matches the checked keys against those members. Adding members depends on the search
 * results kept in FindDListMemberAction's session form, matched by keys the page sends in a hidden
 * field. A non-subscriber is built directly from that field's text. Each change is audited through
 * GUIAccounting and, on success, flags the main window for refresh.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.entity.AesopEntity;
import com.cisco.aesop.entity.user.ExternalUser;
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
 * 
 * Private Lists list members handler. Basicly just add and remove members
 */
public class PriListMembersAction extends Action
{
    /**
     * Label that starts every accounting record written by this action.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > Private > Edit Members";

    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException
    {

        SessionProperties sessionProperties = (SessionProperties) request.getSession().
                getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        DListProfileForm priListForm = (DListProfileForm) form;
        String submitType = priListForm.getSubmitType();

        // ------------------------------------------------
        // Clear this variable for the next page
        priListForm.setSubmitType("");
        // Each changing branch ends in populateForm, so the members shown reflect the stored list
        // even when the change failed. An unknown or empty submit type just redisplays the form as
        // it is.
        if ("RECONFIGURE".equals(submitType))
        { // RECONFIGURE Button Pressed
            populateForm(priListForm, request, sessionProperties);
        }
        else if ("REMOVEMEMBER".equals(submitType))
        {
            performRemoveChildren(priListForm, sessionProperties, request);
            populateForm(priListForm, request, sessionProperties);
        }
        else if ("ADDMEMBERS".equals(submitType))
        {
            performAddMembers(priListForm, sessionProperties, request);
            populateForm(priListForm, request, sessionProperties);
        }
        else if ("NONSUB".equals(submitType))
        {
            performAddNonSubscribers(priListForm, sessionProperties, request);
            populateForm(priListForm, request, sessionProperties);
        }
        return mapping.findForward("memberslist");
    }

    /**
     * Reloads the members from the list and rebuilds the tabs; the tab list builder receives true
     * when the request URI contains /PriList. If loading the members fails, the form keeps its old
     * members and the error code and message go to feedback.
     */
    private void populateForm(
            DListProfileForm priListForm,
            HttpServletRequest request,
            SessionProperties sessionProperties)
    {
        AesopList list = (AesopList) priListForm.getAesopEntity();

        // Accounting
        GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": Edit: " + priListForm.getId());

        Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "Populating Form");

        // Get the list profile tablist
        priListForm.setEditTabList(PriListProfileAction.getPrivateListProfileTabList(
                priListForm.getId(),
                (request.getRequestURI().indexOf("/PriList") != -1)));

        try
        {
            priListForm.setMembers(list.getMembers(null));
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, 
                    "Members: " + priListForm.getMemberCount());
            
        }
        catch (AesopCollectionException e)
        {
            Trace.log_str(Trace.dlist_ref, 2, DListListAction.T_EMPTY, "AesopCollectionException: "
                + e.getErrorCode() + " " + e.getMessage());
            request.setAttribute("feedback", "AesopCollectionException: " + e.getErrorCode() + " "
                + e.getMessage());
        }

    }

    /**
     * Adds the searched entities whose keys the page sent in the hidden field. Only entities in
     * the current session search results can be added, and keys with no match there are dropped
     * without notice. All matches go to the list in one addMembers call, so a failure produces a
     * single feedback message.
     */
    private void performAddMembers(DListProfileForm priListForm, SessionProperties sessionProperties,
            HttpServletRequest request)
    {
        MessageResources messages = getResources();
        AesopList list = (AesopList) priListForm.getAesopEntity();

        // Precompute the hashset for efficiency
        HashSet membersToAdd = new HashSet();

        String selectedMembersHref = priListForm.getHiddenAddEntities();
        AesopEntity target = null;
        int cursor = 0;
        int nextcursor = 0;
        int endpoint = selectedMembersHref.length();
        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "AddMember: " + selectedMembersHref);

        // The keys of the members to add are separated by '#'
        while (cursor < endpoint)
        {
            nextcursor = selectedMembersHref.indexOf('#', cursor);
            if (nextcursor == -1)
            {
                nextcursor = endpoint;
            }

            membersToAdd.add(selectedMembersHref.substring(cursor, nextcursor));

            cursor = nextcursor + 1;
        }

        // The candidates come from the member finder's session form, so the user must have run a
        // member search in the same session.
        FindDListChildForm findChildForm = FindDListMemberAction.getForm(request.getSession());

        ArrayList membersSelected = new ArrayList();

        ArrayList searchResults = findChildForm.getSelectedRows();
        // With no search results the add is dropped silently: nothing is added, no feedback is
        // set, and perform then just reloads the list.
        if (searchResults == null)
        {
            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, 
                    "Aborting because search results missing. No message given to user.");
            return;
        }

        int listsize = searchResults.size();
        // Stops once every requested key has been matched. Removing each key on its match keeps an
        // entity listed twice in the results from being added twice.
        for (int i = 0; i < listsize && !membersToAdd.isEmpty(); i++)
        {
            target = (AesopEntity) searchResults.get(i);

            if (membersToAdd.contains(target.getKey()))
            {
                // Each member is audited before addMembers runs, so these entries appear even when
                // the add later fails; the failure gets its own record.
                GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE
                        + ": Add Member: " + target.getKey() + ": To: " + list.getId());

                Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, 
                        "Add member" + target.getKey());
                membersToAdd.remove(target.getKey());
                membersSelected.add(target);
            }
        }

        // About to add the users...
        try
        {
            list.addMembers(membersSelected);
            request.setAttribute("refreshmainwindow", "true");
        }
        catch (AesopCollectionException e)
        {
            int errorCode = e.getErrorCode();

            GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE
                    + ": Add Members to: " + list.getId(), e.getMessage());

            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, 
                    "Error adding members to " + list.getId() + 
                    " " + e.getErrorCode() + " " + e.getMessage());
            
            // Error code 12 selects the message under dlist.err.pri.mem.sys.limit and 11 the one
            // under dlist.err.pri.mem.usr.limit; any other code shows the exception text as it is.
            if (errorCode == 12)
            {
                request
                    .setAttribute("feedback", messages.getMessage("dlist.err.pri.mem.sys.limit"));
            }
            else if (errorCode == 11)
            {
                request
                    .setAttribute("feedback", messages.getMessage("dlist.err.pri.mem.usr.limit"));
            }
            else
            {
                request.setAttribute("feedback", e.getMessage());
            }
        }

    }

    //
    // Deletion of a member
    //
    private void performRemoveChildren(DListProfileForm priListForm, SessionProperties sessionProperties,
            HttpServletRequest request)
    {
        AesopList list = (AesopList) priListForm.getAesopEntity();

        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Remove Members");

        // Get string array into more acessible hash set
        HashSet rowsToDelete = new HashSet(priListForm.getRowsCheck().length);
        for (int i = 0; i < priListForm.getRowsCheck().length; i++)
        {
            rowsToDelete.add(priListForm.getRowsCheck()[i]);
        }
        AesopEntity target = null;
        ArrayList membersToRemove = new ArrayList();

        ArrayList myMembers = priListForm.getMembers();
        for (int i = 0; i < myMembers.size() && !rowsToDelete.isEmpty(); i++)
        {
            target = (AesopEntity) myMembers.get(i);

            if (rowsToDelete.contains(target.getKey()))
            {
                // A match
                rowsToDelete.remove(target.getKey());
                // As with adding, each member is audited before the remove call, and a failure
                // adds one fail record for the whole batch.
                GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE
                        + ": Remove Member: " + target.getKey() + ": from: " + list.getId());
                Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, 
                        "Remove Member " + target.getKey());

                membersToRemove.add(target);
            }
        }

        try
        {
            list.removeMembers(membersToRemove);
            request.setAttribute("refreshmainwindow", "true");
        }
        catch (AesopCollectionException e)
        {
            GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE
                    + ": Remove Members from: " + list.getId(), e.getMessage());

            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, 
                    "Error adding members to " + list.getId() + 
                    " " + e.getErrorCode() + " " + e.getMessage());
            
            // Unlike the add paths, a remove failure shows the error code with the raw message and
            // has no localized text.
            request.setAttribute("feedback", "AesopCollectionException: " + e.getErrorCode() + " "
                + e.getMessage());
        }

    }

    /**
     * Adds one external user built from the whole hidden field text, with no '#' splitting and no
     * lookup in search results. Success is audited only after addMembers returns, unlike
     * performAddMembers. On failure, code 12 gets the same system-limit message as a member add,
     * while every other code, 11 included, shows the exception text.
     */
    private void performAddNonSubscribers(DListProfileForm priListForm, SessionProperties sessionProperties,
            HttpServletRequest request)
    {
        MessageResources messages = getResources();
        AesopList list = (AesopList) priListForm.getAesopEntity();

        // The hidden field carries the non-subscriber to add
        String selectedmembersHref = priListForm.getHiddenAddEntities();
        Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "AddNonSubscriber: " + selectedmembersHref);

        FindDListMemberAction.getForm(request.getSession());

        ArrayList membersSelected = new ArrayList();

        AesopEntity target = null;

        // Make a new externalUser object
        target = new ExternalUser(selectedmembersHref);
        membersSelected.add(target);

        // About to add the user...
        try
        {
            list.addMembers(membersSelected);
            GUIAccounting.auditConfig(sessionProperties.getCueAAAInterface(), PAGE 
                    + ": Add NS: " + selectedmembersHref + ": to: " + list.getId());
            request.setAttribute("refreshmainwindow", "true");
        }
        catch (AesopCollectionException e)
        {
            int errorCode = e.getErrorCode();

            GUIAccounting.auditConfigFail(sessionProperties.getCueAAAInterface(), PAGE 
                    + ": Add NS: " + selectedmembersHref + ": to: " + list.getId(), e.getMessage());

            Trace.log_str(Trace.dlist_ref, 1, DListListAction.T_EMPTY, "Error adding members to " + list.getId() 
                    + " " + e.getErrorCode() + " " + e.getMessage());
            if (errorCode == 12)
            {
                request.setAttribute("feedback", 
                                     messages.getMessage("dlist.err.pri.mem.sys.limit"));
            }
            else
            {
                request.setAttribute("feedback", e.getMessage());
            }
        }
    }
}

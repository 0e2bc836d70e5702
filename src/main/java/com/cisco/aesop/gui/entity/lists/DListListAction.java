/*
 * Shows the public distribution lists and deletes the ones the user selects. perform clears the
 * submit mode on the form and dispatches on it. RECONFIGURE writes an audit record and reloads the
 * lists into the form. DELETE matches the checked ids against the rows the form already holds,
 * such as those loaded by an earlier RECONFIGURE, and deletes them. setPagePermissions then runs
 * on every request, and its flags tell the view which buttons to show. T_EMPTY is also used by
 * AddDListAction when it writes traces.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopPublicList;
import com.cisco.aesop.cue.aaa.intf.LoginException;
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

public class DListListAction extends Action
{
    private static String PAGE = "Voice Mail > Distribution Lists > Public";
    /**
     * Passed as the third argument of every Trace.log_str call in this action and in
     * AddDListAction.
     */
    public static int T_EMPTY = 0;

    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        SessionProperties session_props = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        DListProfileForm form_dls = (DListProfileForm)form;
        String mode = form_dls.getSubmitType();
        form_dls.setSubmitType("");

        // A mode other than DELETE or RECONFIGURE leaves the rows unchanged and only redraws the
        // page.
        if (mode.equals("DELETE"))
        {
            performDelete(form_dls, session_props, request);
        } else if (mode.equals("RECONFIGURE"))
        {
            GUIAccounting.auditExec(session_props.getCueAAAInterface(),PAGE);
            doFormInitialization(form_dls, request);
        }
        // Permissions are computed after any delete, so the delete button reflects the rows that
        // remain.
        setPagePermissions(form_dls, request);
        return mapping.findForward("dlistlist");
    }

    /**
     * Replaces the form's rows with every public list fetched from the collection helper.
     */
    private void doFormInitialization(DListProfileForm form, HttpServletRequest request)
    {
        try
        {
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTREAD, T_EMPTY , "Initializing form");

            // 16 = public lists
            form.setSelectedRows(AesopCollectionHelper.getCollectionByType(AesopConstants.PUBLIC_LIST, null));
        } catch (AesopUnsupportedOpException e)
        {
            // On either failure the rows become an empty list, so the page shows no lists and
            // setPagePermissions hides the delete button.
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTREAD, T_EMPTY , "Error: " + e.getMessage());
            form.setSelectedRows(new ArrayList());
        } catch (AesopCollectionException h)
        {
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTREAD, T_EMPTY , "Error: " + h.getMessage());
            form.setSelectedRows(new ArrayList());
        }

    }

    /**
     * Analyzes current state flags to determine what buttons to display
     * within the JSP page
     */
    private void setPagePermissions(DListProfileForm form, HttpServletRequest request)
    {
        // The session properties are looked up again here instead of being passed in.
        SessionProperties session_props = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        //no add for non-admin
        if (session_props.getCueAAAInterface().isAuthorized("voicemail.lists.public")) {
            request.setAttribute("displayaddbutton", "true");
        }

        // There need to be selected rows before we display the delete button

        if (form.getSelectedRowsCount() != 0)
        {
            // The delete button is shown only when the form holds at least one row; the add button
            // depends only on permission.
            request.setAttribute("displaydeletebutton", "true");
        }
    }

    /**
     *  Performs the deletion of declared public lists.
     * Non admin users can delete only those lists of which they are owners.
     */
    private void performDelete(DListProfileForm form, SessionProperties session_props, HttpServletRequest request)
    {
        MessageResources messages = getResources();
        String errors = "";
        boolean isadmin =false;

        //In perform delete, we want to handle deletion in terms of sysdb deletion
        //so, lets extract the AesopPublicLists to be deleted and try deleting those records
        //keeping track of whether successful, or if not why not

        HashSet rows = new HashSet(form.getRowsCheck().length);
        // Copies the checked ids into a set, so each id is handled once even if it was submitted
        // twice.
        for (int i = 0; i < form.getRowsCheck().length; i++)
        {
            rows.add(form.getRowsCheck()[i]);
        }
        // Users with voicemail.lists.public may delete any list. Other users may delete only lists
        // they own, which is checked per list below.
        if (session_props.getCueAAAInterface().isAuthorized("voicemail.lists.public")) {
            isadmin = true;
        }

        AesopPublicList pl = null;

        ArrayList lists = form.getSelectedRows();
        // The loop also stops as soon as every checked id has been matched, without scanning the
        // remaining rows.
        for (int i = 0; i < lists.size() && !rows.isEmpty(); i++)
        {
                pl = (AesopPublicList)lists.get(i);

                if (rows.contains(pl.getId()))
                {
                    // The id is removed before the delete is attempted, so it counts as handled
                    // even if the delete then fails.
                    rows.remove(pl.getId());
                    try
                    {
                        // When the permission check fails, the list stays in the form and an error
                        // line is added; no failure audit is written.
                        if (isadmin == false && !pl.isOwner(session_props.getCueAAAInterface().getLocalUser())) {
                          errors += pl.getId() + ": " + messages.getMessage("dlist.del.no.perm") + "\\n";
                        } else {
                            Trace.log_str(Trace.dlist_ref, Trace.A_LISTDELETE, T_EMPTY , "Going to sysdb to delete public list: " + pl.getId());
                            pl.delete();
                            GUIAccounting.auditConfig(session_props.getCueAAAInterface(), PAGE + ": Delete: " + pl.getId());
                            // Removing the entry shifts later rows down by one, so i is stepped
                            // back. For example, deleting index 2 of [A,B,C,D] moves D to index 2;
                            // i becomes 1, and the loop increment brings it back to 2, so D is
                            // still checked.
                            lists.remove(i);
                            i = i - 1;
                        }
                    } catch (LoginException e) {
                        Trace.log_str(Trace.dlist_ref, Trace.A_LISTDELETE, T_EMPTY , "Error: " + e.getMessage());
                        // A LoginException is traced and reported in the feedback, but no failure
                        // audit is written for it.
                        errors += pl.getId() + ": " + e.getMessage() + "\\n";
                    }
                    catch (AesopEntityException e)
                    {
                        GUIAccounting.auditConfigFail(session_props.getCueAAAInterface(), PAGE + ": Delete: " + pl.getId(), e.getMessage());
                        // Error code 8 maps to the unsupported-operation message. Every other
                        // entity error is reported as list not found.
                        Trace.log_str(Trace.dlist_ref, Trace.A_LISTDELETE, T_EMPTY , "Error: " + (e.getErrorCode() + " " + e.getMessage()));

                        // 8 = unsupported operation
                        if(e.getErrorCode() == 8)
                            errors += pl.getId() + ": "+ messages.getMessage("dlist.unsupported.op") + "\\n";
                        else
                            errors += pl.getId() + ": "+ messages.getMessage("dlist.del.notfound")+ "\\n";
                    }
                }
        }
        // Feedback is set only when at least one list failed. Successful deletes add no message.
        // The separators are literal backslash-n pairs, not newline characters.
        if (errors.length() != 0)
        {
            request.setAttribute("feedback",messages.getMessage("error.del.failed") + "\\n\\n" + errors);
        }
    }
}

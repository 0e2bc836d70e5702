/*
 * Handles the Struts request that adds a distribution list. The request URI decides whether the
 * list is public (type 16) or private (type 32). Creating a public list requires the
 * voicemail.lists.public permission. The submitted mode chooses the work: ADD creates the list and
 * RECONFIGURE resets the form. Both paths then forward to the addlist view, and the result or
 * error reaches that view through request attributes.
 */
package com.cisco.aesop.gui.entity.lists;

import com.cisco.aesop.CollectionManager.AesopCollectionException;
import com.cisco.aesop.CollectionManager.AesopCollectionHelper;
import com.cisco.aesop.CollectionManager.AesopList;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.entity.AesopUnsupportedOpException;
import com.cisco.aesop.entity.BadSyntaxException;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class AddDListAction extends Action
{
    /**
     * Prefix for audit messages; the list type and action details are appended to it.
     */
    private static String PAGE = "Voice Mail > Distribution Lists > ";

    public ActionForward perform(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        SessionProperties session_props = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        DListProfileForm dpf = (DListProfileForm)form;
        // The mode is read and then cleared on the form, so a later submission repeats no action
        // unless it sets submitType again.
        String mode = dpf.getSubmitType();
        dpf.setSubmitType("");
        // 16 = public list, 32 = private list
        if (request.getRequestURI().indexOf("/AddPublicList.") != -1)
        {
            // A URI containing "/AddPublicList.", such as .../AddPublicList.do, selects 16. Every
            // other URI, including the private-list path, takes the else branch and selects 32.
            dpf.setType(16);
        }
        else
        {
            dpf.setType(32);
        }

        if (dpf.getType() == 16)
        {
            // Only public lists are checked here. A private list can be added without this
            // permission.
            if (!session_props.getCueAAAInterface().isAuthorized("voicemail.lists.public"))
            {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
                // Returning null tells Struts the response is already written, so the addlist view
                // is skipped.
                return null;
            }
        }

        // Any other mode value, including the empty string, falls through and just shows the form
        // as it stands.
        if (mode.equals("ADD"))
        {
            performAddDList(dpf, session_props, request);
        } else if (mode.equals("RECONFIGURE"))
        {
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTSAVE, DListListAction.T_EMPTY, "Initializing form");
            dpf.resetForm();
        }

        return mapping.findForward("addlist");
    }

    /**
     * Creates the list described by the form. On success it writes an audit record and sets
     * refreshmainwindow. On failure it writes a failure audit and a trace, and sets a feedback
     * attribute for the view. No exception leaves this method.
     */
    private void performAddDList(DListProfileForm form, SessionProperties session_props, HttpServletRequest request)
    {
        MessageResources messages = getResources();
        String errorHeader = "";
        AesopList list = null;
        ArrayList m = new ArrayList();

        HashMap base_props = new HashMap(10);
        String listType = "";

        // Only description and primary extension go into the base properties. The name and type
        // are passed to create as separate arguments.
        base_props.put("description", form.getDescription());
        base_props.put("primaryExtension", form.getNumber());

        try
        {
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTSAVE, DListListAction.T_EMPTY, "Making DB call" + form.getOwner());
            // For a private list, the current local user is added to m, which is passed as the
            // last argument of create. For a public list, m stays empty.
            if (form.getType() == 32)
            {
                m.add(session_props.getCueAAAInterface().getLocalUser());
                listType = "Private";
            }
            else
            {
                listType = "Public";
            }
            // listType is already set when create runs, so any failure raised by create is audited
            // with Public or Private in its path.
            list = (AesopList)AesopCollectionHelper.create(form.getName(), form.getType(), base_props, null, m);
            GUIAccounting.auditConfig(session_props.getCueAAAInterface(),PAGE + listType + 
                   ": Add" + ": Owner: " + form.getName() + ": Description: " + form.getDescription() + 
                   ": Number: " + form.getNumber());

            // This flag is set only on success, so the main window is asked to refresh only when a
            // list was actually created.
            request.setAttribute("refreshmainwindow", "true");

        }
        catch (LoginException e)
        {
            // A LoginException is traced, audited as a failure and shown as feedback.
            GUIAccounting.auditConfigFail(session_props.getCueAAAInterface(), PAGE + listType + 
                    ": Add" + ": " + form.getName(), e.getMessage());
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTDELETE, DListListAction.T_EMPTY, "Error: " + e.getMessage());
            request.setAttribute("feedback", errorHeader + e.getMessage());
        }
        catch (AesopUnsupportedOpException e)
        {
            // Each catch writes the same kind of failure audit (page path, "Add" and list name)
            // and then shows the exception text as feedback.
            GUIAccounting.auditConfigFail(session_props.getCueAAAInterface(), PAGE + listType + 
                    ": Add" + ": " + form.getName(), e.getMessage());
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTSAVE, DListListAction.T_EMPTY, "AesopUnsupportedOpException Error: " +
                          e.getMessage());
            request.setAttribute("feedback", errorHeader +e.getMessage());
        }
        catch (BadSyntaxException e)
        {
            GUIAccounting.auditConfigFail(session_props.getCueAAAInterface(), PAGE + listType + 
                    ": Add" + ": " + form.getName(), e.getMessage());
            Trace.log_str(Trace.dlist_ref, Trace.A_LISTSAVE, DListListAction.T_EMPTY, "BadSyntaxException Error: " +
                    e.getMessage());
            request.setAttribute("feedback", errorHeader + e.getMessage());
        } catch (AesopCollectionException e)
        {
            // The collection error code selects a localized message. For example, 23 gives
            // dlist.id.duplicate, and 22 gives dlist.pri.extn.dup.
            int error_code = e.getErrorCode();
            String feedback_message = "";

            GUIAccounting.auditConfigFail(session_props.getCueAAAInterface(), PAGE + listType + 
                    ": Add" + ": " + form.getName(), e.getMessage());

            Trace.log_str(Trace.dlist_ref, Trace.A_LISTSAVE, DListListAction.T_EMPTY, "AesopCollectionException: " + (e.getErrorCode() + " " + e.getMessage()));
            // Codes 19 and 154 pick a private or public wording from the form type. Any code not
            // listed shows the raw exception message.
            if (error_code == 23)
            {
                feedback_message = errorHeader + messages.getMessage("dlist.id.duplicate");

            } else if (error_code == 19)
            {
                if (form.getType() == 32)
                {
                    feedback_message = errorHeader + messages.getMessage("dlist.private.max");
                } else
                {
                    // The message argument is the public-list maximum minus one. For example, a
                    // getMaxPublicLists result of 16 yields the text "15".
                    feedback_message = errorHeader + messages.getMessage("dlist.max",
                            "" + (AesopCollectionHelper.getMaxPublicLists()-1));

                }
            } else if (error_code == 22)
            {
                feedback_message = errorHeader + messages.getMessage("dlist.pri.extn.dup");
            } else if (error_code == 154)
            {
                if (form.getType() == 32)
                {
                    feedback_message = errorHeader + messages.getMessage("dlist.err.prilist.range");
                } else
                {
                    feedback_message = errorHeader + messages.getMessage("dlist.err.publist.range");

                }
            } else
            {
                feedback_message = errorHeader + "AesopCollectionException: " + e.getMessage();
            }
            request.setAttribute("feedback",feedback_message);
        }
    }
}

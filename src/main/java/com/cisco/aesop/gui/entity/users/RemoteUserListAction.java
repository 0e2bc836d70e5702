package com.cisco.aesop.gui.entity.users;

import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.RemoteUser;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.gui.entity.Trace;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.framework.sa.ObjectListForm;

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
 * Lists remote users and deletes the checked ones.
 */
public class RemoteUserListAction extends Action
{
    private static String PAGE    = "Configure > Remote Users";
    private static int T_READ = 1;
    
    /**
     * Called by the Struts framework.  This function determines which type
     * of initialization to perform, or whether the user initiated an
     * operation.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet exception occurs
     */
    public ActionForward perform(ActionMapping         mapping,
                                 ActionForm            form,
                                 HttpServletRequest    request,
                                 HttpServletResponse   response) throws IOException, ServletException
    {
        SessionProperties props = (SessionProperties)request.getSession().getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    ObjectListForm olf = (ObjectListForm)form;

	    String submitType = olf.getSubmitType();
        
        //** check authorization
        if(!props.getCueAAAInterface().isAuthorized("user.remote"))
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED,"Not Authorized");
            return null;
        }

	    olf.setSubmitType("");		// Reset the form's intent flag

	    // DELETE works on the rows already held by the form. Only RECONFIGURE reloads them from
	    // the database and writes an audit entry.
	    if(submitType.equals("DELETE"))
	    {
	    	performDelete(olf, props, request);
	    }
	    else if(submitType.equals("RECONFIGURE"))
	    {
            GUIAccounting.auditExec(props.getCueAAAInterface(),PAGE);
            doFormInitialization(olf, request);
        }
       
        // Runs after every authorized path, so the delete button reflects the list left after any
        // deletions.
        setPagePermissions(olf, request);
        return mapping.findForward("userlist");
    }

    /**
     * Initialize the ActionForm bean.
     *
     * @param olf     The ActionForm for this request (if any)
     * @param request The HTTP request we are processing
     */
    private void doFormInitialization(ObjectListForm olf, HttpServletRequest request)
    {
        Trace.log_str(Trace.user_ref, 2, T_READ, "Initializing form");

        // Read the list of all remote users from the database
        olf.setSelectedRows(UserHelper.getAllRemoteUsers());
    }

 
    private void setPagePermissions(ObjectListForm olf,
                                    HttpServletRequest request)
    {
        // The delete button is offered only when the list has at least one row.
        if (olf.getSelectedRowsCount() != 0)
        {
            request.setAttribute("displaydeletebutton", "true");
        }
    }

    /**
     * Use the data in the ActionForm to delete remote users.
     *
     * @param olf      The ActionForm for this request (if any)
     * @param props    The session properties
     * @param request  The HTTP request we are processing
     */
    private void performDelete(ObjectListForm olf,
                               SessionProperties props,
                               HttpServletRequest request)
    {
        request.getSession();
        MessageResources resources = getResources();
        String feedback = "";

        // Duplicate checked ids collapse into one entry. getRowsCheck must not be null, since its
        // length is read.
        HashSet delRowsSet = new HashSet(olf.getRowsCheck().length);
        for (int i = 0; i < olf.getRowsCheck().length; i++)
            delRowsSet.add(olf.getRowsCheck()[i]);

        RemoteUser entity = null;

        // Run through the list of all entities, looking for ones on the delete list
        ArrayList allRows = olf.getSelectedRows();
        
        // Stops early once every checked id has been handled. Checked ids that are not in the list
        // are ignored.
        for (int x=0; x < allRows.size() && delRowsSet.isEmpty() == false; ++x)
        {
            // Get an entity
            entity = (RemoteUser)allRows.get(x);

            // If this entity is on the list, delete it
            if (delRowsSet.contains(entity.getId()))
            {
                // The id is removed before the delete is tried, so failures also count as handled
                // and the loop can end early.
                delRowsSet.remove(entity.getId());
                try
                {
                    // Remove from the database
                    Trace.log_str(Trace.user_ref, 2, T_READ, "Going to DB for remote user delete: " + entity.getId());
                    entity.delete();
                    
                    GUIAccounting.auditConfig(props.getCueAAAInterface(),PAGE+ ": Delete: " + entity.getId());

                    // Delete succeeded, remove it from the list
                    allRows.remove(x);
                    // remove shifts later rows down one place, so stepping back revisits this
                    // index. Example: deleting at x=2 moves the old row 3 to index 2; x becomes 1,
                    // then ++x gives 2.
                    --x;
                }
                catch (AesopEntityException e)
                {
                    GUIAccounting.auditConfigFail(props.getCueAAAInterface(),
                        PAGE + ": Delete: " + entity.getId(),
                        e.getMessage());
                    
                    // Delete failed; alert the user.
                    Trace.log_str(Trace.user_ref, 2, T_READ, "Error: " + e.getMessage());
                        // A failed row stays in the list. "\\n" adds a backslash and an n, not a
                        // newline character.
                        feedback += entity.getId() + ": " +
                                    resources.getMessage("user.del.notfound") + "\\n";
                }
                
            }
            
        }

        // Clear out the row checks
        String empty[] = {};
        // Row checks are cleared whatever the outcome.
        olf.setRowsCheck(empty);
        
        // Have a message or warning to display on the screen when we return?
        if (feedback.length() != 0)
        {
                // The header is added only when at least one delete failed.
                feedback = resources.getMessage("error.del.failed") +
                            "\\n\\n" + feedback;
            request.setAttribute("feedback", feedback);
        }
    }

} // RemoteUserListAction {}

/*
 * Serves the user list page: perform reads the submit type from the shared ObjectListForm and
 * either reloads the list, deletes the checked users and reloads, or clears the three filter
 * strings and reloads, and in every case forwards to "userlist". doFormInitialization takes the
 * system connection from the session's "DBConn" attribute, loads the matching users into the form
 * and builds the toolbar, including buttons supplied by the UserOperationsObservable held in
 * application data. performDelete tells that observable about the whole batch, then for each user
 * notifies it, deletes the user and audits the outcome, and gathers failures into a "feedback"
 * request attribute. The reload runs after the delete so that the list it builds no longer
 * contains the removed users.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AEObjectManipulator;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

//
// struts action class
//
public class UserListAction extends Action
{
    /**
     * Prefix for every audit entry written here, followed by ": List" or by ": Delete: " and a
     * user name.
     */
    private static String PAGE = "Configure > Users";

    // tracing
    private static int T_READ = 1;

    /**
     * A submit type matching no branch, including the empty string, skips all loading, and so does
     * a DELETE from a session without "user.configuration". In both cases the form keeps its
     * earlier rows and toolbar and the page is forwarded as it stands.
     */
    public ActionForward perform (
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException {

        HttpSession session = request.getSession();
        SessionProperties sessionProperties =
                (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");

        ObjectListForm objectListForm = (ObjectListForm)form;
        String submitType = objectListForm.getSubmitType();
        if ("FILTER".equals(submitType))
        {
            doFormInitialization(objectListForm, request);
        }
        else if ("DELETE".equals(submitType) && sessionProperties.getCueAAAInterface().isAuthorized("user.configuration"))
        {
            // isAuthorized is evaluated after the string test, so it is only asked when a delete
            // was actually requested.
            performDelete(objectListForm, sessionProperties, request);
            doFormInitialization(objectListForm, request);
        }
        else if ("RECONFIGURE".equals(submitType))
        {
            // Emptying all three filters before the reload makes the list fetch run with blank
            // filters instead of the last search terms.
            objectListForm.setFilterString1("");
            objectListForm.setFilterString2("");
            objectListForm.setFilterString3("");
            doFormInitialization(objectListForm, request);
        }

        return mapping.findForward("userlist");
    }

    /**
     * Reads the session properties, the directory connection and the application-wide observable,
     * then fills the form's rows and toolbar; perform calls it after every branch that changes
     * what the list should show.
     */
    private void doFormInitialization(ObjectListForm objectListForm,
            HttpServletRequest request) {

        ServletContext context = getServlet().getServletContext();
        HttpSession session = request.getSession();
        SessionProperties sessionProperties =
                (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory dbConn =
                (AVMDirectory) session.getAttribute("DBConn");
        
        AEConnection sysConn = dbConn.getSysConnection();
        GUIApplicationData guiAppDataObj =
                (GUIApplicationData) context.getAttribute(GUIApplicationData.class.getName());
        UserOperationsObservable userOperationsObservable =
                (UserOperationsObservable) guiAppDataObj.getObservable(UserOperationsObservable.class.getName());
        
        AEUserManipulator userMan = (AEUserManipulator) sysConn.getObjectManipulator(AesopSystemObject.OBJ_USER);

        // Starts as an empty list, so if getList throws the form receives zero rows instead of
        // stale ones; the failure is only traced, not shown on the page.
        ArrayList listOfRows = new ArrayList();

        // The list audit is written before the fetch, so it is recorded even when the fetch fails.
        GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": List");
        try {
        	listOfRows = userMan.getList(objectListForm.getFilterString1(),
        			objectListForm.getFilterString2(),
        			objectListForm.getFilterString3());
        } catch (AVMException avme) {
        	Trace.log_str(Trace.user_ref, 2, T_READ, "Error: " + avme.getMessage());
        }
        
        objectListForm.setSelectedRows(listOfRows);

        // Toolbar order is Add, then observer icons in observer order, then Delete when any row
        // exists, then Find. Find is always last and is the only button for an unauthorized
        // session. Example: an authorized session with 3 rows and one observer adding 2 icons gets
        // 5 buttons.
        ArrayList<ToolbarButton> toolbarButtonList = new ArrayList<ToolbarButton>();
        
        if (sessionProperties.getCueAAAInterface().isAuthorized("user.configuration"))
        {
            toolbarButtonList.add(new ToolbarButton("LBL_TLBBTNADD", "javascript:OnAddUser();", "User24.gif"));

            toolbarButtonList.addAll( userOperationsObservable.getUserListIcons(sessionProperties) );
            
            if (objectListForm.getSelectedRowsCount() != 0)
            {
                toolbarButtonList.add(new ToolbarButton("LBL_TLBBTNDELETE", "javascript:OnDelete();", "Delete24.gif"));
                // With no rows the type becomes "none". For an unauthorized session neither value
                // is set, so the form keeps its previous selection type.
                objectListForm.setSelectionType("multiple");
            }
            else
            {
                objectListForm.setSelectionType("none");
            }
        }

        toolbarButtonList.add(new ToolbarButton("LBL_TLBBTNFIND", "javascript:OnFind();", "Find24.gif"));

        objectListForm.setToolbarButtonList(toolbarButtonList);
        
    }

    /**
     * Deletes each checked name through the user manipulator. A failure for one user is recorded
     * and the loop moves on to the next, so a single error does not stop the batch.
     */
    private void performDelete(ObjectListForm objectListForm,
            SessionProperties sessionProperties, HttpServletRequest request) {

        HttpSession session = request.getSession();
        ServletContext context = getServlet().getServletContext();
        MessageResources messageResources = getResources();

        AVMDirectory dbConn = (AVMDirectory) session.getAttribute("DBConn");

        AEConnection sysConn = dbConn.getSysConnection();
        AEObjectManipulator userMan = sysConn.getObjectManipulator(AesopSystemObject.OBJ_USER);
        // Receives one line per failed user and stays empty when every delete succeeds, which
        // decides whether feedback is set at the end.
        String deleteErrors = "";
        
        GUIApplicationData guiAppDataObj =
                (GUIApplicationData) context.getAttribute(GUIApplicationData.class.getName());
        UserOperationsObservable userOperationsObservable =
                (UserOperationsObservable) guiAppDataObj.getObservable(UserOperationsObservable.class.getName());
        
        // notify interested parties that we are bulk deleting users
        userOperationsObservable.notifyUserDelete(session, sessionProperties, context,
        		objectListForm.getRowsCheck());

        // If the per-user observer notification throws, DeleteId is skipped for that name, and the
        // failure is audited and reported in the same way as a failed delete.
        for (int i = 0; i < objectListForm.getRowsCheck().length; i++) {
            String name = objectListForm.getRowsCheck()[i];
            Trace.log_str(Trace.user_ref, 2, T_READ, "Going to sysdb to delete User : " + name);
            try {
                // notify interested parties that we are going to delete this user
                userOperationsObservable.notifyUserDelete(session, sessionProperties, context, name);

                userMan.DeleteId(name);
                
                GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(), PAGE + ": Delete: " + name);
            }
            catch (AVMException e) {
                GUIAccounting.auditExecFail(sessionProperties.getCueAAAInterface(), PAGE + ": Delete: " + name, e.getMessage());
                // error code 3: user not found
                if (e.errCode() == 3)
                {
                    // The "\\n" in the source puts a backslash followed by an n into the text, not
                    // a line break.
                    deleteErrors += name + ": " + messageResources.getMessage("user.del.notfound") + "\\n";
                }
                else
                {
                    deleteErrors += name + ": " + e.getMessage() + "\\n";
                }
            }
            Trace.log_str(Trace.user_ref, 2, T_READ, "Returned from sysdb. User delete : " + name);
        }
        
        // Example: deleting "a" and "b" where only "b" is not found sets feedback to the
        // failed-delete message, two escaped breaks, then "b: " plus the not-found message.
        if (deleteErrors.length() != 0)
        {
        	request.setAttribute("feedback",
        			messageResources.getMessage("error.del.failed") + "\\n\\n" + deleteErrors);
        }
    }
    
}

package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;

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

/**
 * Action handling the display of group entries in a list view.  Also
 * handles the deletion of group entries.
 */
public class GroupListAction extends Action
{
    /**
     * Prefix for every accounting entry from this page, for example "Configure > Groups: Delete:
     * g1".
     */
    private static String PAGE = "Configure > Groups";
    
    /**
	 * Used by <code>Struts</code> to invoke functionality for the
	 * action.  Method called by the servlet container.<p>
	 * 
	 * This uses the submit type to determine what function to
	 * perform.  The valid values follow...<p>
	 * 
	 * FILTER - Display the list of group entries.<br>
	 * DELETE - Deletes the entity.<br>
	 * RECONFIGURE - Displays the list of entities initially.
	 *
	 * @param mapping The <code>ActionMapping</code> used to select this instance.
	 * @param form The optional <code>ActionForm</code> bean for this request (if any).
	 * @param request The HTTP request we are processing.
	 * @param response The HTTP response we are creating.
	 * 
	 * @throws IOException Handled by <code>Struts</code>.
	 * @throws ServletException Handled by <code>Struts</code>.
	 * 
     * @return Defines where to forward after performing this action.
	 */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    throws IOException, ServletException
    {
        // The session must already hold SessionProperties, or the calls below throw
        // NullPointerException.
        SessionProperties sessionProperties = (SessionProperties)request.getSession().
            getAttribute(SessionProperties.class.getName());
        
        ObjectListForm iform = (ObjectListForm)form;
        String sSubmit = iform.getSubmitType();
        
        Trace.log_str(Trace.grup_ref, 2,
          1, "Submit: "+sSubmit);
        
        // Dispatch uses the local copy, so clearing the form field here does not affect this
        // request. Any later use of the form sees no submit type.
        iform.setSubmitType(""); // Initialization to clear value...

        if ("FILTER".equals(sSubmit)) {
            doFormInitialization(iform, request);
        }
        else if ("DELETE".equals(sSubmit)) {
            // The delete runs before the list is rebuilt, so the list shown no longer contains
            // removed groups.
            performDelete(iform, sessionProperties, request);

            // Now, we want to display the list...
            doFormInitialization(iform, request);

        }
        else if ("RECONFIGURE".equals(sSubmit)) {
            // RECONFIGURE lists groups with all three filters reset to empty.
            iform.setFilterString1("");
            iform.setFilterString2("");
            iform.setFilterString3("");
            doFormInitialization(iform, request);
        }
        // Every submit type, including an unknown one, forwards to "success".
        return mapping.findForward("success");
    }

    /**
     * Performs the initialization of this page.
     * 
	 * @param iform The form object.
	 * @param request The HTTP request object.
     */
    private void doFormInitialization(ObjectListForm iform, HttpServletRequest request)
    {
        SessionProperties sessionProperties = (SessionProperties)request.getSession().
            getAttribute(SessionProperties.class.getName());
        
        AEGroupManipulator groupManipulator = new AEGroupManipulator(null);
        
        ArrayList groupList = null;

        // Accounting call - Page initialization...
        GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(),
          PAGE + ": List");

        try {
            groupList = groupManipulator.getList(iform.getFilterString1(),iform.getFilterString2(),iform.getFilterString3(), true);
        }
        catch(AVMException e) {
            Trace.log_str(Trace.grup_ref, 2,
              1, "Error: "+e.getMessage());
            Object priorFeedback = request.getAttribute("feedback");
            request.setAttribute("feedback",
              (priorFeedback != null ? priorFeedback + "\\n" : "") + "Error: " + e.getMessage());
        }
        // Set the group list - null if the lookup failed...
        iform.setSelectedRows(groupList);
        // Create the toolbar buttons...
        ArrayList<ToolbarButton> toolList = new ArrayList<ToolbarButton>();
        // Only the Add button depends on "group.configuration". Delete and Find are always shown,
        // and delete rights are checked per group in performDelete.
        if (sessionProperties.getCueAAAInterface().isAuthorized("group.configuration")) {
            toolList.add(new ToolbarButton("LBL_TLBBTNADD",
              "javascript:OnAdd();", "Group24.gif"));                            
        }
        toolList.add(new ToolbarButton("LBL_TLBBTNDELETE",
          "javascript:OnDelete();", "Delete24.gif"));            
        toolList.add(new ToolbarButton("LBL_TLBBTNFIND",
          "javascript:OnFind();", "Find24.gif"));            
        iform.setToolbarButtonList(toolList);
    }

    /**
     * Performs the deletion of the entity.
     * 
	 * @param iform The form object.
	 * @param sessionProperties The session properties.
	 * @param request The HTTP request object.
     */
    private void performDelete(ObjectListForm iform, SessionProperties sessionProperties, HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        ServletContext context = getServlet().getServletContext();
        AEGroupManipulator aeGroup = new AEGroupManipulator(null);
        GroupOperationsObservable operationsObservable = (GroupOperationsObservable)
          ((GUIApplicationData)context.getAttribute(GUIApplicationData.class.getName())).
            getObservable(GroupOperationsObservable.class.getName());                     
        AVMDirectory directoryConnection = (AVMDirectory)session.getAttribute("DBConn");
        String errorString = "";        
        
        // Each checked group is handled on its own. One failure is recorded and the loop moves on
        // to the next group.
        for (int n=0; n < iform.getRowsCheck().length; n++) {
            String sDelGroup = iform.getRowsCheck()[n];

            try {
                // A user without "group.configuration" may delete only groups they own. Because of
                // short-circuiting, the owner list is read only in that case.
                if ((!sessionProperties.getCueAAAInterface().isAuthorized("group.configuration")) && 
                  !directoryConnection.getOwnerOfGroups().contains(sDelGroup)) {
                    // The text holds a literal backslash followed by n, not a line break. The same
                    // holds for the other "\\n" strings here.
                    errorString += "Error: No privileges to delete - "+sDelGroup+"\\n";
                }
                else {
                    // Observers are told before the group is removed. If any observer throws,
                    // DeleteId is skipped and no success audit is written for that group.
                    operationsObservable.notifyGroupDelete(session, sessionProperties, sDelGroup);
                    aeGroup.DeleteId(sDelGroup);

                    // Accounting call - delete succeeded
                    GUIAccounting.auditExec(sessionProperties.getCueAAAInterface(),
                      PAGE + ": Delete: " + sDelGroup);
                }
            }
            catch(AVMException e)
            {
                // Accounting call - delete failed
                GUIAccounting.auditExecFail(sessionProperties.getCueAAAInterface(),
                  PAGE + ": Delete: " + sDelGroup, e.getMessage());

                // Only AVMException failures are audited as failed. Privilege rejections above add
                // text but make no accounting call.
                errorString += sDelGroup+": "+e.getMessage()+"\\n";
            }
        }

        // Feedback is set only when at least one group failed, so a fully successful delete shows
        // none.
        if (errorString.length() != 0) {
            request.setAttribute("feedback", getResources().getMessage("error.del.failed") + "\\n\\n" + errorString);
        }
    }
}

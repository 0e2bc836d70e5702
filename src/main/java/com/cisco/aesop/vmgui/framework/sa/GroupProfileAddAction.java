/*
 * Serves the page that creates a new group. perform first rejects users without the
 * group.configuration right with HTTP 401. On RECONFIGURE it resets the form through
 * pageInitialization and loads script and content pages from the GroupOperationsObservable; on ADD
 * it creates the group through performAddGroup. The observable can stop an add before anything is
 * written and is notified after the directory accepts it. For superusers, privileges are then
 * written through GroupProfileAction.savePrivileges.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMGroup;
import com.cisco.aesop.vmgui.core.AesopPrivilege;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.core.PrivilegeUtil;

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

public class GroupProfileAddAction extends Action {
	private static String PAGE = "Configure > Groups > Add";
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException {
        GroupOperationsObservable observable;
        ServletContext servletContext = getServlet().getServletContext();
        HttpSession session = request.getSession();
        MessageResources resources = getResources();
        SessionProperties p = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        GUIApplicationData gad = (GUIApplicationData)servletContext.getAttribute(GUIApplicationData.class.getName());
        observable = (GroupOperationsObservable)gad.getObservable(GroupOperationsObservable.class.getName());
        GroupProfileForm gform = (GroupProfileForm)form;
        AVMDirectory dir = (AVMDirectory)session.getAttribute("DBConn");
        AEGroupManipulator manipulator = (AEGroupManipulator)dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        String submitType = gform.getSubmitType();
        
        /* This page may be requested directly, so check the rights here as well */
        if (!p.getCueAAAInterface().isAuthorized("group.configuration")) {
        	// Returning null tells Struts the response is already complete, so no view is
        	// forwarded to.
        	response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Not Authorized");
        	return null;
        }
        
        // Cleared so that a reused form does not repeat the last action unless a new submitType is
        // posted.
        gform.setSubmitType("");
      	if ("RECONFIGURE".equals(submitType)) {
    		Trace.log_str(Trace.grup_ref, 2, 0, "Resetting GroupProfileAddForm");
    		
			pageInitialization(p, resources, gform);
			gform.setIncludeScripts(observable.getGroupAddScriptContentPages(p));
			gform.setIncludePages(observable.getGroupAddContentPages(p));
    	}
        else if ("ADD".equals(submitType)) {
	         performAddGroup(gform, p, request, dir);
        }

        return mapping.findForward("groupprofileadd");
    }

    /**
     * Reset the given form for adding a new group.
     * 
     * @param p			Session properties
     * @param resources	Message resources
     * @param form		Group profile form object.
     */
     protected static void pageInitialization( SessionProperties p, MessageResources resources, GroupProfileForm form)
    {
     	// closeWindow starts true, so a successful add tells the page to close its window.
     	form.setCloseWindow(true);
     	form.setGroupId("");
        form.setObject(new AVMGroup());
    	
    	// populate data for the Privileges tab
    	form.setShowPrivileges(p.getCueAAAInterface().isSuperuser());
    	
    	// Every privilege is marked as not held, because a new group has none; savePrivileges
    	// therefore adds exactly the boxes that are checked.
    	ArrayList privilegeList = PrivilegeUtil.getAllPrivileges();
        for(int i=0; i < privilegeList.size(); i++) {
        	AesopPrivilege priv = (AesopPrivilege)privilegeList.get(i);
        	priv.setCustomizable(false);
        }
    	form.setPrivileges(privilegeList);
    }
    
    private void performAddGroup(GroupProfileForm form, SessionProperties p, HttpServletRequest request, AVMDirectory dir) 
    		throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        MessageResources resources = getResources();
        GroupOperationsObservable observable = (GroupOperationsObservable)
        								((GUIApplicationData)getServlet().getServletContext().
        								getAttribute(GUIApplicationData.class.getName()))
        								.getObservable(GroupOperationsObservable.class.getName());
        String feedback = "";
        AEGroupManipulator manipulator = null;
        int errCode = 0;
    	
    	manipulator = new AEGroupManipulator(dir.getSysConnection());

        // If the observable rejects the input, nothing is audited or written and this method sets
        // no feedback.
        if (!observable.checkGroupAdd(request, form))
        	return;

        GUIAccounting.auditConfig(p.getCueAAAInterface(), 
        			PAGE + ": ID: " + form.getGroupId()
	    		+ ": Full Name: " + form.getObject().getFullName()
	    		+ ": Description: " + form.getObject().getDescription()
	    		+ ": Extension: " + form.getObject().getPrimaryExtension()
	    		+ ": E.164 Number: " + form.getObject().getPrimaryE164Number()
	    		+ ": Fax Number: " + form.getObject().getFaxNumber());

        try {
        	// The id is kept separately on the form, so it is copied onto the group before the
        	// directory add.
        	form.getObject().setId(form.getGroupId());
            dir.AddObjectByType(AesopSystemObject.OBJ_GROUP, form.getObject());

			observable.notifyGroupAdd(request, form);
			
			// Only superusers may set privileges, matching the edit page.
			if(p.getCueAAAInterface().isSuperuser())
        		GroupProfileAction.savePrivileges(form, p, request);
			
			request.setAttribute("refreshmainwindow", "true");
			if (form.getCloseWindow())
				request.setAttribute("closewindow", "true");
        }
         catch (AVMException e) {
            errCode = e.errCode();
        	String msgError = "";

            GUIAccounting.auditConfigFail(p.getCueAAAInterface(), PAGE + ": Add Group: " + form.getGroupId(), e.getMessage());
            
            // Codes 3 and 4 map to the duplicate-alias message and 1012 to the extension-in-use
            // message; any other code except -1 shows the exception text, and -1 shows the generic
            // add-failure message.
            if(errCode == 3 || errCode == 4)
	            msgError = resources.getMessage("LBL_USRGRPDUPLICATEALIAS");
            else if(errCode == 1012)
	            	msgError = resources.getMessage("pri.extn.in.use");
            else if(errCode != -1)
            	msgError = e.getMessage();
            else
        		msgError = resources.getMessage("error.add.fail.db");
				
            feedback = msgError;
         }
         
        // A successful add leaves feedback empty, so only failures set the attribute.
        if (feedback.length() > 0)
	        request.setAttribute("feedback", feedback);
    }
}

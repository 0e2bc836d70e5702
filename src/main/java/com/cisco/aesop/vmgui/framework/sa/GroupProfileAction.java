/*
 * Serves the page that edits an existing group's profile and privileges. perform dispatches on the
 * form's submitType: RECONFIGURE checks that the group still exists and fills the form through
 * populateForm. SAVE, allowed only for users with the group.configuration right, writes the
 * changed fields through performSaveGroup, and any other value just redisplays the page.
 * populateForm reads the group and keeps a clone as the old object for later change detection. It
 * also marks which privileges the group holds, works out ownership, and asks the
 * GroupOperationsObservable for extra data, tabs and footer pages. savePrivileges reconciles
 * posted check boxes against that privilege list and is also used by the add page; externalInit
 * lets other code prime the session form and its tabs.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEGroupManipulator;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMGroup;
import com.cisco.aesop.vmgui.core.AesopPrivilege;
import com.cisco.aesop.vmgui.core.AesopSystemObject;
import com.cisco.aesop.vmgui.core.PrivilegeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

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

public class GroupProfileAction extends Action {
	/**
	 * Prefix of every audit record this action writes.
	 */
	private static String PAGE = "Configure > Groups > Edit";
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException {
        HttpSession session = request.getSession();
        SessionProperties prop = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        MessageResources resources = getResources();
		GroupProfileForm gform = (GroupProfileForm)form;
        // The directory connection is kept in the session under DBConn; the group manipulator
        // taken from it answers the existence check below.
        AVMDirectory dir = (AVMDirectory)session.getAttribute("DBConn");
        AEGroupManipulator manipulator = (AEGroupManipulator)dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        String submitType = gform.getSubmitType();
        
        // Clearing the submit type means a later request that reuses this form object does not
        // replay the same action unless it posts a new submitType.
        gform.setSubmitType("");
        // A SAVE from a user without the group.configuration right falls through and only
        // redisplays the page, writing nothing.
        if("SAVE".equals(submitType) && prop.getCueAAAInterface().isAuthorized("group.configuration")) {
	         performSaveGroup(gform, prop, request);
        } 
        else if ("RECONFIGURE".equals(submitType)) {
	        Trace.log_str(Trace.grup_ref, 1, 0, "Reading group " + gform.getGroupId());
	        // When the group is gone, the missingObject view is chosen and given the group id plus
	        // refresh flags, so the form is not populated at all.
	        if (!manipulator.isPresent(gform.getGroupId())) {
	        	// the group has been removed in the background
	        	request.setAttribute("refreshmainwindow", "true");
	        	request.setAttribute("missinggroup", "true");
	        	request.setAttribute("uniqueid", gform.getGroupId());
	    		return mapping.findForward("missingObject");
	        }
	        else {
	        	populateForm(gform, request, response);
	        }
        }
        // SAVE, a successful RECONFIGURE and any unrecognised submitType all end on the
        // groupprofile view.
        return mapping.findForward("groupprofile");
    }

   private static void prepareTabList(GroupProfileForm gform, HttpSession session, SessionProperties p, 
   								GroupOperationsObservable observable, AVMDirectory dir, HttpServletRequest req) {
        
    	ArrayList tabList = new ArrayList();
        // The context path is compared without regard to case; for a context other than /admin or
        // /user, the form's existing tab list is left untouched.
        String contextPath = req.getContextPath();
		// build the tab list.  In the admin context we show profile, owners and member-of tabs as well as plugin tabs.
		// in the user context, we show the user profile tab and the tabs of the groups the user manages.
    	
    	if(contextPath.equalsIgnoreCase("/admin"))
		{
    		tabList.add(new TabButton("user.profile",
				                    "/SA/GroupProfile.do?submitType=RECONFIGURE"));
			tabList.add(new TabButton("group.owners",
	        	            		"/SA/GroupProfileMembers.do?submitType=RECONFIGURE"));
			tabList.add(new TabButton("LBL_PROGRPPOPTABMEMBEROF",
		                    		"/SA/GroupProfileGroups.do?submitType=RECONFIGURE"));
			// Plugin tabs from the observable are appended after the three fixed tabs.
			tabList.addAll(observable.getGroupProfileTabs(p, gform, gform.getGroupId()));
			gform.setTabList(tabList);
		}
		else if(contextPath.equalsIgnoreCase("/user"))
		{
			tabList.add(new TabButton(p.getUsername(),
		                    "/SA/UserProfile.do?submitType=RECONFIGURE&id=" + p.getUsername()));
	    	// One tab is added for each group that getChildOfGDMs returns for the session user;
	    	// each tab links back to this page with its group id appended to the given URL prefix.
	    	tabList.addAll(UserProfileAction.getGDMTabList("/SA/GroupProfile.do?submitType=RECONFIGURE&groupId=", 
	    								((AEUserManipulator)dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER)).getChildOfGDMs(p.getUsername(), true, true)));
			gform.setTabList(tabList);
	 	}
   }
    
    /**
     * Fills the form for the group whose id is already set on it. If reading the group fails, the
     * error is traced and the method returns early, so object, old object, privileges, owner flag
     * and tabs keep whatever an earlier request left.
     */
    private void populateForm(ActionForm form, HttpServletRequest request,
    					HttpServletResponse response) {
    	
        HttpSession session = request.getSession();
        SessionProperties prop = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        GroupOperationsObservable observable;
        GUIApplicationData gad = (GUIApplicationData)getServlet().getServletContext().getAttribute(GUIApplicationData.class.getName());
        GroupProfileForm gform = (GroupProfileForm)form;
        AVMDirectory dir = (AVMDirectory)session.getAttribute("DBConn");
        AVMGroup adgroup = null;
        AVMGroup admodifiedGroup = null;
        AEGroupManipulator manipulator = (AEGroupManipulator)dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        
        GUIAccounting.auditExec(prop.getCueAAAInterface(), PAGE + ": Edit: " + gform.getGroupId());
        // adminLogin follows the group.configuration right, while the Privileges tab is shown only
        // to superusers.
        gform.setAdminLogin(prop.getCueAAAInterface().isAuthorized("group.configuration"));
        
        gform.setShowPrivileges(prop.getCueAAAInterface().isSuperuser());
        
        try {
	        gform.setHelpPage("displaying_or_modifying_group_parameters.html");
	
            adgroup = (AVMGroup)manipulator.Read(true, gform.getGroupId());
        }
        catch(AVMException e) {
        	Trace.log_str(Trace.user_ref, 1, 0, "Error reading user " + gform.getGroupId() + e.getMessage());
        	return;
        }
         // The read group becomes the editable object and its clone the old object, so
         // performSaveGroup can compare the two field by field.
         admodifiedGroup = (AVMGroup)adgroup.clone();
        gform.setObject(adgroup);
        gform.setOldObject(admodifiedGroup);
        
        // populate data for the Privileges tab
        ArrayList privilegeList = PrivilegeUtil.getAllPrivileges();
        // Each privilege's customizable flag is set to mean that the group currently holds it;
        // savePrivileges relies on that meaning when choosing what to add or remove.
        for(int i=0; i < privilegeList.size(); i++) {
	        	AesopPrivilege priv = (AesopPrivilege)privilegeList.get(i);
	        	boolean bset = PrivilegeUtil.checkPrivilegeForGroup(gform.getGroupId(), priv.getName());
	        	priv.setCustomizable(bset);
	        }
        gform.setPrivileges(privilegeList);
        
        try {
        	gform.setHasSpokenName(FndnGroupFactory.getInstance().getGroupManager().lookupGroup(gform.getGroupId()).hasSpokenName());
        }
        catch (Exception e) {
        	// Any exception from the lookup chain leaves hasSpokenName false instead of failing
        	// the page.
        	gform.setHasSpokenName(false);
        	e.printStackTrace();
        }
		/**
		 * "isOwner" means the current logged in user is an owner of the group being administered.
		 * It is used by the presentation layer to control the enable/disable of some functionality.
		 */
		String gName = "/sw/local/groups/" + gform.getGroupId();
		ArrayList owners = manipulator.getOwners(gName);
		boolean bowner = false;
		for (int idx = 0; idx < owners.size(); idx++) {
			String own = (String)owners.get(idx);
			// Owners come back as paths, so only the part after the last slash is compared,
			// case-insensitively, with the session user name; for example "/a/b/owner1" becomes
			// "owner1".
			own = own.substring(own.lastIndexOf('/') + 1);
			if (own.equalsIgnoreCase(prop.getUsername())) {
				bowner = true;
				break;
			}
		}
		gform.setIsOwner(bowner);
		
		
        // The observable is notified after the core fields are set, and the tab list is built
        // after that notification.
        observable = (GroupOperationsObservable)gad.getObservable(GroupOperationsObservable.class.getName());
        observable.notifyGroupProfilePopulateForm(prop, gform);
        prepareTabList(gform, session, prop, observable, dir, request);
        gform.setIncludePages(observable.getGroupProfileFooterContentPages(prop));
    }

    /**
     * Saves only what the user changed. It starts from a clone of the old object, so fields not
     * compared below keep their read values, and each compared field becomes null when the form
     * value matches.
     */
    private void performSaveGroup(GroupProfileForm gform, SessionProperties p, HttpServletRequest request) {
        HttpSession session = request.getSession();
        MessageResources resources = getResources();
        String feedback = "";
		AVMDirectory dir = (AVMDirectory)session.getAttribute("DBConn");
		AEGroupManipulator manipulator = (AEGroupManipulator)dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_GROUP);
        AVMGroup adgroup = (AVMGroup)gform.getOldObject().clone();
        AVMGroup adgroup_current = gform.getObject();
        
        /*
         * We only set modified attribute to the AVM server to update.  In order to detect change
         * in attributes, we keep a copy of the original object as well as the form object.  Our changes
         * are based on text field change detection.
         */
        if(adgroup.getFullName().equals(adgroup_current.getFullName()))
        	adgroup.setFullName(null);
        else
			adgroup.setFullName(adgroup_current.getFullName());
		
		// For example, an old description "a" edited to "b" is sent as "b", while a full name left
		// as "Sales" was set to null above and so is not sent.
		if(adgroup.getDescription().equals(adgroup_current.getDescription()))
			adgroup.setDescription(null);
		else
			adgroup.setDescription(adgroup_current.getDescription());

		if(adgroup.getPrimaryExtension().equals(adgroup_current.getPrimaryExtension()))
			adgroup.setPrimaryExtension(null);
		else
			adgroup.setPrimaryExtension(adgroup_current.getPrimaryExtension());

		if(adgroup.getPrimaryE164Number().equals(adgroup_current.getPrimaryE164Number()))
			adgroup.setPrimaryE164Number(null);
		else
		adgroup.setPrimaryE164Number(adgroup_current.getPrimaryE164Number());
		
		if(adgroup.getFaxNumber().equals(adgroup_current.getFaxNumber()))
			adgroup.setFaxNumber(null);
		else
			adgroup.setFaxNumber(adgroup_current.getFaxNumber());

        // The audit record lists every current value, not only the changed ones.
        StringBuilder strBuilder = new StringBuilder();
	    strBuilder.append(PAGE).append(":Save").append(": ID: ").append(adgroup_current.getId())
	    .append(": Full Name: ").append(adgroup_current.getFullName())
	    .append(": Description: ").append(adgroup_current.getDescription())
	    .append(": Extension: ").append(adgroup_current.getPrimaryExtension())
	    .append(": E.164 Number: ").append(adgroup_current.getPrimaryE164Number())
	    .append(": Fax Number: ").append(adgroup_current.getFaxNumber());
	    
	    GUIAccounting.auditConfig(p.getCueAAAInterface(), strBuilder.toString());
        try {
            dir.SaveObjectByType(AesopSystemObject.OBJ_GROUP, adgroup);
        	// The old object becomes a clone of the saved values, so a second SAVE without further
        	// edits sends null for each of these fields.
        	gform.setOldObject((AVMGroup)adgroup_current.clone());
            feedback = resources.getMessage("operation.save.success");
            request.setAttribute("feedback", feedback);
            request.setAttribute("refreshmainwindow", "true");
			GUIApplicationData gad = (GUIApplicationData)getServlet().getServletContext().getAttribute(GUIApplicationData.class.getName());
			GroupOperationsObservable observable = (GroupOperationsObservable)gad.getObservable(GroupOperationsObservable.class.getName());
            // Observers hear of the save only after the directory accepts it, and before
            // privileges are changed.
            observable.notifyGroupProfileSave(p, gform);
            
            // only superusers may change the group's privileges
            if(p.getCueAAAInterface().isSuperuser())
            	savePrivileges(gform, p, request);
        } catch (AVMException e) {
	        int errCode = e.errCode();
	        String msgError = "";
	        
	        strBuilder = new StringBuilder();
	        strBuilder.append(PAGE).append(":Save").append(": ID: ").append(adgroup_current.getId());
	        GUIAccounting.auditConfigFail(p.getCueAAAInterface(), strBuilder.toString(), e.getMessage());
	        
            // An error code of -1 shows the generic database-failure text; any other code shows
            // the exception's own message.
            if(errCode != -1)
            	msgError = e.getMessage();
            else
                msgError = resources.getMessage("error.save.fail.db");
				
            feedback = msgError;
        }
        // Set on both paths; after a failure it carries the error text instead of the success
        // message.
        request.setAttribute("feedback", feedback);
    }
	
	/**
	 * Applies the privilege check boxes posted with the request to the group named on the form. A
	 * checked privilege the group lacks is added, an unchecked one it holds is removed, and
	 * unchanged ones are skipped. The customizable flag is updated each time, so the form's list
	 * keeps matching the server.
	 */
	protected static void savePrivileges(GroupProfileForm form, SessionProperties p, HttpServletRequest request)
	{
		HashSet paramset = new HashSet();
		for(Enumeration names = request.getParameterNames(); names.hasMoreElements(); )
		{
			String name = (String)names.nextElement();
			if(name.startsWith("check"))
			{
				// Each box arrives as a parameter named check followed by the privilege name, so
				// dropping the five characters of "check" turns checkFoo into Foo.
				String pname = name.substring(5);
				paramset.add(pname);
			}
		}
		for(int i=0; i < form.getPrivileges().size(); i++)
		{
			AesopPrivilege priv = (AesopPrivilege)form.getPrivileges().get(i);
			// A failure on one privilege is audited and printed, and the loop goes on with the
			// remaining privileges.
			try {
				if(paramset.contains(priv.getName()) && !priv.getCustomizable())
				{
					PrivilegeUtil.addPrivilegeToGroup(form.getGroupId(), priv.getName());
					GUIAccounting.auditConfig(p.getCueAAAInterface(), PAGE + ": Add privilege: " + priv.getName() + ": To: " + form.getGroupId());
					priv.setCustomizable(true);
				} else if(!paramset.contains(priv.getName()) && priv.getCustomizable())
				{
					PrivilegeUtil.removePrivilegeFromGroup(form.getGroupId(), priv.getName());
					GUIAccounting.auditConfig(p.getCueAAAInterface(), PAGE + ": Remove privilege: " + priv.getName() + ": To: " + form.getGroupId());
					priv.setCustomizable(false);
				}
			}
			catch(AVMException ex) {
				GUIAccounting.auditConfigFail(p.getCueAAAInterface(), PAGE + ": Adjust privilege: " + priv.getName() + ": To: " + form.getGroupId(),
						ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Lets code outside this action set up the session's GroupProfileForm for a group. It creates
	 * the form under the GroupProfileForm attribute if the session has none, sets the id and
	 * builds the tabs, but it neither reads the group nor fills other fields.
	 */
	public static void externalInit(ServletContext context, HttpServletRequest request, String groupid) {
        GroupOperationsObservable observable;
        HttpSession session = request.getSession();
        SessionProperties p = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory dir = (AVMDirectory)session.getAttribute("DBConn");
        GUIApplicationData gad = (GUIApplicationData)context.getAttribute(GUIApplicationData.class.getName());
        observable = (GroupOperationsObservable)gad.getObservable(GroupOperationsObservable.class.getName());

        GroupProfileForm gform = (GroupProfileForm)session.getAttribute("GroupProfileForm");
        if(gform == null) {
        	gform = new GroupProfileForm();
        	session.setAttribute("GroupProfileForm", gform);
        }
        gform.setGroupId(groupid);
        prepareTabList(gform, session, p, observable, dir, request);
	}

}

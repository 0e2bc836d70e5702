/*
 * Serves the edit page for one user's profile as a Struts action. perform dispatches on the form's
 * submit type. SAVE copies edited fields into a new AVMUser, leaves unchanged ones out, saves it
 * and applies any password or PIN generation. RECONFIGURE re-reads the user from the directory and
 * fills the form, going to the missing-object page if the user is gone. Every method reads shared
 * state from the session (the "DBConn" directory connection, SessionProperties and the
 * "UserProfileForm" form) and from the application's UserOperationsObservable. Observers are
 * notified at each stage so they can add fields, icons, tabs and pages. populateForm and
 * externalInit both finish by building the toolbar and then the tab list on the form.
 */
package com.cisco.aesop.vmgui.framework.sa;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.subsystem.TabButton;
import com.cisco.aesop.gui.subsystem.ToolbarButton;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.usermanagement2.exception.UMBaseException;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEUserManipulator;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.AVMUser;
import com.cisco.aesop.vmgui.core.AesopSystemObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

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

public class UserProfileAction extends Action {

    /**
     * Prefix for every audit entry written by this class; it is a non-final static, so all
     * requests share one value.
     */
    private static String PAGE = "Configure > Users > Edit";

    /**
     * Any submit type other than SAVE or RECONFIGURE, including empty, skips both branches; the
     * request then only notifies observers and forwards to the profile JSP.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException {

        HttpSession session = request.getSession();
        ServletContext appcontext = this.getServlet().getServletContext();
        SessionProperties props = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        GUIApplicationData appData = (GUIApplicationData) appcontext.getAttribute(GUIApplicationData.class.getName());
        UserOperationsObservable userProfileObserver = (UserOperationsObservable) appData.getObservable(UserOperationsObservable.class.getName());
        MessageResources resources = getResources();
        UserProfileForm useprofileform = (UserProfileForm) form;

        /** Get the user manipulator */
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        // Fetched up front but used only by the RECONFIGURE branch, to check that the user still
        // exists.
        AEUserManipulator um = (AEUserManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER);

        String submitType = useprofileform.getSubmitType();
        // The literal comes first so a null submit type falls through instead of throwing.
        if("SAVE".equals(submitType)) {
            performSaveUser(useprofileform, props, request);
        }
        else if("RECONFIGURE".equals(submitType)) {

            /** Reset the form to initialize data */
            Trace.log_str(Trace.user_ref, 1, 0, "Reading user "+useprofileform.getId());
            // The form is reinitialized before the presence check, so it is reset even when the
            // user turns out to be missing.
            UserProfileAddAction.pageInitialization(session,resources,useprofileform,true);

            /** If the user is no longer present, go to the missing object page */
            if (!um.isPresent(useprofileform.getId())) {
                // These attributes tell the missing-object page to refresh the main window and
                // which id could not be found.
                request.setAttribute("refreshmainwindow", "true");
                request.setAttribute("missinguser", "true");
                request.setAttribute("uniqueid", useprofileform.getId());

                /** Clear out the fields in the form */
                useprofileform.resetForm();

                // Returns before the observer notification and before the submit type is cleared.
                return (mapping.findForward("missingObject"));
            }

            /** Populate the fields in the form with the user data */
            populateForm(useprofileform, props, request);
        }
        // Runs after the save or populate step, so observers see the form as that step left it.
        userProfileObserver.notifyUserProfilePerform(props, useprofileform, appcontext, request, resources);
        // Clears the submit type so a form object that outlives the request does not repeat the
        // last operation on its own.
        useprofileform.setSubmitType("");

        return (mapping.findForward("userprofilejsp"));
    }

    /**
     * Rebuilds the toolbar and replaces the form's list. The order is fixed: the optional Save
     * button first, then the observer icons, then Cancel last.
     */
    private static void prepareToolbar(UserProfileForm useprofileform,
                                       HttpSession session,
                                       SessionProperties props,
                                       UserOperationsObservable userProfileObserver,
                                       AVMDirectory dir)
    {
        ArrayList<ToolbarButton> pageButtons = new ArrayList<ToolbarButton>();

        // only self and users with specific permissions can see save.
        if ((dir.getSysConnection().getUsername().equals(useprofileform.getUserId()))
            || props.getCueAAAInterface().isAuthorized("user.configuration")
            || props.getCueAAAInterface().isAuthorized("user.password")
            || props.getCueAAAInterface().isAuthorized("user.pin"))
        {
            pageButtons.add(new ToolbarButton("LBL_TLBBTNAPPLY", "javascript:OnSave();", "Save24.gif"));
        }

        pageButtons.addAll(userProfileObserver.getUserProfileIcons(props, useprofileform));

        pageButtons.add(new ToolbarButton("cancel", "javascript:OnGlobalCancel();", "Close24.gif"));
        useprofileform.setToolbarButtonList(pageButtons);
    }

    /**
     * Prepare the tab list to be displayed on the User Profile page. There
     * are 2 cases:
     * 
     * sa context: - User Profile, User Groups, ... 
     * user context: - My profile, GDM1, GDM2...
     */
    private static void prepareTabList(UserProfileForm useprofileform,
                                       HttpSession session,
                                       SessionProperties props,
                                       UserOperationsObservable userProfileObserver,
                                       AVMDirectory dir,
                                       HttpServletRequest request)
    {
        // Only context paths "/admin" and "/user" (ignoring case) set a tab list; any other path
        // leaves the form's existing tab list untouched.
        ArrayList<TabButton> tabList = new ArrayList<TabButton>();

        // sa context: User Profile, User Groups, ...
        if (request.getContextPath().equalsIgnoreCase("/admin"))
        {
            // The two fixed admin tabs always come before any tabs supplied by observers.
            tabList.add(new TabButton("user.profile", "/SA/UserProfile.do?submitType=RECONFIGURE"));

            tabList.add(new TabButton("LBL_MBRPROGRP", "/SA/UserProfileGroups.do?submitType=RECONFIGURE"));

            // get tab list from observers, then add them directly to SA section
            tabList.addAll(userProfileObserver.getUserProfileTabs(props, useprofileform, dir.getSysConnection().getUsername()));

            useprofileform.setTabList(tabList);
        }
        // user context: My profile, GDM1, GDM2...
        else if (request.getContextPath().equalsIgnoreCase("/user"))
        {
            // add "my profile" entry
            tabList.add(new TabButton(props.getUsername(), "/SA/UserProfile.do?submitType=RECONFIGURE&id=" + props.getUsername()));

            // get gdm list from user manipulator, then add them to user section
            AEUserManipulator um = (AEUserManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER);
            // The group names returned here may repeat; getGDMTabList keeps one tab per distinct
            // name.
            ArrayList userGroups = um.getChildOfGDMs(props.getUsername(), true, true);
            tabList.addAll(getGDMTabList("/SA/GroupProfile.do?submitType=RECONFIGURE&groupId=", userGroups));
            useprofileform.setTabList(tabList);
        }

        // The table-center and footer pages are set for every context path, including paths that
        // got no tab list.
        useprofileform.setIncludeTableCenterPages(userProfileObserver.getUserAddTableCenterContentPages(props, useprofileform));
        useprofileform.setIncludePages(userProfileObserver.getUserProfileFooterContentPages(props));
    }

    /**
     * Builds one tab per distinct group name, linking to tabBasePath plus that name. Entries must
     * be Strings or the cast throws ClassCastException, and an empty list gives an empty result.
     * Example: ["sales","support","sales"] yields two tabs, ".../groupId=sales" and
     * ".../groupId=support".
     */
    public static ArrayList getGDMTabList(String tabBasePath, ArrayList userGroups)
    {
        ArrayList<TabButton> tabList = new ArrayList<TabButton>();

        // The map serves as a set: each name is stored as both key and value, so a repeated name
        // overwrites itself.
        HashMap<String, String> uniqueGroupsMap = new HashMap<String, String>();
        for(int i = 0; i < userGroups.size(); i++)
        {
            String groupName = (String)userGroups.get(i);
            uniqueGroupsMap.put(groupName, groupName);
        }

        // HashMap key order is unspecified, so the tab order can differ from the input order.
        Iterator<String> it = uniqueGroupsMap.keySet().iterator();
        while (it.hasNext())
        {
            String groupName = it.next();
            tabList.add(new TabButton(groupName, tabBasePath + groupName));
        }

        return tabList;
    }

    /**
     * Reads the user named by the form id and copies its fields, permission flags and login status
     * into the form. It then records the old values, notifies observers and builds the toolbar and
     * tabs. If the read fails it returns early, so the form keeps what pageInitialization left and
     * gets no toolbar, tabs or observer call.
     */
    private void populateForm(UserProfileForm form, SessionProperties props, HttpServletRequest request) {
        HttpSession session = request.getSession();
        MessageResources resources = getResources();
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        AVMUser sysUser = null;
        boolean hasPassword = false;
        boolean isAuthenticatedUser = false;
        AEUserManipulator um = (AEUserManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER);

        /** Log this page */
        GUIAccounting.auditExec(props.getCueAAAInterface(), PAGE + ": Edit: " + form.getId());

        try {
            sysUser = (AVMUser) um.Read(form.getId());
        }
        catch (AVMException e) {
            Trace.log_str(Trace.user_ref, 1, 0, "Error reading user " + form.getId() + e.getMessage());
            return;
        }
        try{
            // A UMBaseException from the lookup is swallowed, leaving both flags false; the
            // permission checks below then depend only on the session's permissions.
            User userObj = FndnUserFactory.getInstance().getUserManager().lookupUser(sysUser.getUsername());
            // hasPassword takes the looked-up user's superuser flag and isAuthenticatedUser takes
            // its spoken-name flag; only these values drive the checks below.
            hasPassword = userObj.isSuperuser();
            isAuthenticatedUser = userObj.hasSpokenName();
        }
        catch (UMBaseException e) {}
        form.setUserId(sysUser.getUsername());
        form.setFirstName(sysUser.getFirstName());
        form.setLastName(sysUser.getLastName());
        form.setNickName(sysUser.getNickName());
        form.setDisplayName(sysUser.getDisplayName());
        form.setLanguage(sysUser.getLanguage());
        form.setPrimaryExtension(sysUser.getPrimaryExtension());
        form.setPrimaryE164Number(sysUser.getPrimaryE164Number());
        form.setFaxNumber(sysUser.getFaxNumber());
        // The extensions list starts empty here; initializePEBoxes sets it again from an equally
        // empty list.
        form.setExtensions(new ArrayList());

        /** Set the field enabled/disabled properties */
        form.setShowPasswordGenerator(props.getCueAAAInterface().isAuthorized("user.password"));
        form.setShowPasswordEdit(props.getCueAAAInterface().isSuperuser() || 
                                 (props.getCueAAAInterface().isAuthorized("user.password") && !hasPassword) ||
                                  props.getUsername().equals(form.getUserId()));
        // The generator flags depend only on the permission and ignore the target user.
        form.setShowPinGenerator(props.getCueAAAInterface().isAuthorized("user.pin"));
        form.setShowPinEdit(props.getCueAAAInterface().isSuperuser() ||
                            (props.getCueAAAInterface().isAuthorized("user.pin") && !hasPassword) ||
                             props.getUsername().equals(form.getUserId()));
        form.setShowNameEdit(props.getCueAAAInterface().isAuthorized("user.configuration"));
        form.setShowLanguageEdit(props.getCueAAAInterface().isAuthorized("user.configuration") || props.getUsername().equals(form.getUserId()));
        form.setRecordSpokenName(props.getCueAAAInterface().isAuthorized("user.configuration") || props.getUsername().equals(form.getUserId()));
        // hasSpokenName is written only when recording is allowed; otherwise it keeps its previous
        // form value.
        if(form.getRecordSpokenName()) {
            form.setHasSpokenName(isAuthenticatedUser);
        }

        /** Set the login status data fields */
        generateLoginStatus(form, sysUser, resources);

        /** Save User's current Data */
        form.setOldFirstName(form.getFirstName());
        // These old values are what performSaveUser compares against to decide which fields to
        // leave out of the save.
        form.setOldLastName(form.getLastName());
        form.setOldNickName(form.getNickName());
        form.setOldDisplayName(form.getDisplayName());
        form.setOldLanguage(form.getLanguage());
        // The old extension is taken from the directory value before initializePEBoxes may move it
        // into the custom box.
        form.setOldPrimaryExtension(form.getPrimaryExtension());
        form.setOldPrimaryE164Number(form.getPrimaryE164Number());
        // The list stays empty, so in initializePEBoxes any non-empty primary extension goes to
        // the custom box with radio 2.
        ArrayList assignedExt = new ArrayList();

        /** Populate the primary extension boxes */
        initializePEBoxes(sysUser.getPrimaryExtension(), assignedExt, form);
            
        // An AVMException from any of the four calls skips the rest; if reading the password
        // fails, the PIN is not tried.
        try {
            /** Set the current user password if it is the initial one */
            if (AEUserManipulator.getUserPasswordInitial(form.getUserId())) {
                form.setCurrentPassword(AEUserManipulator.getUserPassword(form.getUserId()));
            }

            /** Set the current user pin if it is the initial one */
            if (AEUserManipulator.getUserPinInitial(form.getUserId())) {
                form.setCurrentPin(AEUserManipulator.getUserPin(form.getUserId()));
            }
        }
        catch (AVMException e) {
            Trace.log_str(Trace.user_ref, 1, 0, "Error populating current password/pin. " + e.getMessage());
        }

        ServletContext context = this.getServlet().getServletContext();
        GUIApplicationData appData = (GUIApplicationData) context.getAttribute(GUIApplicationData.class.getName());
        UserOperationsObservable observer = (UserOperationsObservable) appData.getObservable(UserOperationsObservable.class.getName());

        // Observers are notified before the toolbar and tabs are built from their icons and tabs.
        observer.notifyUserProfilePopulateForm(props, form, context, request, resources);

        prepareToolbar(form, session, props, observer, dir);
        prepareTabList(form, session, props, observer, dir, request);
    }

    /**
     * For both password and PIN, an unlock time of 0 gives "disabled". A positive value is treated
     * as epoch milliseconds and shown as "disabled until" with Date.toString, which uses the JVM's
     * default time zone. Any negative value, for example -1, gives "enabled".
     */
    private void generateLoginStatus(UserProfileForm form, AVMUser sysUser, MessageResources resources) {

        /** Set the password status information */
        if (sysUser.getPasswordUnlockTime() == 0) {
            form.setPasswordLoginStatus(resources.getMessage("user.login.disabled"));
        }
        else if (sysUser.getPasswordUnlockTime() > 0) {
            form.setPasswordLoginStatus(resources.getMessage("user.login.disabled.until",
                                                             new Date(sysUser.getPasswordUnlockTime()).toString()));
        }
        else {
            form.setPasswordLoginStatus(resources.getMessage("user.login.enabled"));
        }

        /** Set the pin status information */
        if (sysUser.getPinUnlockTime() == 0) {
            form.setPinLoginStatus(resources.getMessage("user.login.disabled"));
        }
        else if (sysUser.getPinUnlockTime() > 0) {
            form.setPinLoginStatus(resources.getMessage("user.login.disabled.until",
                                                        new Date(sysUser.getPinUnlockTime()).toString()));
        }
        else {
            form.setPinLoginStatus(resources.getMessage("user.login.enabled"));
        }
    }

    /**
     * Chooses radio 2 with the extension in the custom box when the primary extension is non-empty
     * and not among the assigned ones; otherwise it uses radio 1 and clears the custom box.
     * primaryExt must not be null, or length() throws. Example: "4005" with an empty assigned list
     * gives customPE "4005" and radio 2.
     */
    private void initializePEBoxes(String primaryExt, ArrayList assignedExt, UserProfileForm form) {
        form.setExtensions(new ArrayList(assignedExt));
        if(assignedExt.contains(primaryExt) != true && primaryExt.length() != 0) {
            form.setCustomPE(primaryExt);
            form.setRadioPE(2);
        }
        else {
            form.setPrimaryExtension(primaryExt);
            form.setCustomPE("");
            form.setRadioPE(1);
        }
    }

    /**
     * Needs every old* field set by populateForm or an earlier save, because each comparison calls
     * equals on the old value and a null would throw NullPointerException. Unchanged fields are
     * nulled so the save leaves them alone.
     */
    private void performSaveUser(UserProfileForm form, SessionProperties props, HttpServletRequest request) {
        HttpSession session = request.getSession();
        MessageResources resources = getResources();
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        AEUserManipulator um = (AEUserManipulator) dir.getSysConnection().getObjectManipulator(AesopSystemObject.OBJ_USER);
        AVMUser user = new AVMUser();

        user.setUsername(form.getUserId());
        user.setFirstName(form.getFirstName());
        user.setLastName(form.getLastName());
        user.setNickName(form.getNickName());
        user.setDisplayName(form.getDisplayName());
        user.setLanguage(form.getLanguage());
        // The password and PIN set here are always overwritten by the radio checks further down.
        user.setPassword(form.getPassword());
        user.setPIN(form.getPin());
        user.setPrimaryE164Number(form.getPrimaryE164Number());
        // The fax number has no old-value check, so it is sent on every save.
        user.setFaxNumber(form.getFaxNumber());

        /** Unchanged values are set to null so they are not saved */
        if (form.getOldFirstName().equals(form.getFirstName())) {
            user.setFirstName(null);
        }
        if (form.getOldLastName().equals(form.getLastName())) {
            user.setLastName(null);
        }
        if (form.getOldNickName().equals(form.getNickName())) {
            user.setNickName(null);
        }
        if (form.getOldDisplayName().equals(form.getDisplayName())) {
            user.setDisplayName(null);
        }
        if (form.getOldLanguage().equals(form.getLanguage())) {
            user.setLanguage(null);
        }
        if(form.getOldPrimaryE164Number().equals(form.getPrimaryE164Number())) {
            user.setPrimaryE164Number(null);
        }

        /** Special handling for Primary Extension */
        if((form.getPrimaryExtension().equals("none") && form.getRadioPE() == 1) || (form.getCustomPE().length() == 0 && form.getRadioPE() == 2)) {
            user.setPrimaryExtension("");
            user.setExtensions(form.getExtensions());
        }
        else if(form.getCustomPE().length() > 0 && form.getRadioPE() == 2) {
            user.setPrimaryExtension(form.getCustomPE());
            user.setExtensions(form.getExtensions());
        }
        else {
            user.setPrimaryExtension(form.getPrimaryExtension());
            user.setExtensions(form.getExtensions());
        }

        /** Log this page */
        GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ":Save" + ": Username: " + form.getUserId() +
                                     ": First Name: " + form.getFirstName() +
                                     ": Last Name: " + form.getLastName() +
                                     ": Nick Name: " + form.getNickName() +
                                     ": Display Name: " + form.getDisplayName() +
                                     ": Language: " + form.getLanguage() +
                                     ": Extension: " + user.getPrimaryExtension() +
                                     ": E.164 Number: " + form.getPrimaryE164Number() +
                                     ": Fax Number: " + form.getFaxNumber());

        /** Leave an unchanged primary extension out of the save */
        if (form.getOldPrimaryExtension().equals(user.getPrimaryExtension())) {
            user.setPrimaryExtension(null);
        }

        /** Set the password */
        if (form.getRadioPassword() == -1 && !form.getPassword().equalsIgnoreCase(AVMUtil.getPasswordCharacters())) {
            user.setPassword(form.getPassword());
            form.setCurrentPassword((String)null);

            /** Log this page */
            GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ":Save" + ": Username: " + form.getUserId() + ": Password: *****");
        }
        else {
            user.setPassword(null);
        }

        /** Set the pin */
        if (form.getRadioPin() == -1 && !form.getPin().equalsIgnoreCase(AVMUtil.getPasswordCharacters())) {
            user.setPIN(form.getPin());
            form.setCurrentPin((String) null);

            /** Log this page */
            GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ":Save" + ": Username: " + form.getUserId() + ": PIN: *****");
        }
        else {
            user.setPIN(null);
        }

        // The PIN reset counter is raised only when the edited account differs from the
        // connection's user and a PIN is generated (radio 0 or 1) or typed. Any failure to update
        // the counter is swallowed so it never blocks the save.
        try {

            /** User profile pin reset stats */
            if( ! form.getUserId().equals( dir.getSysConnection().getUsername()))
            {
               if
               (
                  form.getRadioPin() == 0 ||
                  form.getRadioPin() == 1 ||
                  null != user.getPIN()
               )
               {
                  try
                  {
                     CommonSysdbOperations.incrementAttr( "/sw/security/stats", "pinAuth", "pinReset" );
                  } catch ( Exception e ) {}
               }
            }

            /** Save the user to the database */
            dir.SaveObjectByType(AesopSystemObject.OBJ_USER, user);

            /** Set the generated password */
            if (form.getRadioPassword() == 0 || form.getRadioPassword() == 1) {
                // Generation runs after the save so it applies to the stored user; it passes true
                // when radio is 0. The generated value is read back for display and copied into
                // user, so observers receive it.
                AEUserManipulator.setUserPasswordGen(user.getUsername(), form.getRadioPassword() == 0);

                /** Log this page */
                GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Generate password: " + form.getRadioPassword() + ": Username: " + form.getUserId());

                /** Populate the new generated password value */
                form.setCurrentPassword(AEUserManipulator.getUserPassword(user.getUsername()));
                user.setPassword(form.getCurrentPassword());
            }

            /** Set the generated pin */
            if (form.getRadioPin() == 0 || form.getRadioPin() == 1) {
                // Unlike the password, the generated PIN is not copied into user, so observers see
                // the typed PIN or null.
                AEUserManipulator.setUserPinGen(user.getUsername(), form.getRadioPin() == 0);

                /** Log this page */
                GUIAccounting.auditConfig(props.getCueAAAInterface(), PAGE + ": Generate PIN: " + form.getRadioPin() + ": Username: " + form.getUserId());

                /** Populate the new generated pin value */
                form.setCurrentPin(AEUserManipulator.getUserPin(user.getUsername()));
            }

            // Success feedback is set only once the save and any generation have finished without
            // an AVMException.
            request.setAttribute("feedback", resources.getMessage("operation.save.success"));
            // The main window is refreshed only when a display name or primary extension was
            // actually sent, meaning it was non-null after the unchanged-value checks.
            if ((user.getDisplayName() != null) || (user.getPrimaryExtension() != null)) {
                request.setAttribute("refreshmainwindow", "true");
            } 

            /** Save the old data */
            form.setOldFirstName(form.getFirstName());
            form.setOldLastName(form.getLastName());
            form.setOldNickName(form.getNickName());
            form.setOldDisplayName(form.getDisplayName());
            form.setOldLanguage(form.getLanguage());
            // When the extension was left out it already matched the old value, so the old value
            // is kept.
            if (user.getPrimaryExtension() != null) {
                form.setOldPrimaryExtension(user.getPrimaryExtension());
            }
            form.setOldPrimaryE164Number(form.getPrimaryE164Number());

            /** Fill in the masked password and pin */
            form.setPassword(AVMUtil.getPasswordCharacters());
            form.setConfpass(AVMUtil.getPasswordCharacters());
            form.setPin(AVMUtil.getPasswordCharacters());
            form.setConfpin(AVMUtil.getPasswordCharacters());

            /** Set to no change */
            form.setRadioPassword(-1);
            // -1 is the "no change" value that the password and PIN checks look for.
            form.setRadioPin(-1);

            /** Reset the user status information */
            try {
                // Re-reads the user so the lock status reflects the state after the save. A
                // failure is only logged, and the success feedback stays.
                AVMUser sysUser = (AVMUser) um.Read(form.getId());
                generateLoginStatus(form, sysUser, resources);
            }
            catch (AVMException e) {
                Trace.log_str(Trace.user_ref, 1, 0, "Error reading user " + form.getId() + e.getMessage());
            }

            /** Tell the observers that we saved the data */
            ServletContext context = this.getServlet().getServletContext();
            GUIApplicationData appData = (GUIApplicationData) context.getAttribute(GUIApplicationData.class.getName());
            UserOperationsObservable observer = (UserOperationsObservable) appData.getObservable(UserOperationsObservable.class.getName());
            // Observers get the user object with unchanged fields still null, plus any generated
            // password.
            observer.notifyUserProfileSave(props, form, context, request, user);
        }
        catch (AVMException e) {
            String msg="";
            // An error code of -1 gives the generic database-failure message; any other code shows
            // the exception's own message as feedback.
            int reason = e.errCode();
            GUIAccounting.auditConfigFail(props.getCueAAAInterface(),PAGE + ":Save" + ": Username: " + form.getUserId(),e.getMessage());
            if(reason != -1) {
                msg += e.getMessage();
            }
            else {
                msg += resources.getMessage("error.save.fail.db");
            }
            request.setAttribute("feedback",msg);
        }
    }

    /**
     * Prepares the toolbar and tabs for the given username without reading the user from the
     * directory. It reuses the session's "UserProfileForm" or stores a new one there, and sets id,
     * userId and display name all to the username.
     */
    public static void externalInit(ServletContext context, HttpServletRequest request, String username)
    {
        HttpSession session = request.getSession();
        SessionProperties props = (SessionProperties) session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
        AVMDirectory dir = (AVMDirectory) session.getAttribute("DBConn");
        GUIApplicationData appData = (GUIApplicationData) context.getAttribute(GUIApplicationData.class.getName());
        UserOperationsObservable observer = (UserOperationsObservable) appData.getObservable(UserOperationsObservable.class.getName());
        UserProfileForm form = (UserProfileForm) session.getAttribute("UserProfileForm");

        /** If no form exists, create a new one */
        if (form == null) {
            form = new UserProfileForm();
            // The new form is stored in the session so later requests under that key find the same
            // object.
            session.setAttribute("UserProfileForm", form);
        }

        form.setId(username);
        form.setUserId(username);
        form.setDisplayName(username);

        prepareToolbar(form, session, props, observer, dir);
        prepareTabList(form, session, props, observer, dir, request);
    }
}

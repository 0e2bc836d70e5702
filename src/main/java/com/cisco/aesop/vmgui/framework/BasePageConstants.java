/*
 * Registers the base subsystem's screens in the application data, each under a string key. Each
 * Page holds a title key, an optional breadcrumb, a label key and a JSP path under
 * /WEB-INF/screens. Breadcrumb objects are built once and passed to several pages: top, rooted at
 * the Configure menu key, serves the list and settings screens. my_breadcrumb, which adds the
 * privilege label under Configure, serves the privilege add and edit screens.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.taglib.ui.Breadcrumb;

public class BasePageConstants {

    public BasePageConstants() {
    }

    public static void addPageConstants(GUIApplicationData app) {
        // One instance is shared by every page below that receives top, so changing it after
        // registration would affect all of them.
        Breadcrumb top = new Breadcrumb();
        top.setStatic("menubar.configure");

        Breadcrumb my_loginhelp = new Breadcrumb();
        my_loginhelp.setStatic("LBL_LOGINHELP");

        // Breadcrumb for privileges configuration
        Breadcrumb my_breadcrumb = new Breadcrumb();
        my_breadcrumb.setStatic("menubar.configure");
        my_breadcrumb.add("LBL_PRIVILEGE");

        // Registered with only a JSP path: no title, breadcrumb or label.
        app.addPageConstant("sa_missingObject", new Page(null,
                                                                                     null,
                                                                                     null,
                                                                                     "/WEB-INF/screens/sa/missingObject.jsp"));

        // The find and find-results screens below all use the generic find title as their label,
        // with no title or breadcrumb.
        app.addPageConstant("base_FindEntityUser",
            new Page(
                null,
                null,
                "LBL_GENFNDTITLE",
                "/WEB-INF/screens/sa/FindEntityUser.jsp"));

        app.addPageConstant("base_FindEntityGroup",
            new Page(
                null,
                null,
                "LBL_GENFNDTITLE",
                "/WEB-INF/screens/sa/FindEntityGroup.jsp"));

        app.addPageConstant("base_FindEntityUserGroup",
                new Page(
                    null,
                    null,
                    "LBL_GENFNDTITLE",
                    "/WEB-INF/screens/sa/FindEntityUserGroup.jsp"));

        app.addPageConstant("base_FindResultsUser",
            new Page(
                null,
                null,
                "LBL_GENFNDTITLE",
                "/WEB-INF/screens/sa/FindResultsUser.jsp"));

        app.addPageConstant("base_FindResultsGroup",
            new Page(
                null,
                null,
                "LBL_GENFNDTITLE",
                "/WEB-INF/screens/sa/FindResultsGroup.jsp"));

        app.addPageConstant("base_FindResultsUserGroup",
                new Page(
                    null,
                    null,
                    "LBL_GENFNDTITLE",
                    "/WEB-INF/screens/sa/FindResultsUserGroup.jsp"));

        // The list and settings screens carry the Configure breadcrumb; the group list's label
        // LBL_MBRPROGRP is the same key as its Configure menu entry in BaseGUISubsystem.
        app.addPageConstant("sa_UserList",
            new Page(
                "LBL_PROUSRTITLE",
                top,
                "ITS_USER",
                "/WEB-INF/screens/sa/UserList.jsp"));

        app.addPageConstant("sa_ITSADMPRFPage",
                            new Page(
                                     "configure.myprofile", top, "LBL_MBRPRFMYP",
                                     "/WEB-INF/screens/sa/ITSADMPRFPage.jsp"));

        app.addPageConstant("sa_UserDefaults",
                            new Page("defaults.user.title", top, "iw.defaults.user",
                                     "/WEB-INF/screens/sa/UserDefaults.jsp"));

        // HomePage and SystemOffline are keyed without the sa_ or base_ prefix used by the other
        // entries.
        app.addPageConstant("HomePage",
			    new Page(
				"LBL_HLPABTSYSHOMTITLE",
				null,
				null,
				"/WEB-INF/screens/common/HomePage.jsp"));

        app.addPageConstant("SystemOffline",
                            new Page("login.system.offline",
                                     null,
                                     null,
                                     "/WEB-INF/screens/common/SystemOffline.jsp"));


		// The profile screens below have a title but neither breadcrumb nor label.
		app.addPageConstant("sa_UserProfileMemberOfGroups",
				    new Page(
					"LBL_PROUSRPOPTITLE",
					null,
					null,
					"/WEB-INF/screens/sa/UserProfileMemberOfGroups.jsp"));

		app.addPageConstant("base_GroupList",
			    new Page(
				"LBL_PROGRPTITLE",
				top,
				"LBL_MBRPROGRP",
				"/WEB-INF/screens/sa/GroupList.jsp"));
		app.addPageConstant("sa_GroupProfile",
			    new Page(
				"LBL_PROGRPPOPTITLE",
				null,
				null,
				"/WEB-INF/screens/sa/GroupProfile.jsp"));
		// Add screens reuse their title key as the label.
		app.addPageConstant("sa_GroupProfileAdd",
			    new Page(
				"LBL_ADDGRPPOPTITLE",
				null,
				"LBL_ADDGRPPOPTITLE",
				"/WEB-INF/screens/sa/GroupProfileAdd.jsp"));
		app.addPageConstant("sa_UserProfileAdd",
			    new Page(
				"LBL_ADDUSRPOPTITLE",
				null,
				"LBL_ADDUSRPOPTITLE",
				"/WEB-INF/screens/sa/UserProfileAdd.jsp"));
		app.addPageConstant("sa_UserProfile",
			    new Page(
				"LBL_PROUSRPOPTITLE",
				null,
				null,
				"/WEB-INF/screens/sa/UserProfile.jsp"));
		app.addPageConstant("sa_GroupProfileMemberOfGroups",
			    new Page(
				"LBL_PROGRPPOPTITLE",
				null,
				null,
				"/WEB-INF/screens/sa/GroupProfileMemberOfGroups.jsp"));
		app.addPageConstant("sa_GroupProfileOwners",
			    new Page(
				"LBL_PROGRPPOPTITLE",
				null,
				null,
				"/WEB-INF/screens/sa/GroupProfileOwners.jsp"));

		// Configure Privileges Screens
		app.addPageConstant("sa_PrivilegeList", new Page(
									"privileges.title",
									top,
									"LBL_PRIVILEGE",
									"/WEB-INF/screens/sa/PrivilegeList.jsp"
									));
		
		// The add and edit privilege pages share one my_breadcrumb instance, giving the trail
		// Configure then LBL_PRIVILEGE.
		app.addPageConstant("sa_PrivilegeAdd", new Page(
									"privileges.add.title",
									my_breadcrumb,
									"menubar.privileges.add",
									"/WEB-INF/screens/sa/PrivilegeAdd.jsp"
									));

		app.addPageConstant("sa_PrivilegeEdit", new Page(
									"privileges.edit.title",
									my_breadcrumb,
									"menubar.privileges.edit",
									"/WEB-INF/screens/sa/PrivilegeEdit.jsp"
									));
    }
}

/*
 * Registers the shared Service Administration pages on a GUIApplicationData. Each key maps to a
 * Page built from two message keys, an optional Breadcrumb and a JSP path under /WEB-INF/screens.
 * Three breadcrumbs are built once per call and shared by several pages, while pop-up and
 * login-flow pages are given none. UserBaseGUISubsystem calls this method before adding its own
 * entries under two of the same keys.
 */
package com.cisco.aesop.gui.userbase.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.Page;
import com.cisco.taglib.ui.Breadcrumb;

/**
*
* contains basic page constant definitions for Service Administration portions
* of the application.
*
*/
public class BasePageConstants
{
    /**
     * The method is stateless, so each call builds new Breadcrumb objects and adds the full set of
     * keys to the given application data again.
     */
    public static void addPageConstants( GUIApplicationData guiAppData )
    {
        // The reconfigure breadcrumb is a single "menubar.configure" level, shared by the user
        // list, my-profile, user defaults and privilege list pages.
        Breadcrumb breadcrumbReconfigure = new Breadcrumb();
        breadcrumbReconfigure.setStatic( "menubar.configure" );
        Breadcrumb breadcrumbHelp = new Breadcrumb();
        breadcrumbHelp.setStatic("LBL_LOGINHELP");
        // The privileges breadcrumb has two levels, the configure root followed by LBL_PRIVILEGE,
        // for the add and edit pages that sit under the privilege list.
        Breadcrumb breadcrumbPrivileges = new Breadcrumb();
        breadcrumbPrivileges.setStatic( "menubar.configure" );
        breadcrumbPrivileges.add( "LBL_PRIVILEGE" );

        // The missing-object page has only a JSP path, with no title, breadcrumb or label.
        guiAppData.addPageConstant(
            "sa_missingObject",
            new Page(
                null,
                null,
                null,
                "/WEB-INF/screens/sa/missingObject.jsp" ));

        guiAppData.addPageConstant( "sa_UserList",
                                    new Page( "LBL_PROUSRTITLE",
                                              breadcrumbReconfigure, "ITS_USER",
                                              "/WEB-INF/screens/sa/UserList.jsp" ));

        guiAppData.addPageConstant(
            "sa_ITSADMPRFPage",
            new Page(
                "configure.myprofile",
                breadcrumbReconfigure,
                "LBL_MBRPRFMYP",
                "/WEB-INF/screens/sa/ITSADMPRFPage.jsp" ));

        guiAppData.addPageConstant(
            "sa_UserDefaults",
            new Page(
                "defaults.user.title",
                breadcrumbReconfigure,
                "iw.defaults.user",
                "/WEB-INF/screens/sa/UserDefaults.jsp" ));

        // The help breadcrumb is used by this page alone.
        guiAppData.addPageConstant( "sa_HelpAbout",
                             new Page( "LBL_HLPABTSYSTITLE",
                                       breadcrumbHelp,
                                       "LBL_HLPABTSYSTITLE",
                                       "/WEB-INF/screens/sa/HelpAbout.jsp" ));

        // The home, offline and password-expired pages use only a title and a JSP, with no
        // breadcrumb or label.
        guiAppData.addPageConstant( "HomePage",
                             new Page( "LBL_HLPABTSYSHOMTITLE",
                                       null,
                                       null,
                                       "/WEB-INF/screens/common/HomePage.jsp" ));

        guiAppData.addPageConstant(
            "SystemOffline",
            new Page(
                "login.system.offline",
                null,
                null,
                "/WEB-INF/screens/common/SystemOffline.jsp" ));

        guiAppData.addPageConstant(
            "common_passwordExpired",
            new Page(
                "login.pe.title",
                null,
                null,
                "/WEB-INF/screens/common/passwordExpired.jsp" ));

        // pop up page for setting group information
        guiAppData.addPageConstant( "sa_UserProfileMemberOfGroups",
                             new Page( "LBL_PROUSRPOPTITLE",
                                       null,
                                       null,
                                       "/WEB-INF/screens/sa/UserProfileMemberOfGroups.jsp" ));

        // This key, like sa_UserProfile below, is added again by UserBaseGUISubsystem with a
        // usergui JSP after this method runs.
        guiAppData.addPageConstant( "sa_GroupProfile",
                             new Page( "LBL_PROGRPPOPTITLE",
                                       null,
                                       null,
                                       "/WEB-INF/screens/sa/GroupProfile.jsp" ));

        // The add pop-ups use the same message key for both their title and their label.
        guiAppData.addPageConstant( "sa_GroupProfileAdd",
                             new Page( "LBL_ADDGRPPOPTITLE",
                                       null,
                                       "LBL_ADDGRPPOPTITLE",
                                       "/WEB-INF/screens/sa/GroupProfileAdd.jsp" ));

        guiAppData.addPageConstant( "sa_UserProfileAdd",
                             new Page( "LBL_ADDUSRPOPTITLE",
                                       null,
                                       "LBL_ADDUSRPOPTITLE",
                                       "/WEB-INF/screens/sa/UserProfileAdd.jsp" ));

        guiAppData.addPageConstant( "sa_UserProfile",
                             new Page( "LBL_PROUSRPOPTITLE",
                                       null,
                                       null,
                                       "/WEB-INF/screens/sa/UserProfile.jsp" ));

        // The group pop-ups reuse the group profile title key LBL_PROGRPPOPTITLE and have no
        // breadcrumb.
        guiAppData.addPageConstant( "sa_GroupProfileMemberOfGroups",
                             new Page( "LBL_PROGRPPOPTITLE",
                                       null,
                                       null,
                                       "/WEB-INF/screens/sa/GroupProfileMemberOfGroups.jsp" ));

        guiAppData.addPageConstant( "sa_GroupProfileOwners",
                             new Page( "LBL_PROGRPPOPTITLE",
                                       null,
                                       null,
                                       "/WEB-INF/screens/sa/GroupProfileOwners.jsp" ));

        // The privilege list uses the single-level configure breadcrumb, while its add and edit
        // pages below use the two-level privileges one.
        guiAppData.addPageConstant( "sa_PrivilegeList",
                             new Page( "privileges.title",
                                       breadcrumbReconfigure,
                                       "LBL_PRIVILEGE",
                                       "/WEB-INF/screens/sa/PrivilegeList.jsp" ));

        guiAppData.addPageConstant( "sa_PrivilegeAdd",
                             new Page( "privileges.add.title",
                                       breadcrumbPrivileges,
                                       "menubar.privileges.add",
                                       "/WEB-INF/screens/sa/PrivilegeAdd.jsp" ));

        guiAppData.addPageConstant( "sa_PrivilegeEdit",
                             new Page( "privileges.edit.title",
                                       breadcrumbPrivileges,
                                       "menubar.privileges.edit",
                                       "/WEB-INF/screens/sa/PrivilegeEdit.jsp" ));
        
    }
}

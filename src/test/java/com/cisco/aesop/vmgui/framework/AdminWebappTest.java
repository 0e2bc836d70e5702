/*
 * Runs the admin web application in embedded Tomcat on a temporary user store that holds an
 * administrator, then drives its .do pages with form POSTs. AdminWebapp.http returns the status
 * code followed by the page, so startsWith("200") checks the status. Each test starts without a
 * session and logs in itself. Form pages are opened with a RECONFIGURE GET before their POSTs in
 * the same session, and some tests check the store directly after a page action.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import static org.junit.Assert.*;

import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin web application in embedded Tomcat: the login gate, a wrong password, and an
 * administrator who logs in, lists, adds and finds a user, removes groups and memberships through
 * the lists' boxes, and sees About.
 */
public class AdminWebappTest {
    static AdminWebapp app;

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("admin").toFile();
        // Set before UmStoreSysdb.start() so the store and Tomcat's work folder share the
        // temporary folder.
        System.setProperty("aesop.data", data.getPath());
        UmStoreSysdb.start();
        // The administrator is created only when absent.
        if (!FndnUserFactory.getInstance().getUserManager().exists("webadmin")) {
            UmStoreSysdb.createAdministrator("webadmin", "Adm1n!pw");
        }
        app = new AdminWebapp(data);
        new sysdbAccess("/sw/apps/gui").set("runtime", "applicationMode", new attrValue("CCM"));
    }

    @Before
    public void newSession() {
        // With no cookie, the next request carries no session, so a login from one test cannot
        // carry over to another.
        app.cookie = null;
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    String http(String path, String post) throws Exception {
        return app.http(path, post);
    }

    @Test
    public void pageBeforeLoginGivesLoginPage() throws Exception {
        String page = http("/SA/UserList.do?submitType=RECONFIGURE", null);
        // Before login, the requested page answers 200 with the login form and no user data.
        assertTrue(page, page.startsWith("200") && page.contains("name=\"password\""));
        assertFalse(page.contains("webadmin"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String page = http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=wrong");
        assertTrue(page, page.contains("Invalid user ID or password"));
    }

    @Test
    public void adminLogsInAndManagesUsers() throws Exception {
        String home = http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        assertTrue(home, home.contains("/SA/UserList.do") && home.contains("Logout"));
        // Opens the add form so that the session holds it before the ADD post.
        http("/SA/UserProfileAdd.do?submitType=RECONFIGURE", null);
        http("/SA/UserProfileAdd.do", "submitType=ADD&userId=jdoe&firstName=John&lastName=Doe&displayName=John+Doe"
             + "&nickName=&radioPE=2&primaryExtension=none&customPE=&primaryE164Number=&radioPassword=0&radioPin=0");
        String list = http("/SA/UserList.do?submitType=RECONFIGURE", null);
        assertTrue(list, list.contains("webadmin") && list.contains("jdoe"));
        String found = http("/SA/UserList.do", "submitType=FILTER&filterString1=jd&filterString2=&filterString3=");
        // Looks for the name as element text (">webadmin<"), so other occurrences of the string on
        // the page do not count.
        assertTrue(found.contains("jdoe") && !found.contains(">webadmin<"));
    }

    @Test
    public void groupsSortStatusAndFeedback() throws Exception {
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        http("/base/GroupList.do?submitType=RECONFIGURE", null);
        // Posting a column id sorts the group list, and the list must still show Administrators.
        assertTrue(http("/base/GroupList.do", "submitType=&TableTag_groups_ColumnID=uniqueId").contains("Administrators"));
        String profile = http("/SA/UserProfile.do?submitType=RECONFIGURE&id=webadmin", null);
        assertTrue(profile, profile.contains("Enabled") && !profile.contains("Disabled"));
        // No id is given, because the tab works on the user opened just before in the same
        // session.
        assertTrue(http("/SA/UserProfileGroups.do", null).startsWith("200"));
        String page = http("/SA/UserProfileGroups.do", "submitType=ADDMEMBER&hdnAddMembers=nosuch");
        // The literal backslash-n shows the message is written into a script string.
        assertTrue(page, page.contains("does not exist\\n'"));
    }

    @Test
    public void groupAndMembershipAreRemovedThroughTheirBoxes() throws Exception {
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        http("/SA/GroupProfileAdd.do?submitType=RECONFIGURE", null);
        for (String g : new String[] { "temps", "teams" }) {
            http("/SA/GroupProfileAdd.do", "submitType=ADD&groupId=" + g + "&object.fullName=" + g + "&object.description="
                 + "&object.primaryExtension=&object.primaryE164Number=");
        }
        http("/SA/GroupProfile.do?submitType=RECONFIGURE&groupId=temps", null);
        // REMOVEMEMBER with no box checked must still return 200.
        assertTrue(http("/SA/GroupProfileGroups.do", "submitType=REMOVEMEMBER").startsWith("200"));
        String memberOf = http("/SA/GroupProfileGroups.do", "submitType=ADDMEMBER&hdnAddMembers=teams");
        assertTrue(memberOf, memberOf.contains("name='rowsCheck' value='member:teams'"));
        http("/SA/UserProfile.do?submitType=RECONFIGURE&id=webadmin", null);
        String tab = http("/SA/UserProfileGroups.do", "submitType=ADDMEMBER&hdnAddMembers=temps");
        assertTrue(tab, tab.contains("name='rowsCheck' value='member:temps'"));
        // Checking the member:temps box and posting REMOVEMEMBER takes that row off the page.
        assertFalse(http("/SA/UserProfileGroups.do", "submitType=REMOVEMEMBER&rowsCheck=member:temps").contains("member:temps"));
        assertTrue(http("/base/GroupList.do?submitType=RECONFIGURE", null).contains("name='rowsCheck' value='temps'"));
        // Deleting through the group list's box removes the group's row.
        assertFalse(http("/base/GroupList.do", "submitType=DELETE&rowsCheck=temps").contains("value='temps'"));
    }

    @Test
    public void privilegeSaveWithAnUnknownOperationKeepsItsOperations() throws Exception {
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        http("/sa/PrivilegeAdd.do?submitType=RECONFIGURE", null);
        http("/sa/PrivilegeAdd.do", "submitType=ADD&profile.name=keepops&profile.description=d&rowsCheck=broadcast.local&rowsCheck=call.control");
        http("/sa/PrivilegeEdit.do?submitType=RECONFIGURE&key=keepops", null);
        // The save names an unknown operation. The test expects the error shown and the
        // privilege's earlier operations (call.control) kept.
        String page = http("/sa/PrivilegeEdit.do", "submitType=SAVE&key=keepops&profile.description=d&rowsCheck=broadcast.local&rowsCheck=no.such.op");
        assertTrue(page, page.contains("Unknown operation."));
        assertTrue(FndnPrivilegeFactory.getInstance().getPrivilegeManager().lookupPrivilege("keepops").hasOperation("call.control"));
    }

    @Test
    public void privilegeAddThatFailsAfterCreationCanBeRetried() throws Exception {
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        http("/sa/PrivilegeAdd.do?submitType=RECONFIGURE", null);
        // Pads the empty string to 65 spaces and turns them into 65 'd' characters; this
        // description makes the second add fail.
        String longText = String.format("%65s", "").replace(' ', 'd');
        // Each row holds a name, a description, an operation and the expected error. The retry
        // under the same name must not report "already exists", and it must end up holding
        // call.control.
        String[][] tries = { {"halfops", "d", "no.such.op", "Unknown operation."}, {"halfdesc", longText, "call.control", "The privilege operation failed."} };
        for (String[] t : tries) {
            String page = http("/sa/PrivilegeAdd.do", "submitType=ADD&profile.name=" + t[0] + "&profile.description=" + t[1] + "&rowsCheck=" + t[2]);
            assertTrue(page, page.contains(t[3]));
            page = http("/sa/PrivilegeAdd.do", "submitType=ADD&profile.name=" + t[0] + "&profile.description=d&rowsCheck=call.control");
            assertFalse(page, page.contains("already exists"));
            assertTrue(FndnPrivilegeFactory.getInstance().getPrivilegeManager().lookupPrivilege(t[0]).hasOperation("call.control"));
        }
    }

    @Test
    public void userPageChecksItsConfirmationFieldsBeforeSubmit() throws Exception {
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        String page = http("/SA/UserProfileAdd.do?submitType=RECONFIGURE", null);
        // The add page must check that password and PIN match their confirmation fields in the
        // browser before submitting.
        assertTrue(page, page.contains("function mismatch(") && page.contains("onsubmit=\"return !Validated()\"")
                   && page.contains("return mismatch('password', 'confpass') || mismatch('pin', 'confpin');"));
    }

    @Test
    public void aboutListsLanguagesAndHardware() throws Exception {
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        String about = http("/Common/HelpAbout.do", null);
        assertTrue(about, about.contains("<li>en_US</li>") && about.contains("<td>Chassis type</td><td>C2900</td>"));
    }
}

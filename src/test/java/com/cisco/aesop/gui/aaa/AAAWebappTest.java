/*
 * Drives the admin web application through its http method, posting form fields as a browser would
 * and asserting on the text of the returned page. serve runs once: it points data and sysdb at a
 * temp directory and a free port, starts the user store, AAA configuration and workflow engine,
 * writes a user, phone and login file and starts an AXL service on a second free port with it,
 * then creates the application, sets CCM mode in sysdb and logs in. Every test relies on that
 * logged-in application held in the shared field. Most tests request a page first, with
 * RECONFIGURE or without a post, before posting to it.
 */
package com.cisco.aesop.gui.aaa;

import static org.junit.Assert.*;

import com.cisco.aesop.aaa.AaaConfig;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.vmgui.framework.AdminWebapp;
import com.cisco.wf.engine.WorkflowEngine;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages in the admin web application, in call-control server (CCM) mode: AAA
 * settings saved and shown again, an auto-attendant application and a network location added to
 * their lists, the SMTP page refusing a bad host name, a notification device saved as its page
 * posts it, users imported from the call-control server stand-in, and a public list refused twice.
 */
public class AAAWebappTest {
    /**
     * Shared by all tests and stopped once after the class.
     */
    static AdminWebapp app;

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("admin").toFile();
        System.setProperty("aesop.data", data.getPath());
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        UmStoreSysdb.start();
        AaaConfig.start();
        WorkflowEngine.start();
        // Creates the administrator only when it is missing, so an existing store is reused.
        if (!FndnUserFactory.getInstance().getUserManager().exists("webadmin")) {
            UmStoreSysdb.createAdministrator("webadmin", "Adm1n!pw");
        }
        // The importing test expects the user and the two extensions written here.
        File dir = new File(data, "axl.txt");
        FileWriter w = new FileWriter(dir);
        w.write("user jdoe John Doe 1001 SEP001122334455\nphone SEP001122334455 Cisco_7960 1001 1002\n"
                + "login jtapi jtpw\n");
        w.close();
        // A second free port, for the AXL service, which is given this port, its user and
        // password, and the data file.
        free = new ServerSocket(0);
        System.setProperty("aesop.axl.port", String.valueOf(free.getLocalPort()));
        free.close();
        callagent.AxlService.main(new String[] {System.getProperty("aesop.axl.port"), "axl", "pw", dir.getPath()});
        app = new AdminWebapp(data);
        new sysdbAccess("/sw/apps/gui").set("runtime", "applicationMode", new attrValue("CCM"));
        // Logs in once for the whole class; no test logs in again.
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    static String http(String path, String post) throws Exception {
        return app.http(path, post);
    }

    @Test
    public void accountingSettingsAndEventsAreSavedAndShownAgain() throws Exception {
        // Loads the form before posting to it.
        http("/aaa/Accounting.do?submitType=RECONFIGURE", null);
        // The second server row is left empty and only imap is checked among the events, so the
        // reloaded page must show imap checked and login unchecked.
        String saved = http("/aaa/Accounting.do", "submitType=SAVE&acctEnable=on&acctRetries=4&acctTimeout=7"
                + "&acctHostname1=127.0.0.1&acctPort1=1813&acctSecret1=s&acctConfirmSecret1=s&acctHostname2="
                + "&acctPort2=1813&acctSecret2=&acctConfirmSecret2=&rowsCheck=imap");
        assertTrue(saved, saved.contains("saved"));
        String page = http("/aaa/Accounting.do?submitType=RECONFIGURE", null);
        // The saved retry count of 4 must be shown again as the field's value.
        assertTrue(page, page.contains("name=\"acctRetries\" size=\"5\" value=\"4\""));
        assertTrue(page.contains("value=\"imap\" checked") && !page.contains("value=\"login\" checked"));
    }

    @Test
    public void authenticationServerOrderIsSaved() throws Exception {
        http("/aaa/Authentication.do?submitType=RECONFIGURE", null);
        http("/aaa/Authentication.do", "submitType=SAVE&authOrder=remote-local&authRetries=2&authTimeout=4"
                + "&authHostname1=&authPort1=1812&authSecret1=&authConfirmSecret1=&authHostname2=&authPort2=1812"
                + "&authSecret2=&authConfirmSecret2=");
        String page = http("/aaa/Authentication.do?submitType=RECONFIGURE", null);
        // The saved order must come back as a selected value in the reloaded page.
        assertTrue(page, page.contains("value=\"remote-local\""));
    }

    @Test
    public void autoAttendantIsAddedOnceAndListed() throws Exception {
        http("/ccnapps/AddAA.do?submitType=RECONFIGURE", null);
        // %5B%5D is the URL-encoded form of [], an empty parameter list.
        String add = "submitType=ADD&parameters=%5B%5D&application.appName=frontdesk&application.appDescription=Desk"
                + "&application.scriptName=aa.aef&application.maxSessions=2&enabled=on&triggerType=sip_jtapi"
                + "&application.triggerDisplayName=";
        http("/ccnapps/AddAA.do", add);
        String list = http("/ccnapps/AAList.do?submitType=RECONFIGURE", null);
        assertTrue(list, list.contains("frontdesk"));
        // Posting the same form a second time must be refused because the name is taken.
        assertTrue(http("/ccnapps/AddAA.do", add).contains("already exists"));
    }

    @Test
    public void networkLocationIsAddedListedAndDeleted() throws Exception {
        http("/SA3/NetworkLocations.do?jumpTo=addPopup", null);
        // A clock-derived id from 500 to 899; e.g. a time of 1234 ms gives 1234 % 400 = 34 and the
        // id 534.
        String id = String.valueOf(500 + System.currentTimeMillis() % 400);
        http("/SA3/NetworkLocations.do", "jumpTo=add&location.id=" + id + "&location.name=Branch" + id
                + "&location.abbreviation=B" + id + "&location.domainName=b.example.com&location.phonePrefix=" + id
                + "&location.minExtLength=4&location.maxExtLength=4&location.enabled=1");
        // Matches the id both as the link parameter and as the cell text, e.g.
        // locationId=534">534<, so a longer id that merely contains it does not match.
        String row = "locationId=" + id + "\">" + id + "<";
        assertTrue(http("/SA3/NetworkLocations.do", null).contains(row));
        http("/SA3/NetworkLocations.do", "jumpTo=delete&locationsCheck=" + id);
        assertFalse(http("/SA3/NetworkLocations.do", null).contains(row));
    }

    @Test
    public void smtpServerWithBadHostNameIsRefused() throws Exception {
        // The host name holds an underscore and exclamation marks, and the save must show the
        // validation message.
        String page = http("/SMTPSettings.do", "submitType=SAVE&extServer=bad_host!!&serverPort=25&username=&password=");
        assertTrue(page, page.contains("The host name is not valid"));
    }

    @Test
    public void notificationDevicePostedAsShownIsAnsweredByThePage() throws Exception {
        http("/SA/UserProfile.do?submitType=RECONFIGURE&id=webadmin", null);
        String page = http("/NotificationDevice.do?type=0&Id=webadmin&deviceType=16", null);
        // Copies the hidden finalScheduleSlots value from the page so the save posts the schedule
        // back exactly as shown.
        String slots = page.replaceAll("(?s).*name=\"finalScheduleSlots\" value=\"([^\"]*)\".*", "$1");
        String saved = http("/NotificationDevice.do", "submitType=SAVE&type=0&deviceType=16&Id=webadmin"
                + "&notifPref=All+Messages&phoneNumber=&extraDigits=&emailAddress=&textForEmail=&finalScheduleSlots="
                + slots);
        // Success is a page starting with 200 that carries a script alert.
        assertTrue(saved, saved.startsWith("200") && saved.contains("alert("));
    }

    @Test
    public void importedUsersListTheirExtensionsAndStatus() throws Exception {
        http("/SA/MAICAG.do", null);
        // The JTAPI credentials must match the login line of the AXL data file.
        String verified = http("/SA/MAICAG.do", "submitType=SAVE&hostname=127.0.0.1&secondaryHost=&tertiaryHost="
                + "&userid=axl&password=pw&jtapiuser=jtapi&jtapipass=jtpw");
        assertTrue(verified, verified.contains("JTAPI login succeeded"));
        http("/SRST/ImportUser.do", null);
        http("/SRST/SearchCCMUser.do?wizAction=add&name=ImportUserForm", null);
        String found = http("/SRST/SearchCCMUser.do", "wizAction=search&name=ImportUserForm&searchoption=1"
                + "&firstName=Jo*&lastName=*&department=&userId=");
        // Repeats the search up to 50 times, 200 ms apart, about ten seconds in all, until the
        // result list appears.
        for (int i = 0; i < 50 && !found.contains("ccmUsers"); i++) {
            Thread.sleep(200);
            found = http("/SRST/SearchCCMUser.do?wizAction=search", null);
        }
        // Expects 1001 in bold followed by 1002, both from the phone in the data file.
        assertTrue(found, found.contains("<td><b>1001</b>, 1002</td>"));
        http("/SRST/SearchCCMUser.do", "wizAction=backtomain&ccmUsers=jdoe");
        http("/SRST/ImportUser.do?wizAction=addtoaesop", null);
        // The extension chosen for the user is posted in a field named pe followed by the user id.
        String status = http("/SRST/ImportUser.do", "wizAction=finish&usersCheck=jdoe&pejdoe=1001");
        assertTrue(status, status.contains("<td>jdoe</td><td><b>1001</b>, 1002</td>"));
        // The status page reports one user created.
        assertTrue(status.contains("User creation</b>:</td>\n<td class='ProfileTable'>1 Succeeded"));
    }

    @Test
    public void publicListWithTheNameOrNumberOfAnotherIsRefused() throws Exception {
        // A clock-derived number from 5000 to 8999; the second post reuses the name with 1
        // prefixed to the number, the third reuses the number with a new name, so each is refused
        // for one reason only.
        String n = String.valueOf(5000 + System.currentTimeMillis() % 4000);
        http("/SA/AddPublicList.do?submitType=RECONFIGURE", null);
        http("/SA/AddPublicList.do", "submitType=ADD&name=sales" + n + "&number=" + n + "&description=Sales");
        assertTrue(http("/SA/AddPublicList.do", "submitType=ADD&name=sales" + n + "&number=1" + n
                + "&description=Sales").contains("A list with this ID already exists."));
        assertTrue(http("/SA/AddPublicList.do", "submitType=ADD&name=other" + n + "&number=" + n
                + "&description=Sales").contains("The number is already used"));
    }
}

/*
 * Creates a fresh PostgreSQL database and schema and a temporary data directory. It also starts an
 * AXL service on a free port, loaded with two users and two phones, together with sysdb, the LDAP
 * directory, the workflow engine, the mailbox manager, the user store and an AdminWebapp. The
 * single test walks the wizard as a browser would: login, call agent settings, user search and
 * import, defaults, telephony settings and finish. It polls wherever the server works in the
 * background, then checks the result in sysdb and on later pages.
 */
package com.cisco.aesop.gui.initwizard;

import static org.junit.Assert.*;

import com.cisco.aesop.dbclient.DBSetup;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbServer;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.vmgui.framework.AdminWebapp;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.Statement;

import com.cisco.aesop.voicemail.MailboxManagerTest;
import org.junit.BeforeClass;
import org.junit.Test;

/** A new system's administrator goes through the initialization wizard as a browser posts its forms. */
public class InitWizardTest {
    static AdminWebapp app;

    @BeforeClass
    public static void newSystem() throws Exception {
        // Needs a PostgreSQL server on the local default port; the test database is dropped WITH
        // (FORCE) so open connections left by an earlier run can't block the drop.
        Statement admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "").createStatement();
        admin.execute("DROP DATABASE IF EXISTS aesop_iwtest WITH (FORCE)");
        admin.execute("CREATE DATABASE aesop_iwtest");
        System.setProperty("aesop.db.name", "aesop_iwtest");
        File data = Files.createTempDirectory("iw").toFile();
        System.setProperty("aesop.data", data.getPath());
        System.setProperty("aesop.home", new File("").getAbsolutePath());
        // sysdb, AXL and LDAP each get their own free port from MailboxManagerTest.freePort.
        System.setProperty("aesop.sysdb.port", String.valueOf(MailboxManagerTest.freePort()));
        DBSetup.createSchema();
        File dir = new File(data, "axl.txt");
        FileWriter w = new FileWriter(dir);
        // One ordinary user with extension 2001 on a desk phone, and the jtapi application user
        // with no extension on a CTI port.
        w.write("user jsmith John Smith 2001 SEPJS\nuser jtapi Jtapi App none CTI1\nphone SEPJS Cisco_7960 2001\nphone CTI1 CTI_Port 6801\n");
        w.close();
        int axl = MailboxManagerTest.freePort();
        System.setProperty("aesop.axl.port", String.valueOf(axl));
        // The AXL administrator name and password passed here are the ones the wizard posts later.
        callagent.AxlService.main(new String[] {String.valueOf(axl), "Administrator", "AxlPw1", dir.getPath()});
        System.setProperty("aesop.ldap.port", String.valueOf(MailboxManagerTest.freePort()));
        sysdbServer.start();
        directory.LdapDirectory.start();
        // The producer for /sw/local is created before the SystemProfile URL is written there; the
        // URL points at the LDAP server just started.
        new sysdbProducer("/sw/local");
        new sysdbAccess("/sw/local").set("SystemProfile", "URL", new attrValue("ldap://localhost:" + System.getProperty("aesop.ldap.port") + "/"));
        com.cisco.wf.engine.WorkflowEngine.start();
        com.cisco.aesop.voicemail.MailboxManager.getInstance();
        UmStoreSysdb.start();
        UmStoreSysdb.createAdministrator("iwadmin", "Adm1n!pw");
        app = new AdminWebapp(data);
    }

    @Test
    public void wizardImportsAUserAndInitializesTheSystem() throws Exception {
        String home = app.http("/Common/Login.do", "submitType=LOGIN&username=iwadmin&password=Adm1n!pw");
        // Before initialization, login leads to the wizard's PREINIT home instead of the normal
        // home page.
        assertTrue(home, home.contains("/iw/InitWizard.do?wizAction=PREINIT\">Home"));
        String page = app.http("/iw/InitWizard.do", "wizAction=INIT");
        // Besides presetting next_step to addUser, the page must carry exactly the wizAction and
        // next_step fields: two matches of the split pattern give three parts.
        assertTrue(page, page.contains("next_step.value = 'addUser'") && page.split("name=.(wizAction|next_step).").length == 3);
        page = app.http("/iw/InitWizard.do", "ipaddress=127.0.0.1&jtapiSecondary=&jtapiTertiary=&username=Administrator&password=AxlPw1"
            + "&jtapiUser=jtapi&jtapiPassword=JtPw1&jtapiConfpass=JtPw1&next_step=addUser&wizAction=Next&request_type=next");
        assertTrue(page, page.contains("SearchCCMUser.do?wizAction=add&name=InitWizardForm"));
        app.http("/SRST/SearchCCMUser.do?wizAction=add&name=InitWizardForm", null);
        page = app.http("/SRST/SearchCCMUser.do", "wizAction=search&name=InitWizardForm&searchoption=1&firstName=John&lastName=&department=&userId=");
        // The user search runs in the background; the page is polled up to 50 times at 100 ms,
        // about 5 seconds, until the user's value appears.
        for (int i = 0; i < 50 && !page.contains("value=\"jsmith\""); i++) {
            Thread.sleep(100);
            page = app.http("/SRST/SearchCCMUser.do?wizAction=search", null);
        }
        // backtomain with the chosen user returns to the wizard, which must then link to
        // addtoaesop.
        page = app.http("/SRST/SearchCCMUser.do", "wizAction=backtomain&ccmUsers=jsmith");
        assertTrue(page, page.contains("/iw/InitWizard.do?wizAction=addtoaesop"));
        page = app.http("/iw/InitWizard.do?wizAction=addtoaesop", null);
        assertTrue(page, page.contains("name=\"usersCheck\" value=\"jsmith\" checked"));
        // The field name is "pe" followed by the user id and carries that user's primary
        // extension, 2001 from the AXL file.
        app.http("/iw/InitWizard.do", "usersCheck=jsmith&pejsmith=2001&next_step=defaultsBody&wizAction=Next&request_type=next");
        page = app.http("/iw/InitWizard.do", "defaultLanguage=en_US&defaultMailboxSize=900&defaultMessageSize=120&defaultExpiryTime=20"
            + "&radioPassword=1&radioPin=1&next_step=sipprovider&wizAction=Next&request_type=next");
        assertTrue(page, page.contains("/iw/PresentSettings.do"));
        page = app.http("/iw/InitWizard.do", "vmnumber=6000&aanumber=&aaoperatorExtn=&pmNumber=&mwiMethod=unsolicited"
            + "&selectedMwiOn=&selectedMwiOff=&next_step=commitBody&wizAction=Next&request_type=next");
        // The commit page shows the finish button and the default mailbox size posted before, 900.
        assertTrue(page, page.contains("finishButton") && page.contains("<td>900</td>"));
        app.http("/iw/InitWizard.do", "next_step=&wizAction=Finish&request_type=finish");
        // Finish runs in the background; PROGRESS is polled up to 100 times at 100 ms, about 10
        // seconds, until it reports shutdown true.
        for (int i = 0; i < 100 && !app.http("/iw/InitWizard.do?wizAction=PROGRESS", null).contains("\"shutdown\":true"); i++)
            Thread.sleep(100);
        page = app.http("/iw/InitWizard.do?wizAction=STATUS", null);
        assertTrue(page, page.contains("<td>User creation</td><td>1 Succeeded</td>") && page.contains("<td>jsmith</td>"));
        // Finishing switches the application to CCM mode and stores the AXL user name.
        assertEquals("CCM", new sysdbAccess("/sw/apps/gui").get("runtime", "applicationMode", attrType.STR).str());
        assertEquals("Administrator", new sysdbAccess("/sw/apps/gui").get("runtime", "callAgentUsername", attrType.STR).str());
        assertTrue(app.http("/iw/PresentSettings.do", null).contains("<td>6000</td>"));
        app.http("/Common/Logout.do", null);
        // Once initialized, a new login lands on the normal home page instead of the wizard.
        home = app.http("/Common/Login.do", "submitType=LOGIN&username=iwadmin&password=Adm1n!pw");
        assertTrue(home, home.contains("/Common/HomeBody.do\">Home"));
    }
}

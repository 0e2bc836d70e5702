/*
 * Writes a router configuration to a temporary file, starts the router process from the router
 * package on a free port with it, then brings up the sysdb user store, AAA and the workflow
 * engine. It builds an AdminWebapp in ITS mode, logs in as administrator and saves the local
 * router as the single CME site. Tests either talk to the router directly through ITSConnection or
 * drive the web pages through app.http. They all share one router and one site, so a test that
 * changes the router's configuration changes it for the tests after it.
 */
package com.cisco.aesop.gui.cme;

import static org.junit.Assert.*;

import com.cisco.aesop.aaa.AaaConfig;
import com.cisco.aesop.gui.cme.itsmain.ParameterComparator;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.framework.AdminWebapp;
import com.cisco.wf.engine.WorkflowEngine;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The router's ITSMain page read and changed through ITSConnection, and the CME pages of the admin
 * web application in CME mode (sites, router page proxy, ephone and extension pickers), against the
 * CME router stand-in.
 */
public class ITSConnectionTest {
    /**
     * Shared by every test; built once in router() and logged in there, and the tests make no
     * login of their own.
     */
    static AdminWebapp app;

    @BeforeClass
    public static void router() throws Exception {
        // Three directory numbers used by phones, ephone-dn 90 with a wildcard number and mwi on,
        // and three phones: the first two with usernames, the first with buttons on dn 1 and 2,
        // the third without a username. Every expected value in the tests, such as "2001, 2002",
        // the MWI list, phone 3 and extension 2003, comes from this text.
        File cfg = File.createTempFile("cme", ".txt");
        FileWriter w = new FileWriter(cfg);
        w.write("web admin system name admin password cisco\nversion 12.4(15)T 4.2\ntelephony-service\n voicemail 8000\n"
                + "ephone-dn 1\n number 2001\nephone-dn 2\n number 2002\nephone-dn 90\n number 8001....\n mwi on\n"
                + "ephone 1\n mac-address 0011.2233.4455\n username bjones password pw1\n button 1:1 2:2\n"
                + "ephone 2\n mac-address 0011.2233.6677\n username cdoe password pw2\n button 1:2\n"
                + "ephone-dn 3\n number 2003\nephone 3\n mac-address 0011.2233.8899\n button 1:3\n");
        w.close();
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the router
        // can bind that port itself.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The same port goes into aesop.cme.port and the router's arguments, so code reading the
        // property reaches the router started here.
        System.setProperty("aesop.cme.port", String.valueOf(port));
        router.CmeRouter.main(new String[] {String.valueOf(port), cfg.getPath()});
        File data = Files.createTempDirectory("admin").toFile();
        System.setProperty("aesop.data", data.getPath());
        // Same free-port step for sysdb, done before UmStoreSysdb.start() reads the property.
        free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        UmStoreSysdb.start();
        AaaConfig.start();
        WorkflowEngine.start();
        UmStoreSysdb.createAdministrator("webadmin", "Adm1n!pw");
        // ITS mode is written under /sw/limits before the web app is built and under /sw/apps/gui
        // after it.
        new sysdbAccess("/sw/limits").set("global", "applicationMode", new attrValue("ITS"));
        app = new AdminWebapp(data);
        new sysdbAccess("/sw/apps/gui").set("runtime", "applicationMode", new attrValue("ITS"));
        app.http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
        // The site page is opened with a GET before the SAVE post, in the order a browser opens
        // the form and then submits it.
        app.http("/SA/MAICAGCME.do", null);
        // The host, user and password match the web admin line of the written config; the XML
        // credentials and description are left empty.
        app.http("/SA/MAICAGCME.do", "submitType=SAVE&hostname=127.0.0.1&userid=admin&password=cisco"
                + "&xmlUsername=&xmlPassword=&siteDescription=");
    }

    @AfterClass
    public static void stop() throws Exception {
        app.stop();
    }

    @Test
    public void loginReadsVersionsAndConfigListsPhonesAndMwi() throws Exception {
        ITSConnection c = new ITSConnection("127.0.0.1", "admin", "cisco", "", "");
        c.login();
        assertEquals("12.4(15)T", c.getIOSSysVersion());
        assertEquals("4.2", c.getITSVersion());
        // The values read back come straight from the config: voicemail 8000, phone 1 holding dn 1
        // and 2, whose numbers are joined with a comma and space, and the wildcard number of the
        // only dn with mwi on.
        RouterConfig cfg = c.getConfig(true);
        assertEquals("8000", cfg.getVoicemailNumber());
        EPhone p = (EPhone) cfg.getEPhoneMapByUsername().get("bjones");
        assertEquals("2001, 2002", p.getNumbers());
        assertEquals("[8001....]", cfg.getMWIOnDns().toString());
        // phoneLogin checks the phone user's password as the router holds it, so only the config's
        // password succeeds.
        assertTrue(c.phoneLogin("bjones", "pw1"));
        assertFalse(c.phoneLogin("bjones", "nope"));
    }

    @Test
    public void removedPhoneAssociationReachesTheRouter() throws Exception {
        ITSConnection c = new ITSConnection("127.0.0.1", "admin", "cisco", "", "");
        c.login();
        // A first read comes before the removal, and a second read afterwards shows the router's
        // new state.
        c.getConfig(true);
        c.removePhoneAssoc(new String[] {"cdoe"});
        RouterConfig cfg = c.getConfig(true);
        // The user mapping is gone, but the phone itself stays: the list still holds all three
        // phones.
        assertNull(cfg.getEPhoneMapByUsername().get("cdoe"));
        assertEquals(3, cfg.getEPhoneList().size());
    }

    @Test
    public void postParametersAreOrderedByNameThenNumber() {
        // The comparator puts the name without a number first, then the command entries by numeric
        // suffix, so command10 comes after command2, where plain string order would put it before.
        ArrayList names = new ArrayList(Arrays.asList("command10", "command2", "MAC", "command1"));
        Collections.sort(names, new ParameterComparator());
        assertEquals("[MAC, command1, command2, command10]", names.toString());
    }

    @Test
    public void siteIsAddedFromTheAddLinkOfTheSingleSitePage() throws Exception {
        // The Add link on the single-site page is the only way the test opens the branch form.
        String single = app.http("/SA/MAICAGCME.do", null);
        assertTrue(single, single.contains("/SA/BranchAdd.do?submitType=RECONFIGURE\">Add</a>"));
        app.http("/SA/BranchAdd.do?submitType=RECONFIGURE", null);
        app.http("/SA/BranchAdd.do", "submitType=ADD&siteName=branch&siteDescription=Branch&hostname=127.0.0.1"
                + "&userid=admin&password=cisco&xmlUsername=&xmlPassword=");
        String list = app.http("/SA/MAICAGCME.do", null);
        // The branch is deleted before the assertion, so a failed check still leaves the shared
        // webapp with its single site.
        app.http("/SA/MAICAGCME.do", "submitType=DELETE&rowsCheck=branch");
        assertTrue(list, list.contains("siteName=branch\">branch</a>"));
    }

    @Test
    public void routerPagesAreProxiedFromTheSingleSitePage() throws Exception {
        // The site page is opened first; the /ITS paths must then return the router's own pages,
        // the admin user type and the phone list.
        app.http("/SA/MAICAGCME.do", null);
        String js = app.http("/ITS/admin_user_js.do", null);
        assertTrue(js, js.contains("var userType = \"admin\""));
        assertTrue(app.http("/ITS/ipkeyswitch.do", null).contains("ephone[1] = new Ephone"));
    }

    @Test
    public void pickedEphoneAndExtensionArePushedToTheRouter() throws Exception {
        // radioPE=2 with primaryExtension=none creates the user without an extension; the profile
        // page must then link to the ephone picker.
        app.http("/SA/UserProfileAdd.do?submitType=RECONFIGURE", null);
        app.http("/SA/UserProfileAdd.do", "submitType=ADD&radioPE=2&primaryExtension=none&userId=pdoe&firstName=Pat"
                + "&lastName=Doe&nickName=&displayName=Pat+Doe&customPE=&primaryE164Number=&radioPassword=1&radioPin=1");
        String profile = app.http("/SA/UserProfile.do?submitType=RECONFIGURE&id=pdoe", null);
        assertTrue(profile, profile.contains("/SA/ChooseEPhone.do?submitType=INIT\" target=\"picker\">"));
        String phones = app.http("/SA/ChooseEPhone.do?submitType=INIT", null);
        // Phone 3 and dn 3 with number 2003 are the ones in the config that no user holds, and the
        // pickers must offer them.
        assertTrue(phones, phones.contains("value=\"3\""));
        assertTrue(app.http("/SA/ChooseExtension.do?submitType=INIT", null).contains("value=\"2003\""));
        // The PIN fields receive the same characters the page shows in place of a stored value,
        // while the password fields carry a new password.
        String stars = AVMUtil.getPasswordCharacters();
        app.http("/SA/UserProfile.do", "submitType=SAVE&firstName=Pat&lastName=Doe&nickName=&displayName=Pat+Doe"
                + "&radioPE=2&customPE=2003&phoneSequenceNumber=3&primaryE164Number=&language=en_US"
                + "&password=Ph0neP4ss&confpass=Ph0neP4ss&pin=" + stars + "&confpin=" + stars);
        ITSConnection c = new ITSConnection("127.0.0.1", "admin", "cisco", "", "");
        c.login();
        // The save must reach the router: the new user now owns phone 3 and can log in there with
        // the password set on the page.
        assertEquals(3, ((EPhone) c.getConfig(true).getEPhoneMapByUsername().get("pdoe")).getTag().intValue());
        assertTrue(c.phoneLogin("pdoe", "Ph0neP4ss"));
    }
}

/*
 * Starts the SNMP agent once against a private configuration store and a temp data directory, then
 * drives configuration changes and management calls through it. The cases check the trap logged
 * when the system goes offline, that a remote halt is refused until it is enabled, that the JTAPI
 * server table is read again after a failed read, and that failed sign-ins are counted and
 * reported. All cases share the one agent and store, so state one case writes stays visible to the
 * ones that follow.
 */
package com.cisco.aesop.mgmt.snmp;

import static org.junit.Assert.*;

import com.cisco.aesop.aaa.jaas2pam.FndnLoginContext;
import com.cisco.aesop.mgmt.MgmtAgent;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.voicemail.JTAPI;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.management.MBeanAttributeInfo;
import javax.management.ObjectName;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SnmpAgentTest {
    /**
     * Data directory the agent writes to, including the messages.log that the trap case reads.
     */
    static File data;

    @BeforeClass
    public static void agent() throws Exception {
        data = Files.createTempDirectory("snmp").toFile();
        System.setProperty("aesop.data", data.getPath());
        // Binding port 0 and then closing finds a port nothing listens on, which the store is then
        // given.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        SnmpAgent.getInstance().start();
    }

    @Test
    public void goingOfflineSendsTheApplicationAlertTrap() throws Exception {
        // Setting the monitor's offline flag must send the application alert trap, which the agent
        // writes to messages.log.
        new sysdbAccess("/sw/apps/monitor").set("ctrl", "offline", new attrValue(1));
        String log = new String(Files.readAllBytes(new File(data, "messages.log").toPath()));
        assertTrue(log, log.contains("CISCO-UNITY-EXPRESS-MIB INFO: ciscoUnityExpressApplAlert 2 | "));
        assertTrue(log, log.contains("| Offline Alert | The system is offline"));
    }

    @Test
    public void remoteHaltOnlyOnceEnabled() throws Exception {
        ObjectName mib = new ObjectName("SNMP:name=CISCO_UNITY_EXPRESS_MIB");
        sysdbAccess monitor = new sysdbAccess("/sw/apps/monitor");
        try {
            // With shutdown requests not enabled, setting HaltSNMP must throw, and the halt flag
            // must stay 0.
            SnmpAgent.getInstance().server.setAttribute(mib, new javax.management.Attribute("HaltSNMP", 1));
            fail("halt while disabled");
        } catch (Exception e) { }
        assertEquals(0, monitor.get("ctrl", "halt", attrType.INT32).int32());
        // Once the MIB's shutdown enable is set to 1, the same attribute write goes through and
        // sets the halt flag to 1.
        new sysdbAccess("/sw/proto/snmp/mibs").set("CISCO-UNITY-EXPRESS-MIB", "cueShutdownRequestEnable", new attrValue(1));
        SnmpAgent.getInstance().server.setAttribute(mib, new javax.management.Attribute("HaltSNMP", 1));
        assertEquals(1, monitor.get("ctrl", "halt", attrType.INT32).int32());
    }

    @Test
    public void jtapiServerTableIsReadAgainAfterAFailedRead() throws Exception {
        JTAPI jtapi = new JTAPI();
        try {
            // The same JTAPI object is used before and after the server list exists, so a failed
            // first read must not be cached.
            jtapi.JTAPIServerTableRowCount();
            fail("table without a server list");
        } catch (MgmtException e) { }
        // Two comma-separated servers in the attribute give a table of 2 rows.
        new sysdbProducer("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp").node_attach("<attrList>"
            + "<attrDecl purpose=\"CONFIG\" type=\"STR\"><node>wfjtapi</node><attr>ciscoccnatcallmanager</attr><value>10.1.2.3,cm2</value></attrDecl>"
            + "</attrList>");
        assertEquals(2, jtapi.JTAPIServerTableRowCount());
    }

    @Test
    public void failedSignInsAreCountedAndRaiseTheLoginAlert() throws Exception {
        // The voicemail statistics node must exist before the management agent starts and
        // registers the voicemail beans.
        new sysdbProducer("/sw/apps/Voicemail").node_attach(new String(getClass().getResourceAsStream(
            "/com/cisco/aesop/voicemail/MailboxStats.xml").readAllBytes()));
        MgmtAgent.getInstance().start();
        ObjectName security = new ObjectName("Voicemail:name=Security");
        // Status is refreshed before and after the failed sign-ins, so the report reflects the six
        // failures.
        SnmpAgent.getInstance().server.getAttribute(security, "UpdateStatus");
        for (int i = 0; i < 6; i++) {
            final String name = "nobody" + i;
            try {
                // The callback supplies only a user name, so each of the six unknown users fails
                // to sign in.
                new FndnLoginContext("passwd_local_policy", (Callback[] cb) -> ((NameCallback) cb[0]).setName(name)).login();
            } catch (LoginException e) { }
        }
        SnmpAgent.getInstance().server.getAttribute(security, "UpdateStatus");
        assertTrue(((String) SnmpAgent.getInstance().server.getAttribute(security, "LoginUserStatus")).startsWith("WARN: There were 6"));
        // Reads every attribute of both beans; the count still being 6 afterwards shows that
        // reading attributes does not change it.
        for (String bean : new String[] { "Security", "Limits" }) {
            ObjectName n = new ObjectName("Voicemail:name=" + bean);
            for (MBeanAttributeInfo a : SnmpAgent.getInstance().server.getMBeanInfo(n).getAttributes())
                SnmpAgent.getInstance().server.getAttribute(n, a.getName());
        }
        assertEquals(6L, SnmpAgent.getInstance().server.getAttribute(security, "LoginUserFailures"));
    }
}

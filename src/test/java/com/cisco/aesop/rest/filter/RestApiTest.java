/*
 * Deploys the REST webapp from its own directory in embedded Tomcat on a free port, backed by a
 * private configuration store, the workflow engine and the SMTP node. The setup also creates an
 * admin account from system properties and a plain user with no superuser role. Every case sends
 * requests through call, which returns the status code and leaves the response text in a shared
 * field for the assertions. The cases cover sign-in, the offline rule, validation error codes,
 * stored-password placeholders and create/delete of users, lists and triggers.
 */
package com.cisco.aesop.rest.filter;

import static org.junit.Assert.*;

import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.configapi.SmtpSysdbNode;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.wf.engine.WorkflowEngine;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.catalina.startup.Tomcat;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST webapp as web.xml deploys it, in embedded Tomcat, against the sysdb user store.
 */
public class RestApiTest {
    /**
     * Root URL of the webapp, known only once Tomcat has bound its port.
     */
    static String base;
    /**
     * Body of the last response; after an unauthenticated 401 the WWW-Authenticate header is
     * appended too.
     */
    static String status;

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("rest").toFile();
        System.setProperty("aesop.data", data.getPath());
        // Admin name and password, which the requests below send as "radmin:Adm1n!pw".
        System.setProperty("aesop.admin.user", "radmin");
        System.setProperty("aesop.admin.password", "Adm1n!pw");
        // a port nobody serves: this process keeps a private store
        ServerSocket free = new ServerSocket(0);
        System.setProperty("aesop.sysdb.port", String.valueOf(free.getLocalPort()));
        free.close();
        // The store comes up first, then the workflow engine and the SMTP node that the webapp's
        // resources read and write.
        UmStoreSysdb.start();
        WorkflowEngine.start();
        new SmtpSysdbNode();
        // Set after the store and engine are running, right before users are created and the
        // webapp is deployed.
        System.setProperty("aesop.home", new File(".").getAbsolutePath());
        // A valid account that is not a superuser, used to tell a bad password from a missing
        // role.
        FndnUserFactory.getInstance().getUserManager().createUser("plain").setPassword(new PasswordID("Plain1pw", 0));
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(0);
        tomcat.setBaseDir(data.getPath());
        tomcat.addWebapp("/rest", new File("webapps/rest").getAbsolutePath());
        tomcat.start();
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/rest";
    }

    /**
     * Sends one request as "user:password" Basic credentials (or none when user is null) with an
     * optional XML body and returns the status code.
     */
    static int call(String method, String path, String user, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        // Script downloads are asked for as binary rather than as XML.
        if (path.endsWith(".aef")) c.setRequestProperty("Accept", "application/octet-stream");
        if (user != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.ISO_8859_1)));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/xml");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // For codes of 400 and above the body is in the error stream; either stream may be null,
        // which gives an empty status.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        status = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // The challenge header is recorded only when no credentials were sent.
        if (c.getResponseCode() == 401 && user == null) {
            status += c.getHeaderField("WWW-Authenticate");
        }
        return c.getResponseCode();
    }

    @Test
    public void onlySuperusersGetIn() throws Exception {
        assertEquals(401, call("GET", "/system/banner", null, null));
        assertTrue(status.contains("Basic realm"));
        // A wrong password and a non-superuser both get 401, but only the second case names the
        // SuperUser role in the answer.
        assertEquals(401, call("GET", "/system/banner", "radmin:wrong", null));
        assertEquals(401, call("GET", "/system/banner", "plain:Plain1pw", null));
        assertTrue(status.contains("SuperUser"));
        FndnUserFactory.getInstance().getUserManager().createUser("colon").setPassword(new PasswordID("Co:lon1pw", 0));
        // The password contains a colon, and the answer still names the missing role, so the
        // credentials are split at the first colon only and the user signed in.
        assertEquals(401, call("GET", "/system/banner", "colon:Co:lon1pw", null));
        assertTrue(status, status.contains("SuperUser"));
        assertEquals(200, call("PUT", "/system/banner", "radmin:Adm1n!pw", "<loginBanner><bannerMessage>Welcome</bannerMessage></loginBanner>"));
        assertEquals(200, call("GET", "/system/banner", "radmin:Adm1n!pw", null));
        assertTrue(status, status.contains("<bannerMessage>Welcome</bannerMessage>"));
    }

    @Test
    public void memoryOfFourGigabytesIsReported() throws Exception {
        sysdbAccess module = new sysdbAccess("/hw/platform");
        // 4194304 in the store must be reported as 4096, i.e. divided by 1024; the finally block
        // restores 1048576.
        module.set("module", "memorysize", new attrValue(4194304));
        try {
            assertEquals(200, call("GET", "/system/info", "radmin:Adm1n!pw", null));
            assertTrue(status, status.contains("<memorySize>4096</memorySize>"));
        } finally {
            module.set("module", "memorysize", new attrValue(1048576));
        }
    }

    @Test
    public void offlineSystemServesOnlyGet() throws Exception {
        sysdbAccess monitor = new sysdbAccess("/sw/apps/monitor");
        // While offline, a write answers 503 and a read still answers 200; the flag is cleared
        // afterwards so later cases can write.
        monitor.set("ctrl", "offline", new attrValue(1));
        try {
            assertEquals(503, call("PUT", "/system/banner", "radmin:Adm1n!pw", "<loginBanner><bannerMessage>x</bannerMessage></loginBanner>"));
            assertEquals(200, call("GET", "/system/banner", "radmin:Adm1n!pw", null));
        } finally {
            monitor.set("ctrl", "offline", new attrValue(0));
        }
    }

    @Test
    public void usersAreValidatedStoredAndDeleted() throws Exception {
        // A user without userId is refused with 406, error code 996 and the field named as
        // required.
        assertEquals(406, call("POST", "/users", "radmin:Adm1n!pw", "<user><firstName>Ann</firstName></user>"));
        assertTrue(status.contains("<errorCode>996</errorCode>") && status.contains("userId[required]"));
        assertEquals(201, call("POST", "/users", "radmin:Adm1n!pw", "<user><userId>ann</userId><firstName>Ann</firstName></user>"));
        assertEquals(200, call("GET", "/users/ann", "radmin:Adm1n!pw", null));
        assertTrue(status.contains("<firstName>Ann</firstName>"));
        assertEquals(200, call("DELETE", "/users/ann", "radmin:Adm1n!pw", null));
        assertEquals(404, call("GET", "/users/ann", "radmin:Adm1n!pw", null));
    }

    @Test
    public void dnsAndNtpSettingsAreCheckedAndKept() throws Exception {
        // A domain name with an underscore fails validation with error code 997.
        assertEquals(406, call("PUT", "/system/dns", "radmin:Adm1n!pw", "<dns><domainName>bad_domain</domainName></dns>"));
        assertTrue(status.contains("<errorCode>997</errorCode>"));
        assertEquals(200, call("PUT", "/system/dns", "radmin:Adm1n!pw", "<dns><hostName>cue1</hostName><domainName>example.com</domainName></dns>"));
        assertEquals(201, call("POST", "/system/ntp/servers", "radmin:Adm1n!pw", "<ntpServer><address>10.2.2.2</address></ntpServer>"));
        assertEquals(200, call("GET", "/system/dns", "radmin:Adm1n!pw", null));
        assertTrue(status.contains("<hostName>cue1</hostName>"));
        assertEquals(200, call("GET", "/system/ntp/servers", "radmin:Adm1n!pw", null));
        assertTrue(status.contains("<address>10.2.2.2</address>"));
    }

    @Test
    public void publicListsNeedNameAndNumber() throws Exception {
        String list = "/voicemail/publiclists/rtlist";
        // Removes a list left from an earlier run; its status is not checked because the list may
        // not exist.
        call("DELETE", list, "radmin:Adm1n!pw", null);
        assertEquals(406, call("POST", "/voicemail/publiclists", "radmin:Adm1n!pw", "<distributionList><listName>rtlist</listName></distributionList>"));
        assertTrue(status.contains("listNumber[required]"));
        assertEquals(201, call("POST", "/voicemail/publiclists", "radmin:Adm1n!pw", "<distributionList><listName>rtlist</listName><listNumber>59999</listNumber></distributionList>"));
        assertEquals(200, call("PUT", list + "/members/add", "radmin:Adm1n!pw", "<listElement><type>USER</type><memberId>radmin</memberId></listElement>"));
        assertEquals(200, call("GET", list + "/members", "radmin:Adm1n!pw", null));
        assertTrue(status.contains("<memberId>radmin</memberId>"));
        assertEquals(200, call("DELETE", list, "radmin:Adm1n!pw", null));
    }

    @Test
    public void schemaIsServedAsArchive() throws Exception {
        assertEquals(200, call("GET", "/schema", "radmin:Adm1n!pw", null));
    }

    @Test
    public void emptyCommandSequenceRunsTheCli() throws Exception {
        assertEquals(200, call("PUT", "/cli/execute", "radmin:Adm1n!pw", "<commandSequence/>"));
        assertTrue(status, status.contains("<exitCode>0</exitCode>"));
    }

    @Test
    public void smtpServerWithoutAuthFlagIsKeptAndABadAddressChangesNothing() throws Exception {
        assertEquals(200, call("PUT", "/system/smtp/server", "radmin:Adm1n!pw", "<smtpServer><address>10.3.3.3</address><port>2525</port></smtpServer>"));
        // The rejected address must leave the earlier address and port in place, not half of the
        // new settings.
        assertEquals(406, call("PUT", "/system/smtp/server", "radmin:Adm1n!pw", "<smtpServer><address>bad_host!</address><port>2599</port></smtpServer>"));
        assertEquals(200, call("GET", "/system/smtp/server", "radmin:Adm1n!pw", null));
        assertTrue(status, status.contains("<address>10.3.3.3</address>") && status.contains("<port>2525</port>"));
    }

    @Test
    public void storedPasswordsReadAsAPlaceholderThatAnUpdateKeeps() throws Exception {
        // A stored password reads back only as a placeholder starting with "**"; sending that
        // response back unchanged must keep the stored password, for both JTAPI and SMTP.
        assertEquals(200, call("PUT", "/subsystem/jtapi", "radmin:Adm1n!pw", "<subsystemJTAPI><ccmUserName>jt</ccmUserName><ccmPassword>JtPw123</ccmPassword></subsystemJTAPI>"));
        assertEquals(200, call("GET", "/subsystem/jtapi", "radmin:Adm1n!pw", null));
        assertTrue(status, status.contains("<ccmPassword>**") && !status.contains("JtPw123"));
        assertEquals(200, call("PUT", "/subsystem/jtapi", "radmin:Adm1n!pw", status));
        assertEquals("JtPw123", new sysdbAccess("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp").get("wfjtapi", "ciscoccnatpassword", attrType.STR).str());
        assertEquals(200, call("PUT", "/system/smtp/server", "radmin:Adm1n!pw", "<smtpServer><address>10.4.4.4</address><authRequired>true</authRequired><userName>sm</userName><password>SmPw123</password></smtpServer>"));
        assertEquals(200, call("GET", "/system/smtp/server", "radmin:Adm1n!pw", null));
        assertTrue(status, status.contains("<password>**") && !status.contains("SmPw123"));
        assertEquals(200, call("PUT", "/system/smtp/server", "radmin:Adm1n!pw", status));
        assertEquals("SmPw123", SmtpServer.getPassword());
    }

    @Test
    public void triggerWhoseAttributesFailIsNotLeftBehind() throws Exception {
        String trigger = "<trigger><triggerId>noapp1</triggerId><appName>nosuchapp</appName></trigger>";
        // Posting the same trigger twice gives 500 both times with code 6003 the second time, and
        // no trigger is left behind.
        assertEquals(500, call("POST", "/triggers/HTTP", "radmin:Adm1n!pw", trigger));
        assertEquals(500, call("POST", "/triggers/HTTP", "radmin:Adm1n!pw", trigger));
        assertTrue(status, status.contains("<errorCode>6003</errorCode>"));
        assertEquals(404, call("GET", "/triggers/HTTP/noapp1", "radmin:Adm1n!pw", null));
    }

    @Test
    public void builtInScriptDownloads() throws Exception {
        // The built-in aa.aef script downloads as binary through the Accept header set in call.
        assertEquals(200, call("GET", "/scripts/aa.aef", "radmin:Adm1n!pw", null));
    }

    @Test
    public void emptyCallerCallflowIsAccepted() throws Exception {
        assertEquals(200, call("PUT", "/voicemail/mailboxes/radmin/callerflow", "radmin:Adm1n!pw", "<callerCallflow/>"));
    }
}

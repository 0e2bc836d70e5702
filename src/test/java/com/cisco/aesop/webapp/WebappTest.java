/*
 * Deploys a generated WAR through WebappSysdbNode into an embedded Tomcat running the
 * webappManager app. It checks that both of the application's pages answer and that WebappHelper
 * lists it, then stops and deletes it. Along the way, a command written straight to sysdb must be
 * refused with errcode 15, and stopping an unknown name must fail with errcode 4. port picks free
 * ports for sysdb and HTTP, and get returns only a response status.
 */
package com.cisco.aesop.webapp;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.xactSysdbException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class WebappTest {

    /**
     * The socket is closed before returning, so the number is only known to have been free at that
     * moment.
     */
    static int port() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    static int get(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** The daemon deploys a WAR through the platform's manager, the application answers, then it is deleted. */
    @Test
    public void deployServeAndDeleteAUserApplication() throws Exception {
        File data = Files.createTempDirectory("webapp").toFile();
        System.setProperty("aesop.data", data.getPath());
        System.setProperty("aesop.sysdb.port", String.valueOf(port()));
        System.setProperty("aesop.http.port", String.valueOf(port()));
        System.setProperty("aesop.webapp.manager.password", "pw1");
        Tomcat tomcat = new Tomcat();
        // Tomcat listens on the port held by the property, which is also the port the application
        // URL is built from.
        tomcat.setPort(Integer.getInteger("aesop.http.port").intValue());
        tomcat.setBaseDir(data.getPath());
        tomcat.addWebapp("/webappManager", new File("webapps/webappManager").getAbsolutePath());
        tomcat.start();
        File war = new File(data, "hello.war");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(war));
        // Each putNextEntry closes the entry before it; this directory entry carries no data.
        z.putNextEntry(new ZipEntry("WEB-INF/"));
        z.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
        z.write("<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"\">\n<web-app/>\n".getBytes());
        z.putNextEntry(new ZipEntry("hello.vxml"));
        z.write("<?xml version=\"1.0\"?>\n<vxml version=\"2.0\"/>\n".getBytes());
        z.putNextEntry(new ZipEntry("pages/more.vxml"));
        z.write("<?xml version=\"1.0\"?>\n<vxml version=\"2.0\"/>\n".getBytes());
        z.close();
        String app = "http://127.0.0.1:" + System.getProperty("aesop.http.port") + "/hello/hello.vxml";

        WebappSysdbNode node = new WebappSysdbNode();
        node.webappDeploy(war.getPath(), "hello", "false");
        assertEquals(200, get(app));
        // Both the top-level page and the one in the pages subdirectory must be served.
        assertEquals(200, get(app.replace("hello.vxml", "pages/more.vxml")));
        assertEquals("hello", ((WebappProfile) WebappHelper.getWebapps().get(0)).getName());
        try {
            new sysdbAccess("/sw/apps/webapp").set("server_1", "webappParams", new attrValue("cmd=stop:app=hello"));
            fail("no IVR licence, yet the daemon took a command");
        } catch (xactSysdbException e) {
            assertEquals(15, e.errcode());
        }
        node.webappStop("hello");
        try {
            // "llo" is the tail of "hello", so the expected errcode 4 requires that it does not
            // match the deployed application.
            node.webappStop("llo");
            fail("stopped an application that does not exist");
        } catch (xactSysdbException e) {
            assertEquals(4, e.errcode());
        }
        node.webappDelete("hello");
        // After the delete, the page answers 404 and no applications are listed.
        assertEquals(404, get(app));
        assertEquals(0, WebappHelper.getWebapps().size());
        tomcat.stop();
    }
}

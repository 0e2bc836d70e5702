package com.cisco.aesop.gui.aaa;

import static org.junit.Assert.*;

import com.cisco.aesop.aaa.AaaConfig;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages of folders 017-024 in the admin web application: AAA settings saved and shown again, and
 * the SMTP page refusing a bad host name.
 */
public class AAAWebappTest {
    static Tomcat tomcat;
    static String base;
    static String cookie;

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("admin").toFile();
        System.setProperty("aesop.data", data.getPath());
        UmStoreSysdb.start();
        AaaConfig.start();
        if (!FndnUserFactory.getInstance().getUserManager().exists("webadmin")) {
            UmStoreSysdb.createAdministrator("webadmin", "Adm1n!pw");
        }
        tomcat = new Tomcat();
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/admin", new File("webapps/admin").getAbsolutePath());
        tomcat.start();
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin";
        http("/Common/Login.do", "submitType=LOGIN&username=webadmin&password=Adm1n!pw");
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
    }

    static String http(String path, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(post.getBytes("UTF-8"));
            out.close();
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return c.getResponseCode() + (s.hasNext() ? s.next() : "");
    }

    @Test
    public void accountingSettingsAndEventsAreSavedAndShownAgain() throws Exception {
        http("/aaa/Accounting.do?submitType=RECONFIGURE", null);
        String saved = http("/aaa/Accounting.do", "submitType=SAVE&acctEnable=on&acctRetries=4&acctTimeout=7"
                + "&acctHostname1=127.0.0.1&acctPort1=1813&acctSecret1=s&acctConfirmSecret1=s&acctHostname2="
                + "&acctPort2=1813&acctSecret2=&acctConfirmSecret2=&rowsCheck=imap");
        assertTrue(saved, saved.contains("saved"));
        String page = http("/aaa/Accounting.do?submitType=RECONFIGURE", null);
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
        assertTrue(page, page.contains("value=\"remote-local\""));
    }

    @Test
    public void smtpServerWithBadHostNameIsRefused() throws Exception {
        String page = http("/SMTPSettings.do", "submitType=SAVE&extServer=bad_host!!&serverPort=25&username=&password=");
        assertTrue(page, page.contains("The host name is not valid"));
    }
}

package com.cisco.aesop.gui.userbase;

import static org.junit.Assert.*;

import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.users.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The User Options web application in embedded Tomcat: a user without a mailbox logs in, opens
 * the profile, uploads and downloads the spoken name; another user's inbox is refused.
 */
public class UserWebappTest {
    static Tomcat tomcat;
    static String base;
    String cookie;
    HttpURLConnection last;

    @BeforeClass
    public static void serve() throws Exception {
        File data = Files.createTempDirectory("user").toFile();
        System.setProperty("aesop.data", data.getPath());
        UmStoreSysdb.start();
        UserManager um = FndnUserFactory.getInstance().getUserManager();
        for (String id : new String[] {"ann", "bob"}) {
            if (!um.exists(id)) um.createUser(id).setPassword(new PasswordID("Us3r!pw9", 0));
        }
        tomcat = new Tomcat();
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/user", new File("webapps/user").getAbsolutePath());
        tomcat.start();
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/user";
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
    }

    byte[] http(String path, byte[] post) throws Exception {
        HttpURLConnection c = last = (HttpURLConnection) new URL(base + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (post != null) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(post);
            out.close();
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) in.transferTo(b);
        return b.toByteArray();
    }

    String page(String path, String post) throws Exception {
        return last(http(path, post == null ? null : post.getBytes("UTF-8")));
    }

    String last(byte[] b) throws Exception {
        return last.getResponseCode() + new String(b, "UTF-8");
    }

    @Test
    public void userLogsInSeesProfileAndKeepsSpokenName() throws Exception {
        String home = page("/Common/Login.do", "submitType=LOGIN&username=ann&password=Us3r!pw9");
        assertTrue(home, home.contains("/SA/UserProfile.do?submitType=RECONFIGURE&amp;id=ann")
                || home.contains("/SA/UserProfile.do?submitType=RECONFIGURE&id=ann"));
        String profile = page("/SA/UserProfile.do?submitType=RECONFIGURE&id=ann", null);
        assertTrue(profile, profile.startsWith("200") && profile.contains("UploadSpokenName.do?userid=ann"));

        byte[] audio = new byte[4000];
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) (i * 7);
        http("/UploadSpokenName.do?userid=ann", audio);
        assertEquals(200, last.getResponseCode());
        http("/DownloadSpokenName.do?userid=ann&opCode=getStats", null);
        assertEquals("G711uLaw", last.getHeaderField("ums-stats-encoding"));
        assertTrue(Arrays.equals(audio, http("/DownloadSpokenName.do?userid=ann&opCode=getAudio", null)));
    }

    @Test
    public void anotherUsersInboxIsRefused() throws Exception {
        page("/Common/Login.do", "submitType=LOGIN&username=bob&password=Us3r!pw9");
        assertTrue(page("/VoicemailMessageInboxList.do?submitType=RECONFIGURE&id=bob", null).startsWith("200"));
        assertTrue(page("/VoicemailMessageInboxList.do?submitType=RECONFIGURE&id=ann", null).startsWith("401"));
    }
}

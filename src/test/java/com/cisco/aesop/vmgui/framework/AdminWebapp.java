package com.cisco.aesop.vmgui.framework;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;

/** The admin web application in embedded Tomcat on a free port, and requests that keep one session. */
public class AdminWebapp {
    final Tomcat tomcat = new Tomcat();
    final String base;
    String cookie;

    /** Starts /admin from webapps/admin, with Tomcat's work folder under data. */
    public AdminWebapp(File data) throws Exception {
        tomcat.setPort(0);
        tomcat.setBaseDir(new File(data, "tomcat").getPath());
        tomcat.addWebapp("/admin", new File("webapps/admin").getAbsolutePath());
        tomcat.start();
        base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/admin";
    }

    /** A GET, or a form POST of post; the status code followed by the page. */
    public String http(String path, String post) throws Exception {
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

    public void stop() throws Exception {
        tomcat.stop();
    }
}

/*
 * Sends one authenticated GET request to the webapp manager on the local web server and keeps the
 * reply. Callers set a command, may set query parameters, then call setRequest. It builds the URL,
 * adds a Basic Authorization header taken from system properties, fails on any HTTP status but
 * 200, and reads the body line by line into response for getResponse.
 */
package com.cisco.aesop.webapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.bouncycastle.util.encoders.Base64;

public class WebServerHelper {
    String command = null;
    String params = null;
    static final String host = "localhost";
    /**
     * Read from the aesop.http.port system property, or 80 when that property is unset or not a
     * number.
     */
    static final int port = Integer.getInteger("aesop.http.port", 80).intValue();
    static final String app = "/webappManager/";
    /**
     * The user defaults to manager, but the password property has no default.
     */
    static final String user = System.getProperty("aesop.webapp.manager.user", "manager");
    static final String pw = System.getProperty("aesop.webapp.manager.password");
    String response = null;
    int response_code = 0;


    public void setCommand(String cmd) {
        command = cmd;
    }

    public void setParams(String param) {
        params = param;
    }

    public void setRequest() throws MalformedURLException, IOException {
        if (command == null) {
            throw new MalformedURLException("Internal error: Command missing");
        }
        URL url;
        if (params == null) {
            url = new URL("http", host, port, app+command);
        } else {
            url = new URL("http", host, port, app+command+"?"+params);
        }
        URLConnection urlconn = url.openConnection();
        // The credential is user:password, turned to bytes in the platform default charset and
        // then Base64-encoded.
        String authString = user + ":" + pw;
        authString = new String(Base64.encode(authString.getBytes()));
        urlconn.setRequestProperty("Authorization", "Basic " + authString);
        urlconn.connect();

        // Get response
        if (urlconn instanceof HttpURLConnection) {
            // The code is stored before the check, so getResponseCode still reports a rejected
            // status.
            response_code = ((HttpURLConnection)urlconn).getResponseCode();
            if (response_code != HttpURLConnection.HTTP_OK) {
                // Unexpected HTTP response
                throw new MalformedURLException("Internal error: communication failure (" + response_code + ")");
            }
        }

        // Get response into String object
        InputStream is = urlconn.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String temp_response;
        try {
            while ((temp_response = br.readLine()) != null) {
                if (response == null) {
                    // Each line is kept with a trailing newline, whatever line terminator the
                    // server sent.
                    response = new String(temp_response)+"\n";
                } else {
                    response += temp_response+"\n";
                }
            }
        } finally {
            br.close();
        }
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return response_code;
    }


} // end of WebServerHelper.java

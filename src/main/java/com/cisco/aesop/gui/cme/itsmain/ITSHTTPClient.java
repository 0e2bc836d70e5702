/*
 * Sends one GET or POST to a router page and returns its body, decoded as ISO-8859-1, together
 * with the cookies for the next request.
 */
package com.cisco.aesop.gui.cme.itsmain;

import com.cisco.aesop.gui.cme.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ITSMain page of a router: a GET, or a POST of the HTTPData's body, with its
 * cookies and authentication header. The answer comes back as a new HTTPData.
 */
public class ITSHTTPClient
{
  public static HTTPData getPage(String url, HTTPData data) throws IOException
  {
    URL u = new URL(url);
    // The system property aesop.cme.port overrides the URL's port; getFile keeps the path and
    // query.
    HttpURLConnection conn = (HttpURLConnection) new URL(u.getProtocol(), u.getHost(),
        Integer.getInteger("aesop.cme.port", u.getPort()).intValue(), u.getFile()).openConnection();
    // Redirects are not followed, so a redirect status fails the HTTP_OK check below and throws.
    conn.setInstanceFollowRedirects(false);
    conn.setAllowUserInteraction(false);
    if (data.getAuthenticationHeader().length() > 0)
      conn.setRequestProperty("Authorization", data.getAuthenticationHeader());
    if (data.getCookies().length() > 0)
      conn.setRequestProperty("Cookie", data.getCookies());
    // A non-empty body alone makes the request a POST; an empty one leaves it a GET.
    if (data.getPOSTBody().length() > 0)
    {
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      conn.getOutputStream().write(data.getPOSTBody().getBytes("ISO-8859-1"));
    }
    Trace.log_str(Trace.prxy_ref, 4, 3, "ITSHTTPClient: " + conn.getRequestMethod() + " " + url);
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
      throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
    InputStream is = conn.getInputStream();
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    try
    {
      for (int n; (n = is.read(buf)) != -1;)
        page.write(buf, 0, n);
    }
    finally
    {
      is.close();
    }
    // Only the last Set-Cookie value is read; it replaces the sent cookies, otherwise they carry
    // over. Body and auth header are passed on unchanged.
    String cookie = conn.getHeaderField("Set-Cookie");
    return new HTTPData(cookie != null ? cookie : data.getCookies(),
        new ITSMainCache(page.toString("ISO-8859-1")), data.getPOSTBody(),
        data.getAuthenticationHeader());
  }
}

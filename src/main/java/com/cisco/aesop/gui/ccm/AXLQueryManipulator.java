/*
 * Talks to a CCM server over AXL. Each public query wraps an escaped request body in a SOAP
 * envelope, posts it through sendAXLRequest, and turns the reply into a CCMUser, a CCMPhone, a
 * user list or a StringBuffer using element-path rules on a MyDigester. The CCM major version is
 * read once from sysdb and cached in ccmVersion. That version decides between the plain HTTP
 * endpoints used below version 5 and the HTTPS ones used from 5 on, both for AXL calls and for the
 * web login check in verifyCCMUserLogin. Every query opens a fresh connection and disconnects it
 * in a finally block.
 */
package com.cisco.aesop.gui.ccm;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.AVMUtil;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.HTTPConnectionManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * One instance serves one CCM address and one set of AXL credentials, and it caches the version it
 * found for that address.
 */
public class AXLQueryManipulator {

  /**
   * Passed as the third argument of every Trace.log_str call in this class.
   */
  private static int T_EMPTY = 0;
  private String ipAddress;
  private String username;
  private String password;
  /**
   * -1 means the version has not been looked up yet; queryForCCMVersion fills it in on first use
   * and later calls reuse it.
   */
  private int ccmVersion;
  /**
   * Chooses where queryForCCMVersion reads the version. True writes ipAddress into the
   * queryversioninfo sysdb entry and reads its majorversion; false reads the configured
   * versioninfo entry.
   */
  private boolean queryCCM;

  /**
   * Does no I/O; the version is looked up lazily on the first request or login check.
   */
  public AXLQueryManipulator(String pipAddress, String pusername, String ppassword,
      boolean pqueryCCM) {
    ipAddress = pipAddress;
    username = pusername;
    password = ppassword;
    ccmVersion = -1;
    queryCCM = pqueryCCM;
  }

  // Wraps the command body in the SOAP envelope of an AXL request.
  private StringBuffer createAXLEnvelop(String commandName, String commandBody) {
    // commandBody is inserted verbatim, so callers escape user values with escapeXml first. For
    // example, getUser passes <userid>abc</userid>, and the result wraps it as <axl:getUser
    // ...><userid>abc</userid></axl:getUser> inside SOAP-ENV:Body.
    StringBuffer AXLEnvelop = new StringBuffer(
        "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
    AXLEnvelop.append("xmlns:xsi=\"http://www.w3.org/2000/10/XMLSchema-instance\" ");
    AXLEnvelop.append("xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\">");
    AXLEnvelop.append("<SOAP-ENV:Body>");
    AXLEnvelop.append("<axl:" + commandName + " xmlns:axl=\"http://www.cisco.com/AXL/1.0\" ");
    AXLEnvelop.append(" xsi:schemaLocation=\"http://www.cisco.com/AXL/1.0 ");
    AXLEnvelop.append("http://schemas.example/schema/axlsoap.xsd\" ");
    AXLEnvelop.append("xsi:type=\"XRequest\" sequence=\"1234\">");
    AXLEnvelop.append(commandBody);
    AXLEnvelop.append("</axl:" + commandName + ">");
    AXLEnvelop.append("</SOAP-ENV:Body>");
    AXLEnvelop.append(" </SOAP-ENV:Envelope>");
    return AXLEnvelop;
  }

  // Escapes a value so it can be placed as text inside an XML element.
  private static String escapeXml(String value) {
    // A null value becomes the text "null" through String.valueOf, so it is sent rather than
    // rejected.
    String text = String.valueOf(value);
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Each of the five XML special characters is replaced by its predefined entity and every
      // other character passes unchanged; for example a<b & 'c' becomes a&lt;b &amp;
      // &apos;c&apos;.
      switch (c) {
        case '&':
          escaped.append("&amp;");
          break;
        case '<':
          escaped.append("&lt;");
          break;
        case '>':
          escaped.append("&gt;");
          break;
        case '"':
          escaped.append("&quot;");
          break;
        case '\'':
          escaped.append("&apos;");
          break;
        default:
          escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Sends one AXL request and returns the connection once the server has answered, leaving the
   * caller to read the response body and disconnect. The version lookup runs first because it
   * picks the endpoint.
   */
  private HttpURLConnection sendAXLRequest(StringBuffer request) throws IOException {
    try {
      queryForCCMVersion();
      URL url;
      // Below major version 5 the endpoint is reached over plain HTTP. The port comes from the
      // aesop.axl.port system property, and its default of -1 makes URL use the protocol's default
      // port.
      if (ccmVersion < 5) {
        // for CCM versions below 5.0
        url = new URL("http", ipAddress, Integer.getInteger("aesop.axl.port", -1).intValue(), "/CCMApi/AXL/V1/soapisapi.dll");
      } else {
        // for CCM 5.0 onwards.
        url = new URL("https://" + ipAddress + "/axl/");
      }
      HttpURLConnection urlconnection = HTTPConnectionManager.openConnection(url);
      urlconnection.setDoInput(true);
      urlconnection.setDoOutput(true);
      urlconnection.setAllowUserInteraction(false);
      // Credentials travel in an Authorization header built from the stored username and password
      // on every request; no session is kept between calls.
      urlconnection.setRequestProperty("Authorization", AVMUtil.getBase64Encoding(username,
          password));
      urlconnection.setRequestProperty("Accept", "text/*");
      urlconnection.setRequestProperty("Content-type", "text/xml");
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Open socket");
      // Writing the body and then calling getInputStream sends the request and waits for the
      // status. An HTTP error status makes HttpURLConnection throw an IOException here, before any
      // parsing.
      urlconnection.getOutputStream().write(request.toString().getBytes());
      // getting text response from new URL
      urlconnection.getInputStream();
      return urlconnection;
    } catch (MalformedURLException err) {
      // A malformed URL, such as one built from an address with illegal characters, is reported as
      // UnknownHostException, so callers see it as an unreachable host.
      throw new UnknownHostException(err.getMessage());
    }
  }

  /**
   * A CCMUserList is created for the return element and passed on through setListUser, and a
   * property rule is applied to each nested user element. The object from getAXLObject is cast to
   * ArrayList, which CCMUserList extends.
   */
  private ArrayList parseListUserByNameResponse(InputStream _is) throws IOException, SAXException,
      AXLError {

    MyDigester digester = new MyDigester();
    digester
        .addObjectCreate("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:listUserByNameResponse/return",
            "com.cisco.aesop.gui.ccm.CCMUserList");
    digester.addSetNext("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:listUserByNameResponse/return",
        "setListUser");
    digester.addSetProperties("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:listUserByNameResponse/return"
        + "/user");

    digester.parse(_is);
    return (ArrayList) digester.getAXLObject();
  }

  /**
   * Builds a CCMUser from a getUserResponse. Name, userid and extension texts go to the matching
   * setters, and each associatedDevices/device element calls addDevice once, so devices keep
   * document order.
   */
  private CCMUser parseGetUserResponse(InputStream _is) throws IOException, SAXException, AXLError {

    MyDigester digester = new MyDigester();
    digester.addObjectCreate("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return",
        "com.cisco.aesop.gui.ccm.CCMUser");
    digester.addSetNext("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return", "setCCMUser");
    // CCM may send either firstName or firstname (and likewise for the last name),
    // therefore we need both versions.
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "firstName", "setFirstName", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "firstname", "setFirstName", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "lastName", "setLastName", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "lastname", "setLastName", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "userid", "setUsername", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "extension", "setPrimaryExtension", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getUserResponse/return/user/"
        + "associatedDevices/device", "addDevice", 0);
    digester.parse(_is);
    return (CCMUser) digester.getAXLObject();
  }

  /**
   * Builds a CCMPhone from a getPhoneResponse. The product text sets the type, the name text sets
   * the name, and a property rule is applied to each lines/line/dirn element.
   */
  private CCMPhone parseGetPhoneResponse(InputStream _is) throws IOException, SAXException,
      AXLError {
    MyDigester digester = new MyDigester();

    digester.addObjectCreate("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getPhoneResponse/return",
        "com.cisco.aesop.gui.ccm.CCMPhone");
    digester.addSetNext("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getPhoneResponse/return",
        "setCCMPhone");
    digester.addSetProperties("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getPhoneResponse/return/device/"
        + "lines/line/dirn");
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getPhoneResponse/return/device/"
        + "product", "setType", 0);
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getPhoneResponse/return/device/"
        + "name", "setName", 0);
    digester.parse(_is);
    return (CCMPhone) digester.getAXLObject();
  }

  /**
   * The reply is collected into a new StringBuffer to which the text of directoryNumber/pattern is
   * appended, so the buffer holds the line's pattern; with no pattern element nothing is appended.
   */
  private StringBuffer parseGetLineResponse(InputStream _is) throws IOException, SAXException,
      AXLError {
    MyDigester digester = new MyDigester();
    digester.addObjectCreate("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getLineResponse/return",
        "java.lang.StringBuffer");
    digester.addSetNext("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getLineResponse/return",
        "setCCMPhoneLine");
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:getLineResponse/return/"
        + "directoryNumber/pattern", "append", 0);
    digester.parse(_is);
    return (StringBuffer) digester.getAXLObject();
  }

  /**
   * Same scheme as parseGetLineResponse, except that the buffer is created for the
   * updateLineResponse element itself and receives the text of its return child.
   */
  private StringBuffer parseUpdateLineResponse(InputStream _is) throws IOException, SAXException,
      AXLError {
    MyDigester digester = new MyDigester();
    digester.addObjectCreate("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:updateLineResponse",
        "java.lang.StringBuffer");
    digester.addSetNext("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:updateLineResponse", "setCCMPhoneLine");
    digester.addCallMethod("SOAP-ENV:Envelope/SOAP-ENV:Body/axl:updateLineResponse/return",
        "append", 0);
    digester.parse(_is);
    return (StringBuffer) digester.getAXLObject();
  }

  /**
   * Searches users by first and last name; both values are escaped into the firstname and lastname
   * elements.
   */
  public ArrayList listUsersByName(String first, String last) throws IOException, SAXException,
      AXLError {
    HttpURLConnection urlconnection = null;
    try {
      StringBuffer axlRequest = createAXLEnvelop("listUserByName", "<firstname>" + escapeXml(first)
          + "</firstname><lastname>" + escapeXml(last) + "</lastname>");
      urlconnection = sendAXLRequest(axlRequest);
      return parseListUserByNameResponse(urlconnection.getInputStream());
    } finally {
      if (urlconnection != null) {
        urlconnection.disconnect();
      }
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Close socket");
    }
  }

  /**
   * Fetches one user by userid; the result carries names, extension and associated devices as
   * parsed by parseGetUserResponse.
   */
  public CCMUser getUser(String username) throws IOException, SAXException, AXLError {
    HttpURLConnection urlconnection = null;
    try {
      StringBuffer axlRequest = createAXLEnvelop("getUser", "<userid>" + escapeXml(username)
          + "</userid>");
      urlconnection = sendAXLRequest(axlRequest);
      return parseGetUserResponse(urlconnection.getInputStream());
    } finally {
      if (urlconnection != null) {
        urlconnection.disconnect();
      }
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Close socket");
    }
  }

  /**
   * Fetches a phone by its device name.
   */
  public CCMPhone getPhone(String phonename) throws IOException, SAXException, AXLError {
    HttpURLConnection urlconnection = null;
    try {
      StringBuffer axlRequest = createAXLEnvelop("getPhone", "<phoneName>" + escapeXml(phonename)
          + "</phoneName>");
      urlconnection = sendAXLRequest(axlRequest);
      return parseGetPhoneResponse(urlconnection.getInputStream());
    } finally {
      if (urlconnection != null) {
        urlconnection.disconnect();
      }
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Close socket");
    }
  }

  /**
   * Looks a line up by its uuid and returns the text of its directory number pattern.
   */
  public StringBuffer getLine(String uuid) throws IOException, SAXException, AXLError {
    HttpURLConnection urlconnection = null;
    try {
      StringBuffer axlRequest = createAXLEnvelop("getLine", "<uuid>" + escapeXml(uuid) + "</uuid>");
      urlconnection = sendAXLRequest(axlRequest);
      return parseGetLineResponse(urlconnection.getInputStream());
    } finally {
      if (urlconnection != null) {
        urlconnection.disconnect();
      }
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Close socket");
    }
  }

  /**
   * Note the argument order: CFNA fills callForwardNoAnswer and CFB fills callForwardBusy,
   * although the body lists busy first. Both forwards are sent with an empty callingSearchSpace,
   * and the text of the response's return element is returned.
   */
  public StringBuffer updateLine(String uuid, String CFNA, String CFB) throws IOException,
      SAXException, AXLError {
    HttpURLConnection urlconnection = null;
    try {
      StringBuffer updateLine = new StringBuffer("<uuid>");
      updateLine.append(escapeXml(uuid));
      updateLine.append("</uuid>");
      updateLine.append("<callForwardBusy>");
      updateLine.append("<callingSearchSpace></callingSearchSpace>");
      updateLine.append("<destination>");
      updateLine.append(escapeXml(CFB));
      updateLine.append("</destination>");
      updateLine.append("</callForwardBusy>");
      updateLine.append("<callForwardNoAnswer>");
      updateLine.append("<callingSearchSpace></callingSearchSpace>");
      updateLine.append("<destination>");
      updateLine.append(escapeXml(CFNA));
      updateLine.append("</destination>");
      updateLine.append("</callForwardNoAnswer>");
      StringBuffer axlRequest = createAXLEnvelop("updateLine", updateLine.toString());
      urlconnection = sendAXLRequest(axlRequest);
      return parseUpdateLineResponse(urlconnection.getInputStream());
    } finally {
      if (urlconnection != null) {
        urlconnection.disconnect();
      }
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Close socket");
    }
  }

  /**
   * Looks the major version up only while ccmVersion is still -1; afterwards the cached value is
   * used without touching sysdb.
   */
  private void queryForCCMVersion() throws IOException {
    if (ccmVersion == -1) {
      try {
        if (queryCCM) {
          // With queryCCM the address is written into the queryversioninfo entry first, and
          // majorversion is then read back from that same entry.
          CommonSysdbOperations.saveStringAttr(
              "/sw/apps/wf/ccnapps/runtime/callmanager",
              "queryversioninfo", "ccm-address", ipAddress);
          ccmVersion = CommonSysdbOperations.loadIntAttr(
              "/sw/apps/wf/ccnapps/runtime/callmanager",
              "queryversioninfo",
              "majorversion");
        } else {
          ccmVersion = CommonSysdbOperations.loadIntAttr(
              "/sw/apps/wf/ccnapps/runtime/callmanager",
              "versioninfo",
              "majorversion");
        }
        // A negative version is treated as a failed lookup and raised as IOException.
        if (ccmVersion < 0) {
          throw new IOException("Error while determining CCM version " + ccmVersion);
        }
      } catch (sysdbException err) {
        // sysdb failures are traced and rethrown as IOException, so callers of the query methods
        // only deal with I/O errors here.
        Trace.log_str(Trace.axl_ref, 1, T_EMPTY,
            "Internal error while determining CCM version. " + err.getMessage());
        throw new IOException(err.getMessage());
      }
    }
  }

  /**
   * Checks a web login with the given credentials, which shadow the AXL username and password
   * fields; only the host address comes from this object. It returns normally on success and
   * throws AVMException with Login Failed otherwise.
   */
  public void verifyCCMUserLogin(String username, String password) throws IOException,
      AVMException {
    HttpURLConnection urlconnection = null;
    try {
      // An empty address, username or password fails at once, without any network traffic.
      if (ipAddress.length() == 0 || username.length() == 0 || password.length() == 0) {
        throw new AVMException("Login Failed");
      } else {
        queryForCCMVersion();
        URL url;
        String requestBuffer;
        String cookie;
        // Credentials are URL-encoded as UTF-8 so that characters such as & or = in a password
        // cannot split the form fields; for example a&b is sent as a%26b.
        String encodedUsername = URLEncoder.encode(username, "UTF-8");
        String encodedPassword = URLEncoder.encode(password, "UTF-8");
        if (ccmVersion < 5) {
          // Before version 5 a single form post to logon.asp is enough, and an empty cookie is
          // sent.
          url = new URL("http", ipAddress, Integer.getInteger("aesop.axl.port", -1).intValue(), "/ccmuser/logon.asp");
          requestBuffer = "userID=" + encodedUsername + "&password=" + encodedPassword;
          cookie = "";
        } else {
          // do logon so server sends a page with cookie info
          urlconnection = HTTPConnectionManager.openConnection(new URL("https" + "://" + ipAddress
              + "/ccmuser/logon.do"));
          // getting text response from new URL
          urlconnection.getInputStream();
          // The Set-Cookie header of the logon page carries the session that j_security_check
          // expects. It is captured before this first connection is disconnected.
          cookie = urlconnection.getHeaderField("Set-Cookie");
          urlconnection.disconnect();
          // use cookie in j_security_check
          url = new URL("https" + "://" + ipAddress + "/ccmuser/j_security_check");
          requestBuffer = "j_username=" + encodedUsername + "&j_password=" + encodedPassword
              + "&submit=Submit";
        }
        urlconnection = HTTPConnectionManager.openConnection(url);
        urlconnection.setRequestProperty("Cookie", cookie);
        // Redirects are not followed, so the login result is seen as the raw status: a 302 counts
        // as success and every other code, including 200, counts as failure.
        urlconnection.setInstanceFollowRedirects(false);
        urlconnection.setDoInput(true);
        urlconnection.setDoOutput(true);
        Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Open socket");
        urlconnection.getOutputStream().write(requestBuffer.toString().getBytes());
        // getting text response from new URL
        urlconnection.getInputStream();
        Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Response code: "
            + urlconnection.getResponseCode());
        if (urlconnection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
          throw new AVMException("Login Failed");
        }
      }
    } finally {
      if (urlconnection != null) {
        urlconnection.disconnect();
      }
    }
  }

  /**
   * An AXLError reply means the server answered and authenticated, so it counts as success. A
   * SAXException from an unparsable reply becomes FileNotFoundException, and IOException from the
   * request, such as an HTTP error status or a failed version lookup, passes through unchanged.
   */
  public void checkConnection() throws IOException {
    try {
      listUsersByName("abcdefghijklmnop", "abcdefghijklmnop");
    } catch (AXLError err) {
      // this error is expected, since we are querying for a user that does not
      // exist
    } catch (SAXException err) {
      Trace.log_str(Trace.axl_ref, 1, T_EMPTY, "Failing AXL login to CCM. " + err.getClass().getName()
          + ": " + err.getMessage());
      throw new FileNotFoundException("CCM login failed. " + err.getMessage());
    }
  }

  public static void main(String[] args) {
    AXLQueryManipulator mui = new AXLQueryManipulator(System.getProperty("aesop.axl.host", "127.0.0.1"), "Administrator", System.getProperty("aesop.axl.password"),
        false);
    try {
      // Each attempt has its own try, so a failure only prints its stack trace and the next
      // attempt still runs.
      try {
        AXLQueryManipulator qm = new AXLQueryManipulator("asdf", "Administrator",
            System.getProperty("aesop.axl.password"), false);
        qm.checkConnection();
      } catch (Exception err) {
        err.printStackTrace();
      }
      try {
        AXLQueryManipulator qm = new AXLQueryManipulator(System.getProperty("aesop.axl.host", "127.0.0.1"), "Administrator",
            System.getProperty("aesop.axl.password"), false);
        qm.checkConnection();
      } catch (Exception err) {
        err.printStackTrace();
      }
      try {
        AXLQueryManipulator qm = new AXLQueryManipulator(System.getProperty("aesop.axl.host", "127.0.0.1"), "Administrator",
            System.getProperty("aesop.axl.password"), false);
        qm.checkConnection();
      } catch (Exception err) {
        err.printStackTrace();
      }
      try {
        AXLQueryManipulator qm = new AXLQueryManipulator(System.getProperty("aesop.axl.host", "127.0.0.1"), "Administrator2",
            System.getProperty("aesop.axl.password"), false);
        qm.checkConnection();
      } catch (Exception err) {
        err.printStackTrace();
      }
      try {
        AXLQueryManipulator qm = new AXLQueryManipulator(System.getProperty("aesop.axl.host", "127.0.0.1"), "Administrator",
            System.getProperty("aesop.axl.password"), false);
        qm.checkConnection();
      } catch (Exception err) {
        err.printStackTrace();
      }
      try {
        AXLQueryManipulator qm = new AXLQueryManipulator(System.getProperty("aesop.axl.host", "127.0.0.1"), "Administrator",
            System.getProperty("aesop.axl.password"), false);
        qm.checkConnection();
      } catch (Exception err) {
        err.printStackTrace();
      }
    } catch (Exception err) {
      err.printStackTrace();
    }
  }

}

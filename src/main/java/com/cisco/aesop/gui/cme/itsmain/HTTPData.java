package com.cisco.aesop.gui.cme.itsmain;

/*  HTTPData is the friendly ITSConnection API class for passing
 *  itsmain's information back and forth through the
 *  web-server. The content goes into
 *  different forms based on which of GET|POST is taking place -
 *  these forms are put into this friendly class, and ITSConnection
 *  only has to return it.
 */
public class HTTPData
{
  private String cookies;
  private String postBody;
  private ITSMainCache itsmainPage;
  private String authenticationHeader;

  /**
   * a formal constructor
   * Parameter types are as follows: <p>
   * @param c the cookies, url-encoded as they come from the httpserver (this is not required)
   * @param mainpage an instance of an itsmain cache object (not required)
   * @param b the parameter string to push out for posting content (not required for gets)
   * @param auth the authentication header (not required)
   */
  public HTTPData(String c, ITSMainCache mainpage, String b, String auth)
  {
    cookies = (c==null)?"":c;
    itsmainPage = mainpage;
    postBody = (b==null)?"":b;

    authenticationHeader = (auth==null)?"":auth;
  }

  public void setCookies(String c)
  {
    cookies = c;
  }

  public String getCookies()
  {
    return cookies;
  }

  public void setHTMLPage(ITSMainCache m)
  {
    itsmainPage = m;
  }

  public ITSMainCache getHTMLPage()
  {
    return itsmainPage;
  }

  public void setPOSTBody(String pb)
  {
    postBody = pb;
  }

  public String getPOSTBody()
  {
    return postBody;
  }

  public String getAuthenticationHeader()
  {
    return authenticationHeader;
  }

  public void setAuthenticationHeader(String auth)
  {
    authenticationHeader = auth;
  }
}

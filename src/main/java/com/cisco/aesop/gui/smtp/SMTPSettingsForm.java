/*
 * Holds the SMTP settings page fields for SMTPSettingsAction. Each editable value sits beside an
 * old copy filled at load time, and the action writes a setting only when the two differ. Only the
 * submit type has a non-null default. The other fields stay null until the action loads them or
 * Struts fills them from the request.
 */
package com.cisco.aesop.gui.smtp;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SMTPSettingsForm extends ActionForm
{
  /**
   * Defaults to "" so the action's equals("SAVE") test does not throw on a request that sends no
   * submit type.
   */
  private String m_submitType = "";
  private String m_extServer;
  /**
   * This and the other old fields hold the values loaded from configuration. Change detection
   * compares the editable fields against them.
   */
  private String m_oldExtServer;
  private String m_serverPort;
  private String m_oldServerPort;
  private String m_username;
  private String m_oldUsername;
  /**
   * After a load this holds the placeholder text, not the stored password. On submit it holds the
   * placeholder, an empty value or newly typed text.
   */
  private String m_password;
  private String m_oldPassword;

  /** Leaves the form state unchanged.
    *
    * @param mapping The Struts action mapping
    * @param request The servlet request handling this call
    */
  public void reset( ActionMapping mapping, HttpServletRequest request )
  {

  }

    public String getSubmitType()
    {
        return m_submitType;
    }

    public void setSubmitType(String val)
    {
        m_submitType = val;
    }

    public String getExtServer()
    {
        return m_extServer;
    }

    public void setExtServer(String val)
    {
        m_extServer = val;
    }

    public String getOldExtServer()
    {
        return m_oldExtServer;
    }

    public void setOldExtServer(String val)
    {
        m_oldExtServer = val;
    }

    public String getServerPort()
    {
        return m_serverPort;
    }

    public void setServerPort(String val)
    {
        m_serverPort = val;
    }

    public String getOldServerPort()
    {
        return m_oldServerPort;
    }

    public void setOldServerPort(String val)
    {
        m_oldServerPort = val;
    }

    public String getUsername()
    {
        return m_username;
    }

    public void setUsername(String val)
    {
        m_username = val;
    }

    public String getOldUsername()
    {
        return m_oldUsername;
    }

    public void setOldUsername(String val)
    {
        m_oldUsername = val;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String val)
    {
        m_password = val;
    }

    public String getOldPassword()
    {
        return m_oldPassword;
    }

    public void setOldPassword(String val)
    {
        m_oldPassword = val;
    }

}

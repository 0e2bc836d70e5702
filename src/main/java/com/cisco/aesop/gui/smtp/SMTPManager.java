/*
 * Wraps the SmtpServer configuration calls for the settings page and converts their checked
 * exceptions into AVMException. All callers share the one instance returned by getInstance. Each
 * getter reads one setting (address, port, authenticate flag, user id or password) and turns any
 * ConfigManagerException into an AVMException that carries only its message. Each setter writes
 * one setting and maps failures to UIErrorCodes so the caller can choose a user message. No get or
 * set method keeps a value between calls: each goes straight to SmtpServer.
 */
package com.cisco.aesop.gui.smtp;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.aesoputil.DNSNotEnabledException;
import com.cisco.aesop.aesoputil.MalformedHostNameException;
import com.cisco.aesop.configapi.BadSyntaxException;
import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.configapi.SmtpServer;
import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.vmgui.common.AVMException;

/***********************************************************************
 *
 * Reads and writes the SMTP server configuration.
 *
 */

public class SMTPManager
{
  /**
   * Created eagerly when the class loads, so getInstance never returns null and needs no locking.
   */
  private static SMTPManager m_smtpManagerSingleton = new SMTPManager();
  private boolean m_auth = false;
  private String m_username = "";
  private String m_password = "";

  /**
   * Protected, so subclasses and classes in this package can create instances besides the one from
   * getInstance.
   */
  protected SMTPManager()
  {
  }

  public static SMTPManager getInstance()
  {
    return m_smtpManagerSingleton;
  }

  /**
   * The AVMException is built from the message alone, so the configuration error code is dropped
   * on a failed read.
   */
  public String getExternalServer() throws AVMException
  {
    String value = "";
    //Return value from inband here
    try
    {
      value = SmtpServer.getAddress();
    }
    catch ( ConfigManagerException e )
    {
      throw new AVMException( e.getMessage() );
    }

    return value;
  }

  public void setExternalServer( String server ) throws AVMException
  {
    //Send value to inband here
    try
    {
      // Fails if DNS is not enabled or the host name is malformed
      DNSHelper.DnsEnabled( server );

      // Reached only after the DNS check passes, so a host name that check rejects is never
      // written.
      SmtpServer.setAddress(server);
    }
    catch ( DNSNotEnabledException e )
    {
      throw new AVMException( UIErrorCodes.SMTP_DNS_NOT_ENABLED, e.getMessage() );
    }
    catch ( MalformedHostNameException e )
    {
      throw new AVMException( UIErrorCodes.SMTP_MALFORMED_HOSTNAME, e.getMessage() );
    }
    catch ( ConfigManagerException e )
    {
      // Only INTERNAL_ERROR gets an SMTP-specific code. Any other ConfigManagerException code
      // becomes UNKNOWN_CODE, which SMTPSettingsAction shows as the generic error.
      if ( e.getErrCode() == ConfigManagerException.INTERNAL_ERROR )
        throw new AVMException( UIErrorCodes.SMTP_INTERNAL_ERROR, e.getMessage() );
      else
        throw new AVMException( UIErrorCodes.UNKNOWN_CODE, e.getMessage() );
    }
  }

  public String getServerPort() throws AVMException
  {
    String value = "";
    //Return value from inband here
    try
    {
      value = SmtpServer.getPort();
    }
    catch ( ConfigManagerException e )
    {
      throw new AVMException( e.getMessage() );
    }

    return value;
  }

  /**
   * The port is passed on as text with no range or format check here.
   */
  public void setServerPort( String port ) throws AVMException
  {
    //Send value to inband here
    try
    {
      SmtpServer.setPort(port);
    }
    catch ( ConfigManagerException e )
    {
      if ( e.getErrCode() == ConfigManagerException.INTERNAL_ERROR )
        throw new AVMException( UIErrorCodes.SMTP_INTERNAL_ERROR, e.getMessage() );
      else
        throw new AVMException( UIErrorCodes.UNKNOWN_CODE, e.getMessage() );
    }
      
  }

  public boolean getAuthentication() throws AVMException
  {
    boolean code = false;
    //Return value from inband here
    try
    {
      code = SmtpServer.getAuthenticate();
    }
    catch ( ConfigManagerException e )
    {
      throw new AVMException( e.getMessage() );
    }

    return code;
  }

  /**
   * SMTPSettingsAction calls this right after setUsername, with true for a non-empty username and
   * false for an empty one.
   */
  public void setAuthentication( boolean authenticate ) throws AVMException
  {
    //Send value to inband here
    try
    {
      SmtpServer.setAuthenticate(authenticate);
    }
    catch ( ConfigManagerException e )
    {
      if ( e.getErrCode() == ConfigManagerException.INTERNAL_ERROR )
        throw new AVMException( UIErrorCodes.SMTP_INTERNAL_ERROR, e.getMessage() );
      else
        throw new AVMException( UIErrorCodes.UNKNOWN_CODE, e.getMessage() );
    }
  }

  public String getUsername() throws AVMException
  {
    String value = "";
    //Return value from inband here
    try
    {
      value = SmtpServer.getUserId();
    }
    catch ( ConfigManagerException e )
    {
      throw new AVMException( e.getMessage() );
    }

    return value;
  }

  public void setUsername( String username ) throws AVMException
  {
    //Send value to inband here
    try
    {
      SmtpServer.setUserid(username);
    }
    catch ( ConfigManagerException e )
    {
      if ( e.getErrCode() == ConfigManagerException.INTERNAL_ERROR )
        throw new AVMException( UIErrorCodes.SMTP_INTERNAL_ERROR, e.getMessage() );
      else
        throw new AVMException( UIErrorCodes.UNKNOWN_CODE, e.getMessage() );
    }
    catch ( BadSyntaxException e )
    {
      // Error code 1 is the only BadSyntaxException code mapped to SMTP_INVALID_SYNTAX; any other
      // value becomes UNKNOWN_CODE.
      if ( e.getErrorCode() == 1 )
        throw new AVMException( UIErrorCodes.SMTP_INVALID_SYNTAX, e.getMessage() );
      else
        throw new AVMException( UIErrorCodes.UNKNOWN_CODE, e.getMessage() );
    }
  }

  public String getPassword() throws AVMException
  {
    String value = "";
    //Return value from inband here
    try
    {
      value = SmtpServer.getPassword();
    }
    catch ( ConfigManagerException e )
    {
      throw new AVMException( e.getMessage() );
    }

    return value;
  }

  public void setPassword( String password ) throws AVMException
  {
    //Send value to inband here
    try
    {
      SmtpServer.setPassword(password);
    }
    catch ( ConfigManagerException e )
    {
      // Unlike the other setters, both failure kinds are wrapped with the literal error code 0
      // rather than a named UIErrorCodes constant.
      throw new AVMException( 0, e.getMessage() );
    }
    catch ( BadSyntaxException e )
    {
      throw new AVMException( 0, e.getMessage() );
    }
  }
}

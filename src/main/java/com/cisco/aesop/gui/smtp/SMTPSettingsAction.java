/*
 * Handles the SMTP settings page as a Struts action. It checks the session's authorization, saves
 * changed fields when the submit type is SAVE, then reloads the form from stored configuration and
 * forwards to the smtpSettings view. A save compares each editable field with the old copy
 * captured at the last load and writes only the fields that differ, through SMTPManager. Each
 * write is audited through GUIAccounting. Save errors become a localized message in the feedback
 * request attribute, while load errors are only traced.
 */
package com.cisco.aesop.gui.smtp;

import com.cisco.aesop.gui.notification.Trace;
import com.cisco.aesop.gui.notification.UIErrorCodes;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.vmgui.common.AVMException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class SMTPSettingsAction extends Action
{
  /**
   * Prefix for audit records, to which performSave appends the field and its new value, e.g.
   * "System > SMTP Settings: port: 2525".
   */
  private static String PAGE = "System > SMTP Settings";
  /**
   * Shown in place of a stored password. The old copy gets the same text, so an untouched password
   * field compares equal and is not written back.
   */
  private static final String PASSWORD_PLACEHOLDER = "********";

  public ActionForward perform( ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response )
    throws IOException, ServletException

  {
    HttpSession session = request.getSession();
    SMTPSettingsForm smtpform = ( SMTPSettingsForm ) form;
    SessionProperties sPro = ( SessionProperties ) session.getAttribute( "com.cisco.aesop.gui.subsystem.SessionProperties" );

    // Checked before any save or load, so an unauthorized session neither changes nor reads the
    // settings. Returning null tells Struts the response is already complete.
    if (!sPro.getCueAAAInterface().isAuthorized("services.configuration"))
    {
      response.sendError(response.SC_UNAUTHORIZED,"Not Authorized");
      return null;
    }

    // Check if user pressed save button
    if ( smtpform.getSubmitType().equals( "SAVE" ) )
    {
      // The save runs before the reload below, so the page then shows the stored values rather
      // than what was typed, and a field whose write failed shows its stored value again.
      performSave( smtpform, sPro, request );
    }

    //  Load form. or just initialize them
  try {
    // The view is audited on every authorized request, saves included. An AVMException from either
    // call stops the remaining loading and is only traced, and the page is still forwarded with
    // whatever fields were already set.
    GUIAccounting.auditExec(sPro.getCueAAAInterface(), PAGE);
        doFormInitialization ( smtpform, request );
  } catch (AVMException ex)
  {
    Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
            "Form not initialized properly" + ex.getMessage());
  }
    return mapping.findForward( "smtpSettings" );
  }

  /**
   * Copies each stored setting into both its editable field and its old field, so the next submit
   * can tell which fields were edited. Reads go in the order server, port, username, password, and
   * a failure leaves later fields untouched. The submit type is cleared so the form no longer
   * reports SAVE after this request.
   */
  private void doFormInitialization( SMTPSettingsForm smtpform, HttpServletRequest request )
    throws AVMException
  {
    SMTPManager smtpMgr = SMTPManager.getInstance();

    smtpform.setSubmitType("");
    Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "in doFormInitialization()");

    String value = "";
    value = smtpMgr.getExternalServer();
    smtpform.setOldExtServer(value);
    smtpform.setExtServer(smtpform.getOldExtServer());

    String newport = "";
    newport = smtpMgr.getServerPort();
    // Default SMTP port when a server is configured without one
    if ( (newport == null || newport.length() == 0) &&
      value != null && value.length() != 0)
      newport = "25";
    // Example: server "mail.example.org" with an empty stored port puts "25" in both port fields,
    // so an unchanged save does not write 25 back. With no server, the empty port stays empty.
    smtpform.setOldServerPort(newport);
    smtpform.setServerPort(smtpform.getOldServerPort());

    String user_value = "";
    user_value = smtpMgr.getUsername();
    smtpform.setUsername(user_value);
    smtpform.setOldUsername(smtpform.getUsername());

    String pass_value = "";
    pass_value = smtpMgr.getPassword();
    // A stored password is shown only as a placeholder; it is replaced on save
    // only when the user enters a different value.
    if ( pass_value != null && pass_value.length() != 0 )
      pass_value = PASSWORD_PLACEHOLDER;
    // Because the old copy also holds the placeholder, clearing the field makes setPassword("")
    // run, and any other edit writes the typed text.
    smtpform.setPassword(pass_value);
    smtpform.setOldPassword(smtpform.getPassword());
  }

  /**
   * Null-safe inequality: two nulls are unchanged, null against "" is a change, and otherwise
   * String.equals decides, so case or whitespace differences count as edits.
   */
  private static boolean changed( String value, String oldValue )
  {
    return value == null ? oldValue != null : !value.equals( oldValue );
  }

  /**
   * Fields are written in the order server, port, username, password. The first AVMException ends
   * the try block, so later fields are not written even if changed, and only that one error
   * appears in feedback. Each audit record is written before its setter runs, so a rejected value
   * is still audited.
   */
  private void performSave( SMTPSettingsForm smtpform, SessionProperties sPro, HttpServletRequest request )
  {
    MessageResources resources = getResources();
    String feedback = "";
    String value = "";
    SMTPManager smtpMgr = SMTPManager.getInstance();

    Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "in performSave()");

    try
    {
      //Modify value in inband here
      if ( changed( smtpform.getExtServer(), smtpform.getOldExtServer() ) )
      {
        value = smtpform.getExtServer();
        Trace.log_str( Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "SMTP server: " + value );

        GUIAccounting.auditConfig(sPro.getCueAAAInterface(), PAGE + ": address: " + smtpform.getExtServer());
        smtpMgr.setExternalServer(smtpform.getExtServer());
      }

      //Modify value in inband here
      if ( changed( smtpform.getServerPort(), smtpform.getOldServerPort() ) )
      {
        value = smtpform.getServerPort();
        Trace.log_str( Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "SMTP server Port: " + value );

        GUIAccounting.auditConfig(sPro.getCueAAAInterface(), PAGE + ": port: " + smtpform.getServerPort());
        smtpMgr.setServerPort(smtpform.getServerPort());
      }

      //Modify value in inband here
      if ( changed( smtpform.getUsername(), smtpform.getOldUsername() ) )
      {
        value = smtpform.getUsername();
        Trace.log_str( Trace.notification_ref, 1, Trace.T_NOTF_EMPTY, "SMTP Username: " + value );

        GUIAccounting.auditConfig(sPro.getCueAAAInterface(), PAGE + ": username: " + smtpform.getUsername());
        smtpMgr.setUsername(smtpform.getUsername());
        // Runs only after setUsername succeeds. For example, changing "smtpuser" to "" writes an
        // empty user id and then passes false here.
        smtpMgr.setAuthentication(smtpform.getUsername().length() > 0);  
        //  Authentication is enabled whenever a username is specified.
      }

      //Modify value in inband here
      if ( changed( smtpform.getPassword(), smtpform.getOldPassword() ) )
      {
        // The audit text masks the value, and no trace line is written for this field, so the
        // typed password does not reach the trace log.
        GUIAccounting.auditConfig(sPro.getCueAAAInterface(), PAGE + ": password: *****" );
        smtpMgr.setPassword(smtpform.getPassword());
      }

    }
    catch ( AVMException ex )
    {
      int errorCode = ex.errCode();
      Trace.log_str(Trace.notification_ref, 1, Trace.T_NOTF_EMPTY,
                    "UI Error Code: "+errorCode+" - "+ex.getMessage());

      if ( errorCode == UIErrorCodes.SMTP_INTERNAL_ERROR )
      {
        // Each message is followed by a period and the two characters backslash and n, not a line
        // break, because the Java literal escapes the backslash.
        feedback = feedback + resources.getMessage( "error.smtp.internal.error" ) + ".\\n";
      }
      else if ( errorCode == UIErrorCodes.SMTP_INVALID_SYNTAX )
      {
        feedback = feedback + resources.getMessage( "error.smtp.invalid.syntax" ) + ".\\n";
      }
      else if ( errorCode == UIErrorCodes.SMTP_DNS_NOT_ENABLED )
      {
        feedback = feedback + resources.getMessage( "error.smtp.dns.not.enabled" ) + ".\\n";
      }
      else if ( errorCode == UIErrorCodes.SMTP_MALFORMED_HOSTNAME )
      {
        feedback = feedback + resources.getMessage( "error.smtp.malformed.hostname" ) + ".\\n";
      }
      else if ( errorCode == UIErrorCodes.UNKNOWN_CODE )
      {
        feedback = feedback + resources.getMessage( "ui.unknown.error" ) + ".\\n";
      }
      else
      {
        // Any code not matched above gets the same generic message as UNKNOWN_CODE.
        feedback = feedback + resources.getMessage( "ui.unknown.error" ) + ".\\n";
      }
    }

    // Empty feedback means no exception was caught, which includes a submit where nothing changed;
    // that still reports success.
    if ( feedback.length() != 0 )
    {
      request.setAttribute( "feedback", feedback );
    }
    else
    {
      request.setAttribute( "feedback", resources.getMessage( "operation.save.success" ) );
    }
  }
}

/*
 * Logs a session in through the local connection, then applies session limits using the admin and
 * user counts kept by SessionListener. An admin-type login may be demoted to user level when the
 * user is not already a registered admin. An admin login by a different user logs out the shared
 * init-wizard session. Even when the underlying login succeeded, the call throws AVMException code
 * 4000 once four or more users are registered, so callers must treat that as a failed login.
 */
package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.LoginManager;
import com.cisco.aesop.vmgui.framework.SessionListener;

public class CUELoginManager extends LoginManager {

  /**
   * Trace message identifiers passed to Trace.log_str: 100 tags the session-count checks, and 101
   * and 102 tag the result of the underlying login.
   */
  private static int T_JAASATTEMPT		= 100;
  private static int T_LOGINAESOPOK		= 101;
  private static int T_LOGINAESOPFAIL 	= 102;
  private static int T_LOGINAESOPADMINOK= 106;	

  public CUELoginManager(AVMDirectory avmDir) {
    super(avmDir);
  }

  public void login() throws LoginException, AVMException {
    login(null);
  }

  /**
   * remotehost is passed straight to the connection's login; the no-argument overload passes null.
   */
  public void login(String remotehost) throws LoginException, AVMException {

    try {
      // A LoginException is logged and rethrown unchanged, so none of the load checks below run
      // for rejected credentials.
      m_LocalConn.login(remotehost);
      Trace.log_str(Trace.sess_ref, 1, T_LOGINAESOPOK, "LoginManager: Aesop Login Successful");
    } catch (LoginException l) {
      Trace.log_str(Trace.sess_ref, 1, T_LOGINAESOPFAIL, "LoginManager: Aesop Login Fail. " 
                    + l.getMessage() + l);
      throw l;
    }

    Trace.log_str(Trace.sess_ref, 1, T_JAASATTEMPT, "LoginManager: " + SessionListener.getNumAdmins());
    // The admin handling only runs while at least one admin session is registered; with none, the
    // login keeps its admin type.
    if (SessionListener.getNumAdmins()>=1) {
      if (m_LocalConn.getLoginType() == AEConnection.LOGINTYPE_ADMIN) {
        // An admin login by someone other than the user stored under #initwizarduser in the
        // init-wizard session logs that session out.
        if (SessionListener.isLoggedInAsAdmin("#initwizard") &&
            !((String) SessionListener.getSessionListener("#initwizard").getSession().getAttribute(
                "#initwizarduser")).equals(m_LocalConn.getUsername()))
          SessionListener.logoutUser("#initwizard");
        else if (SessionListener.isLoggedInAsAdmin(m_LocalConn.getUsername())) {
          ; // Already Admin.
        } else {
          // Despite attempting to login as admin - checked isLoggedInAsAdmin() to deduce that
          // it must have logged in as a user
          m_LocalConn.setLoginType(AEConnection.LOGINTYPE_USER);
          // Records on the directory that this session holds an admin login but now runs at user
          // level.
          m_Directory.setAdminButUserLogin(true);
          Trace.log_str(Trace.sess_ref, 1, T_JAASATTEMPT, "LoginManager: Demoting to User level");
          // A demoted login is checked against the limit here and fails once four or more users
          // are registered; that failure reports the combined admin-plus-user message.
          if (SessionListener.getNumUsers()>=4) {
            // prescribed maximum count of admins and user exceeded. Disallow by failing
            Trace.log_str(Trace.sess_ref, 1, T_JAASATTEMPT, 
                          "LoginManager: Reached prescribed Admin + User Load. " +
                          "Failing the successful login.");
            throw new AVMException(4000, "Reached Maximum Admin + User Load.");
          }
        }
      }
    }
    // A plain user login faces the same threshold, so with four users registered a fifth user
    // login throws code 4000; a login that stays admin type is not checked here.
    if (SessionListener.getNumUsers()>=4 &&
        m_LocalConn.getLoginType()==AEConnection.LOGINTYPE_USER) {
      // prescribed maximum count of normal users exceeded. Disallow by failing
      Trace.log_str(Trace.sess_ref, 1, T_JAASATTEMPT, "LoginManager: Reached prescribed User Load. " +
                    "Failing the successful login.");
      throw new AVMException(4000, "Reached Maximum User Load.");
    }
  }
}

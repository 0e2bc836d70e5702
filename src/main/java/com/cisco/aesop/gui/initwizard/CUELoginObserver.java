/*
 * Handles login form submissions for the GUI and picks one of two paths: an init-wizard login
 * while the application mode is MODE_NONE, or a regular login. notifyLoginPerform first sets the
 * login page's status text through setPagePermissions, then dispatches on the submit type and the
 * system offline flag. The init-wizard path authenticates with a local connection, accepts only
 * superusers, and registers the session under the shared name #initwizard. The regular path builds
 * an AVMDirectory, logs in through CUELoginManager and registers the session under the user's own
 * name. Each path maps exceptions to feedback attributes and returns a page name such as homepage,
 * login or passwordexpired.
 */
package com.cisco.aesop.gui.initwizard;

import com.cisco.aesop.cue.aaa.intf.AccountLockedException;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.gui.cme.CMELoginObserver;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AELock;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Debug;
import com.cisco.aesop.vmgui.core.AEConnection;
import com.cisco.aesop.vmgui.core.AELocalConnection;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.vmgui.framework.BaseLoginObserver;
import com.cisco.aesop.vmgui.framework.LoginForm;
import com.cisco.aesop.vmgui.framework.SessionListener;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

public class CUELoginObserver extends BaseLoginObserver {

  /**  
   * The trace logging reference for the login actions.
   */
  private static int T_LOGIN				= 1;
  
  /**
   * Static and shared by all instances, so the directory login and session registration in
   * performRegularLogin run one request at a time.
   */
  private static final AELock mylock     = new AELock();
  
  /*
   * Performs the required functions when a Login action is performed
   * @param sesProp			The Session properties for the current session
   * @param lf				The Form that was submitted
   * @param sc				The servlet context
   * @param req				The servlet request
   * @param res				The servlet response
   * @param mrgs				The Message resources
   * @return String The page to which the user should be redirected to
   */
  public String notifyLoginPerform(SessionProperties sesProp, LoginForm lf, ServletContext sc, 
                                   HttpServletRequest req, HttpServletResponse res, 
                                   MessageResources mrgs) {
    
    // Makes sure an HTTP session exists before the login paths read or store session attributes.
    req.getSession();
    // Retrieves the offline status of the system
    int systemoffline = SystemPreferences.getSystemOffline();
		
    // Runs before dispatch so the status message and disabled flag are set even when the login
    // fails and the form is shown again.
    setPagePermissions(lf, req, mrgs, systemoffline);
		
    // A value of zero means the system is not offline, and then both LOGIN and
    // CHANGEEXPIREDPASSWORD are handled; offline, only LOGIN is handled and it always takes the
    // regular path, even on an uninitialized system.
    if (systemoffline == 0) {
      if (lf.getSubmitType().equals("CHANGEEXPIREDPASSWORD")) {
        // Change password handled. Proceed with regular login handling of 
        // System in Init Wizard and normal usage modes
        String s;
        // A non-null page from the password-change step is returned directly; only null goes on to
        // the login below with the same form.
        if ((s = performChangeExpiredPassword(lf, req, res, mrgs, systemoffline)) != null)
          return s;				
        else {
          // MODE_NONE means no application mode is set yet, so the admin-only init-wizard login is
          // used.
          if (SystemPreferences.getApplicationMode()==SystemPreferences.MODE_NONE)
            return performInitWizard(lf, sesProp, req, mrgs);
          else
            return performRegularLogin(lf, sc, req, res, mrgs, systemoffline);
        }
      }
      else if (lf.getSubmitType().equals("LOGIN")) { 
        // Proceed with regular login handling of System in Init Wizard and normal usage modes
        if (SystemPreferences.getApplicationMode()==SystemPreferences.MODE_NONE)
          return performInitWizard(lf, sesProp, req, mrgs);
        else
          return performRegularLogin(lf, sc, req, res, mrgs, systemoffline);
      }
    } else {
      if (lf.getSubmitType().equals("LOGIN"))
        return performRegularLogin(lf, sc, req, res, mrgs, systemoffline);
    }
		 
    // Reached for any other submit type, and for CHANGEEXPIREDPASSWORD while offline; the login
    // page is shown again with the status set above.
    return "login";
  }
  
  /*
   * Sets the page permissions for the login page
   */
  private void setPagePermissions(LoginForm lf, HttpServletRequest req, MessageResources mrgs,
                                  int systemoffline) {
    if (systemoffline == 0) {
      if (SystemPreferences.getApplicationMode()==SystemPreferences.MODE_NONE)
        lf.setLoginStatusMessage("System is not initialized. Only Administrator logins are allowed.");
    } else {
      // Offline and uninitialized disables login entirely; offline but initialized only sets a
      // message, and performRegularLogin then turns away non-superusers.
      if (SystemPreferences.getApplicationMode()==SystemPreferences.MODE_NONE) {
        lf.setDisableLogin(true);
        lf.setLoginStatusMessage(mrgs.getMessage("login.offline.iw"));
      }
      else
        lf.setLoginStatusMessage("System is in Offline mode. Only Administrator logins are allowed.");
    }
  }
	
  /*
   * Performs an Init Wizard Login
   */	
  private String performInitWizard(LoginForm lf, SessionProperties sesProp, HttpServletRequest req, 
                                   MessageResources mrgs) {
    HttpSession session = req.getSession();
    SessionListener sessl = null;
    AELocalConnection conn = null;
    
    try {
      // Authenticates directly on a local connection rather than through CUELoginManager, so that
      // class's user-load checks do not run for init-wizard logins.
      conn = new AELocalConnection(lf.getUsername(), lf.getPassword());
      conn.login(req.getRemoteHost());
      sesProp.setCueAAAInterface(conn.getAaaIntf());
      // A non-superuser is turned away through the LoginException handler below, which returns the
      // login page.
      if (!sesProp.getCueAAAInterface().isSuperuser())
        throw new LoginException("Only Administrative logins are allowed for a uninitialized system");
      // Each init-wizard admin registers under the placeholder name #initwizard, and the real user
      // name is kept under #initwizarduser. CUELoginManager reads it to log this session out when
      // a different admin logs in.
      sessl = new SessionListener("#initwizard", AEConnection.LOGINTYPE_ADMIN, session);
      sessl.loginUser();
      session.setAttribute("AVM_LOGINNAME","#initwizard");
      session.setAttribute("#initwizarduser", lf.getUsername());
      
      // The feedback text depends on whether the system application mode is already CCM.
      if (SystemPreferences.getSystemApplicationMode() == SystemPreferences.MODE_CCM) {
        req.setAttribute("feedback", mrgs.getMessage("preinit.ccm.message"));
      } else {
        req.setAttribute("feedback", mrgs.getMessage("preinit.message"));
      }
      sesProp.setUsername(lf.getUsername());
      sesProp.setUrlShowDrawers(false);
      sesProp.setIsLoggedIn(true);
      // Sends the user to the init wizard's PREINIT step, with the navigation drawers hidden.
      sesProp.setUrlHomePage("/iw/InitWizard.do?wizAction=PREINIT");
    } catch (PasswordExpiredException pwee) {
      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Login Action: Password Expired. " 
                    + pwee.getMessage());
      // Online users go to the password-expired page, with their name kept in the session
      // properties.
      if (SystemPreferences.getSystemOffline() == 0) {
        sesProp.setUsername(lf.getUsername());
        return "passwordexpired";
      } 
      else
        req.setAttribute("feedback",mrgs.getMessage("login.offline.pe"));
    } catch (AccountLockedException e) {
      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Account locked for " 
                    + lf.getUsername() + ": " + e.getMessage());
      req.setAttribute("feedback", mrgs.getMessage("login.locked"));
      req.setAttribute("loginfail","loginfail");
      return "login";
    } catch (LoginException l) {
			
      // Handle unsuccessful login attempt
      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Login Failed for " 
                    + lf.getUsername() + " : " + l.getMessage());
      Debug.reportErr("session", "login", 1, "Login Failed for " 
                      + lf.getUsername() + " : " + l.getMessage());
      
      // The AAA interface's own login message is shown when it has one; otherwise only the
      // loginfail marker is set.
      if (conn.getAaaIntf().getLoginMessage() != null)
        req.setAttribute("feedback",
                         mrgs.getMessage("itsenter.loginfail", conn.getAaaIntf().getLoginMessage()));
      
      req.setAttribute("loginfail","loginfail");
      return "login";
    } catch (AVMException e) {
      // ERR_MAXADMINS gets its own message; any other AVMException code sets only the loginfail
      // marker.
      if (e.errCode() == SessionListener.ERR_MAXADMINS) {
        Debug.reportErr("session", "login", 1, "Login Failed for " 
                        + lf.getUsername() + " : Maximum admins already logged in.");
        req.setAttribute("feedback",mrgs.getMessage("login.maxadmins"));
      }
            
      req.setAttribute("loginfail","loginfail");
      return "login";
    }
     
    // A successful init-wizard login ends here, and the home page is the PREINIT URL set above.
    return "homepage";
  }
	
  /*
   * Performs a regular Login action
   */
  public String performRegularLogin(LoginForm lf, ServletContext sc, HttpServletRequest req, 
                                    HttpServletResponse res, MessageResources mrgs, int systemoffline) {
    HttpSession session = req.getSession();
    // The SessionProperties object is stored in the HTTP session under its fully qualified class
    // name.
    SessionProperties sesProp = (SessionProperties) session.getAttribute(
                                                                         "com.cisco.aesop.gui.subsystem.SessionProperties");
		
    CUELoginManager lm = null;
    AVMDirectory dbconn = null;
		
    try {
			
      /* 
       * Directory creation. It is stored as a session object below.
       */
			
      /* mylock is used to make the following 
       *  session listner registration, and login to 
       *  initial admin  mutually  exclusive 
       */
      synchronized (mylock)
        {
          // The AVMDirectory holds the credentials, and CUELoginManager performs the login and the
          // session-load checks on it.
          dbconn = new AVMDirectory(lf.getUsername(), lf.getPassword());
          lm = new CUELoginManager(dbconn);
			
          //Perform the AESOP login for this session
          lm.login(req.getRemoteHost());
			
          //Perform Session Listener Registration
          SessionListener sessl = new SessionListener(lf.getUsername(),
                                                      dbconn.getSysConnection().getLoginType(),
                                                      session);
          // Registers the session under the user's own name with the login type the directory's
          // system connection reports.
          sessl.loginUser();
          Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Session Level initialization done");
        }
			
      sesProp.setUsername(lf.getUsername());
			
      sesProp.setCueAAAInterface(lm.getAaaIntf());
      sesProp.setIsLoggedIn(true);
      // DBConn keeps the directory for the rest of the session; AVM_LOGINNAME holds the real user
      // name here, where the init-wizard path stores #initwizard.
      session.setAttribute("DBConn", dbconn);
      session.setAttribute("AVM_LOGINNAME", lf.getUsername());
      req.setAttribute("loginfail",null);
			
      // Handle the CMELoginObserver
      new CMELoginObserver().notifyLoginPerform(sesProp, lf, sc, req, res, mrgs);

      // On an offline system (value 1) a non-superuser's session is invalidated right after login
      // and the login page is returned, so only administrators get in.
      if (sesProp.getCueAAAInterface().isSuperuser()) {
        Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Logging in as Administrator");	
      } else {
        Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Logging in as User");	 
        if (SystemPreferences.getSystemOffline() == 1) {
          sesProp.setCueAAAInterface(null);
          session.invalidate();
          return "login";
        }
      }
			
      Trace.log_str(Trace.sess_ref, 1, T_EMPTY, "Forwarding now");
      return "homepage";
		
    } catch (PasswordExpiredException pwee) {
			
      // Handle Password Expired action
      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Login Action: Password Expired. " 
                    + pwee.getMessage());
      // Uses the offline value read at the start of the request; online, the AAA interface and
      // user name are stored on the session properties before going to the password-expired page.
      if (systemoffline == 0) {
        sesProp.setCueAAAInterface(lm.getAaaIntf());
        sesProp.setUsername(lf.getUsername());
	
        return "passwordexpired";
      } else
        req.setAttribute("feedback",mrgs.getMessage("login.offline.pe"));
			
			
    } catch (AccountLockedException e) {
      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Account locked for " + lf.getUsername() 
                    + ": " + e.getMessage());
      req.setAttribute("feedback", mrgs.getMessage("login.locked"));
    } catch (LoginException l) {

      // Handle unsuccessful login attempt
      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Login Failed for " + lf.getUsername() 
                    + " : " + l.getMessage());
      Debug.reportErr("session", "login", 1, "Login Failed for " + lf.getUsername() 
                      + " : " + l.getMessage());
      // Shows the AAA login message when present, the same way as the init-wizard path.
      if (lm.getAaaIntf().getLoginMessage() != null)
        req.setAttribute("feedback", mrgs.getMessage("itsenter.loginfail", 
                                                     lm.getAaaIntf().getLoginMessage()));

    } catch (AVMException e) {

      Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "AVMException: " + e.getMessage());

      // Code 4000 is the load-limit code that CUELoginManager throws for both the user limit and
      // the admin-plus-user limit; this branch answers with the total-users message.
      if (e.errCode() == 4000) {
        // Handle exceeding the maximum total load
        Debug.reportErr("session", "login", 1, "Login Failed for " 
                        + lf.getUsername() + " : Maximum total load reached");
        req.setAttribute("feedback",mrgs.getMessage("login.maxtotalusers"));
      } else if (e.errCode() == 4000) {
        // Handle exceeding the maximum user load
        Debug.reportErr("session", "login", 1, "Login Failed for " 
                        + lf.getUsername() + " : Maximum user load reached");
        req.setAttribute("feedback",mrgs.getMessage("login.maxusers"));
      } else if (e.errCode() == SessionListener.ERR_MAXADMINS) {
        // Maximum number of admins already logged in
        req.setAttribute("feedback",mrgs.getMessage("login.maxadmins"));
      }
    }
		
    // Each caught failure, except the online password-expired case that returned earlier, ends
    // here with the loginfail marker and the login page.
    req.setAttribute("loginfail","loginfail");
    return "login";
    
  }
}

/*
 * Handles login form submissions for the base subsystem as an observer of LoginObservable.
 * notifyLoginPerform reads the system offline state. When online, a CHANGEEXPIREDPASSWORD
 * submission first tries to replace a blank or expired password and then logs in, while LOGIN logs
 * in directly; when offline, only LOGIN is handled. performRegularLogin authenticates through
 * AVMDirectory and LoginManager, registers the session, fills SessionProperties and session
 * attributes, and maps each failure to feedback text. Every path returns a forward name (login,
 * homepage or passwordexpired), and both login steps need SessionProperties to be present in the
 * session already.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.cue.aaa.intf.AccountLockedException;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.security.InvalidPasswordIDException;
import com.cisco.aesop.usermanagement2.security.PasswordBlankException;
import com.cisco.aesop.usermanagement2.security.PasswordExpiredException;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.security.PasswordLockoutException;
import com.cisco.aesop.usermanagement2.users.InvalidUsernameException;
import com.cisco.aesop.usermanagement2.users.UnknownUserException;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.vmgui.common.AELock;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Debug;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AVMDirectory;
import com.cisco.aesop.vmgui.core.LoginManager;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.util.MessageResources;

public class BaseLoginObserver extends LoginObserver {

	/**
	 * Trace categories for login events and for general messages.
	 */
	private static int T_LOGIN = 1;
	public static int T_EMPTY = 2;

	/**
	 * Static, so connecting, logging in and registering the session run one login at a time across
	 * all instances.
	 */
	private static final AELock mylock = new AELock();

    /**
     * Starts at -1 and is replaced by the application data's maximum whenever that data is found;
     * the value is handed to SessionListener.
     */
    private int maxSessions = -1;

	public BaseLoginObserver() {
	}

    public String notifyLoginPerform(
        SessionProperties prop,
        LoginForm Form,
        ServletContext context,
        HttpServletRequest request,
        HttpServletResponse response,
        MessageResources resources
    ) {
        // Only 0 takes the online branch; 1 also gets an offline status message, and any other
        // value is treated as offline without one.
        int offlineState = SystemPreferences.getSystemOffline();
        setPagePermissions(Form, request, offlineState);

        if (offlineState == 0) {
            if (Form.getSubmitType().equals("CHANGEEXPIREDPASSWORD")) {
                // A non-null result is the passwordexpired forward after a failed change. Null
                // means no error was recorded, and login proceeds with the form's password field,
                // which after a successful change holds the new password.
                String forward = performChangeExpiredPassword(
                    Form,
                    request,
                    response,
                    resources,
                    offlineState);
                if (forward != null) {
                    return forward;
                }
                return performRegularLogin(
                    Form,
                    context,
                    request,
                    response,
                    resources,
                    offlineState);
            } else if (Form.getSubmitType().equals("LOGIN")) {
                return performRegularLogin(
                    Form,
                    context,
                    request,
                    response,
                    resources,
                    offlineState);
            }
        } else {//offline state true
            if (Form.getSubmitType().equals("LOGIN")) {
                return performRegularLogin(
                    Form,
                    context,
                    request,
                    response,
                    resources,
                    offlineState);
            }
        }
        // Any other submit type, or CHANGEEXPIREDPASSWORD while offline, just redisplays the login
        // page.
        return "login";
    }

    private void setPagePermissions(
        LoginForm Form,
        HttpServletRequest request,
        int offlineState) {
        if (offlineState == 1) {
            Form.setLoginStatusMessage(
                "System is in Offline mode. Only Administrator logins are allowed.");
        }
    }

    public String performChangeExpiredPassword(
        LoginForm Form,
        HttpServletRequest request,
        HttpServletResponse response,
        MessageResources resources,
        int offlineState) {
        HttpSession session = request.getSession();

        SessionProperties prop =
            (SessionProperties) session.getAttribute(
                "com.cisco.aesop.gui.subsystem.SessionProperties");
		UserManager um = FndnUserFactory.getInstance().getUserManager();

		String cueLoginException = null;
		boolean isPasswordExpired = false;
		// The session's username overwrites the form's, so the change applies to the user recorded
		// in the session.
		Form.setUsername(prop.getUsername());
		
        // Check the current password; only a blank or expired password may be changed here.
        try {
			if (!um.authenticateUsernameByPassword(Form.getUsername(), Form.getCurrentPassword())) {
				Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "UM2 authentication check returned false");
				// An empty string, not null, marks failure here, so the failure report below still
				// runs with no detail appended.
				cueLoginException = "";
			} else {
				// A valid, unexpired current password leaves no error and makes no change, so the
				// caller goes on to an ordinary login.
				Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Attempt to change a non-expired password rejected");
			}
        } catch (InvalidPasswordIDException e) {
        	cueLoginException = e.getMessage();
		} catch (InvalidUsernameException e) {
			cueLoginException = e.getMessage();
		} catch (UnknownUserException e) {
			cueLoginException = e.getMessage();
		} catch (PasswordLockoutException e) {
			cueLoginException = e.getMessage();
		} catch (PasswordBlankException pbe) {
			// If the password is blank, then the password change will set the password etc.
			isPasswordExpired = true;
		} catch (PasswordExpiredException pee) {
			// An expired password may be reset
			isPasswordExpired = true;
		}
        if (isPasswordExpired) {
        	try {
				Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Changing the expired password");
				// The new password is taken from the form's password field; any failure in looking
				// up the user or setting the password becomes the reported message.
				um.lookupUser(Form.getUsername()).setPassword(new PasswordID(Form.getPassword(), 0));
        	} catch (Exception e) {
        		cueLoginException = e.getMessage();
        	}
        }
        
        // If present, report failure
        if (cueLoginException != null){
			// Failures are audited against the session's AAA interface, and the feedback is the
			// login.pe.authfail text followed by a space and the detail.
			GUIAccounting.auditConfigFail(prop.getCueAAAInterface(), "Reset own expired password", cueLoginException);
			request.setAttribute(
					"feedback",
					resources.getMessage("login.pe.authfail")
                            + " "
                            + cueLoginException);
            return "passwordexpired";
        
        }
        return null;
    }

    public String performRegularLogin(
        LoginForm Form,
        ServletContext context,
        HttpServletRequest request,
        HttpServletResponse response,
        MessageResources resources,
        int offlineState) {
        HttpSession session = request.getSession();
        AVMDirectory dir = null;
        SessionProperties prop =
            (SessionProperties) session.getAttribute(
                "com.cisco.aesop.gui.subsystem.SessionProperties");
        LoginManager lm=null;

        // When no application data is found, the value left from an earlier call, initially -1, is
        // passed on.
        GUIApplicationData app = (GUIApplicationData)context.getAttribute(GUIApplicationData.class.getName());
        if (app != null) {
            maxSessions = app.getMaxSessions();
        }

        try {

            synchronized (mylock) {
            	
        		// The directory is opened with the form's credentials and login receives the
        		// client's remote host; the AAA and AVM exceptions handled below come from these
        		// steps.
        		dir = new AVMDirectory(Form.getUsername(), Form.getPassword());
                lm = new LoginManager(dir);
                lm.login(request.getRemoteHost());

                // Session registration runs inside the same lock as the login, using the
                // connection's login type and the session limit.
                SessionListener sl = new SessionListener(Form.getUsername(), dir.getSysConnection().getLoginType(), session, maxSessions);
                sl.loginUser();
                Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Session Level initialization done");
            }

            // The AAA interface, name and logged-in flag are stored only after a successful login;
            // LoginAction builds the menubar only when the AAA interface is non-null.
            prop.setCueAAAInterface(lm.getAaaIntf());
            prop.setUsername(Form.getUsername());
            prop.setIsLoggedIn(true);
            session.setAttribute("DBConn", dir);
            session.setAttribute("AVM_LOGINNAME", Form.getUsername());
            // Clears any failure marker left from an earlier attempt in this request.
            request.setAttribute("loginfail", null);

            if (prop.getCueAAAInterface().isSuperuser()) {
                Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Logging in as Administrator");
            } else {
                Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Logging in as User");
                // Only administrators may log in while the system is offline
                if (SystemPreferences.getSystemOffline() == 1) {
                    // Clearing the AAA interface stops LoginAction from building a menubar, and
                    // invalidating the session discards the connection and name stored just above.
                    // The offline state is re-read here rather than taken from the parameter.
                    prop.setCueAAAInterface(null);
                    session.invalidate();
                    request.setAttribute("offlineState","true");
                    return "login";
                }
            }

            // Set only on the path that reaches the home page.
            session.setAttribute("AVM_ISSALOGIN", "true");

            Trace.log_str(Trace.sess_ref, 1, T_EMPTY, "Forwarding now");
            return "homepage";
        } catch (com.cisco.aesop.cue.aaa.intf.PasswordExpiredException e) {
            Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Login Action: Password Expired. "
                + e.getMessage());
            // While online, the AAA interface and username are kept so that the passwordexpired
            // page and the next CHANGEEXPIREDPASSWORD submission can use them. Offline, the user
            // gets feedback and falls through to the failure marker.
            if (offlineState == 0) {
                prop.setCueAAAInterface(lm.getAaaIntf());
                prop.setUsername(Form.getUsername());
                return "passwordexpired";
            } else {
                request.setAttribute(
                    "feedback",
                    resources.getMessage("login.offline.pe"));
            }
        } catch (AccountLockedException e) {
            Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Account locked for "+ Form.getUsername()+": "+e.getMessage());
            request.setAttribute(
                    "feedback",
                    resources.getMessage("login.locked"));
        } catch (LoginException e) {
            Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "Login Failed for " + Form.getUsername() + " : " + e.getMessage());
            // Generic login failures set no feedback text; only the loginfail marker reports them.
            Debug.reportErr("session", 
                    "login", 
                    1, 
                    "Login Failed for " + Form.getUsername() + " : " + e.getMessage());
        } catch (AVMException e) {
            Trace.log_str(Trace.sess_ref, 1, T_LOGIN, "AVMException: "+e.getMessage());
            // The error code chooses the feedback key: 4000 and 6001 give login.maxtotalusers,
            // 6002 gives login.maxadmins, and 6003 gives login.maxusers. Other codes add no
            // feedback.
            if (e.errCode() == 4000) {
            	Debug.reportErr("session", 
            						"login", 
            						1, 
            						"Login Failed for " + Form.getUsername() + " : Maximum total load reached");
            	request.setAttribute(
                    "feedback",
                    resources.getMessage("login.maxtotalusers"));
            } else if (e.errCode() == 4000) {
            	Debug.reportErr("session", 
            					"login", 
            					1, 
            					"Login Failed for " + Form.getUsername() + " : Maximum user load reached");
            	request.setAttribute(
                        "feedback",
                        resources.getMessage("login.maxusers"));
            } else if (e.errCode() == 6002) {
            	request.setAttribute(
                "feedback",
                resources.getMessage("login.maxadmins"));
            } else if (e.errCode() == 6003) {
            	request.setAttribute(
                        "feedback",
                        resources.getMessage("login.maxusers"));
            } else if (e.errCode() == 6001) {
            	request.setAttribute(
                        "feedback",
                        resources.getMessage("login.maxtotalusers"));
            }
        }
        // Every failure that did not return earlier ends here, including the offline
        // expired-password case.
        request.setAttribute("loginfail", "loginfail");
        return "login";
    }
}

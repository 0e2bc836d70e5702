/*
 * Drives phone login. doPerform reads the submit type. LOGIN with known device information goes
 * straight to performLogin. RELOGIN only refills the form. Any other request fills the form from
 * the phone and logs in without a PIN when the user is already SSO-authenticated or PIN-less login
 * applies. performLogin authenticates through a CueAaaSession and opens the personal mailbox under
 * a lock shared by every session. It stores the results in SessionProperties and the SSO session,
 * then derives phone credentials. Outcomes reach the caller as a decision flag on the returned
 * LoginPhoneLayer, or as a thrown redirect trap to the home page or to the page first asked for.
 */
package com.cisco.aesop.voiceview.framework.common;

import com.cisco.aesop.cue.aaa.CueAaaSession;
import com.cisco.aesop.cue.aaa.CueCallingNumCredential;
import com.cisco.aesop.cue.aaa.CueExtensionCredential;
import com.cisco.aesop.cue.aaa.CuePinCredential;
import com.cisco.aesop.cue.aaa.intf.AccountLockedException;
import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.cue.aaa.intf.PasswordBlankException;
import com.cisco.aesop.cue.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.entity.user.LocalUser;
import com.cisco.aesop.psinfra.core.CiscoIPPhoneInfoParser;
import com.cisco.aesop.psinfra.phone.CiscoIPPhoneDeviceInformationX;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.sso.http.SSOManager;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voicemail.VMAddress;
import com.cisco.aesop.voicemail.VMException;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voiceview.core.SysdbUtils;
import com.cisco.aesop.voiceview.core.ThreadInterrupt;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.core.VVException;
import com.cisco.aesop.voiceview.core.VVUtil;
import com.cisco.aesop.voiceview.framework.SessionProperties;
import com.cisco.aesop.voiceview.framework.VVActionBase;
import com.cisco.aesop.voiceview.framework.VVPhoneLayerBase;
import com.cisco.aesop.voiceview.framework.VVRedirectingTrap;
import com.cisco.aesop.voiceview.framework.VVRedirectingURITrap;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Login information controller
 */
public class LoginAction extends VVActionBase {
    /**
     * Static, so one monitor serializes mailbox cleanup, AAA login and mailbox opening across all
     * sessions and action instances.
     */
    private static Boolean lock = new Boolean(true);

    @Override
    public VVPhoneLayerBase doPerform(
        ActionMapping      mapping,
        ActionForm        form,
        HttpServletRequest request,
        HttpServletResponse response,
        SessionProperties  properties)
        throws IOException, ServletException, VVRedirectingTrap 
    {
        LoginForm formLogin = (LoginForm)form;
        LoginPhoneLayer page =
            LoginPhoneLayer.createPhoneLayer(properties.getPhoneType(), properties.getResources());

        String submitType = formLogin.getSubmitType();
        Trace.log_str(Trace.ENT_SESSION, 1, 0, submitType + " request");
        // Clears the submit type after reading it, so a later request on the same form instance
        // does not repeat the LOGIN or RELOGIN branch unless it sends the value again.
        formLogin.setSubmitType("");
        
		// LOGIN is honoured only once device information is in the session, which populateForm
		// stores. Without it the request falls to the branch that queries the phone first.
		if ("LOGIN".equals(submitType) &&  properties.getDeviceInformationX() != null) {
            return performLogin(formLogin, request, properties, page, false);
        }
		
		if ("RELOGIN".equals(submitType))
		{
		    populateForm(formLogin, request, properties, false);
		} else {
            // True only when an initialPath parameter is present and SSO already authenticated the
            // session. The form then carries the SSO username, and populateForm leaves it
            // unchanged.
            boolean loggedInUnknownPin = checkRedirectedLogin(formLogin, request, properties);
            populateForm(formLogin, request, properties, loggedInUnknownPin);

            // populateForm has just stored device information, so its phone DN is compared with
            // the form username for the PIN-less check.
            if (loggedInUnknownPin || checkPinLess(properties.getDeviceInformationX().getPhoneDN(), formLogin.getUsername()))
            {
                return performLogin(formLogin, request, properties, page, loggedInUnknownPin);
            }
		}
		
        return page;
    }

	/**
	* Queries for, or initializes, the phone's product information
	* and the phone's extension.
	*/
	private void populateForm(LoginForm form, HttpServletRequest request, 
            SessionProperties properties, boolean loggedInUnkownPin)
    {
        // Device information cached in the session skips the phone query on later requests.
        CiscoIPPhoneDeviceInformationX deviceInformationX =
            properties.getDeviceInformationX();
		if (deviceInformationX == null) {
            // A ThreadInterrupt is started on the current thread with 15000 before the query, and
            // the finally block interrupts it if it is still alive, so it does not outlast the
            // query.
            Thread threadinterrupt = 
                new ThreadInterrupt(Thread.currentThread(),15000);
		    try {
                threadinterrupt.start();

			    /*
			    * The phone must be contacted to get its extension
			    * and product information.
			    */
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "Querying the phone for its device information.");
				
				deviceInformationX =
				  (new CiscoIPPhoneInfoParser(request.getRemoteAddr()))
                  .getCiscoIPPhoneDeviceInformationX();
		    }catch (Exception e) {
				/*
			    * If the phone can't be queried, the session id stands in
			    * for the MAC address and the phone DN is left empty.
			    */
                String macAddress = request.getSession().getId();
                if (macAddress.length() > 12)
                {
                    macAddress = macAddress.substring(0, 12);
                }
                deviceInformationX =
					new CiscoIPPhoneDeviceInformationX("CP-7960", macAddress, "");

                Trace.log_str(Trace.ENT_SESSION, 1, 0, "Error while querying the phone for its device information. " + e.getMessage());
	   	    }finally{
                if (threadinterrupt.isAlive())
                    threadinterrupt.interrupt();
            }
        }
		
		Trace.log_str(Trace.ENT_SESSION, 1, 0, "Phone Model      : " +  deviceInformationX.getModelNumber());
		Trace.log_str(Trace.ENT_SESSION, 1, 0, "Phone MAC Address: " +  deviceInformationX.getMACAddress());
		Trace.log_str(Trace.ENT_SESSION, 1, 0, "Phone Primary DN : " +  deviceInformationX.getPhoneDN());
        properties.setDeviceInformationX(deviceInformationX);

		// The phone type is set from the model number and the SDK header on every call, including
		// when the device information came from the session.
		properties.setPhoneType(
		  VVUtil.getPhoneModelType(
		    deviceInformationX.getModelNumber(),
			request.getHeader("x-CiscoIPPhoneSDKVersion")));
		
		// On a normal visit the username defaults to the phone's DN and the password is cleared.
		// After an SSO redirect the SSO username set by checkRedirectedLogin is kept.
		if (!loggedInUnkownPin)
		{
    		form.setUsername(deviceInformationX.getPhoneDN());
            form.setPassword("");
		}
	}

    /**
     * Check if PIN-less login is configured for the given username
     */
	private boolean checkPinLess(String phoneDN, String inputUsername)
	{
	    Trace.log_str(Trace.ENT_SESSION, 1, 0, "Checking if PIN less login is configured for " + inputUsername);
        
        // An empty username returns false before any mailbox lookup.
        if (inputUsername.length() == 0)
        {
            return false;
        }
        
		VMAddress vmAddress = new VMAddress(inputUsername, true);
		
        VMUser vmUser = vmAddress.getUser();
		// PIN-less login needs both a user and a mailbox for the address.
		if (vmUser == null || !vmAddress.hasMailbox())
		{
		    Trace.log_str(Trace.ENT_SESSION, 1, 0, "checkPinLess false");
		    return false;
		}
		
        Trace.log_str(Trace.ENT_SESSION, 1, 0, "Found mailbox");
        
        try {
            final int pinlessState =
                vmUser.getPersonalMailbox().getPinlessLoginState();
			
			Trace.log_str(Trace.ENT_SESSION, 1, 0, "PIN-less login: " + pinlessState);
			
			/*
			* Return true when the state is 2, or when it is 1 and the
		    * caller ID matches the input username
		    */
			if (pinlessState == 2 || 
                (pinlessState == 1 && phoneDN.equals(inputUsername))
            )
			{
				return true;
			}
			
			Trace.log_str(Trace.ENT_SESSION, 1, 0, "checkPinLess false");
			return false;
		} catch (VMException e) {
			Trace.log_str(Trace.ENT_SESSION, 1, 0, "VMException: Error opening mailbox: " + e.getMessage());
			// A mailbox error counts as not PIN-less, so the caller falls back to asking for a
			// PIN.
			return false;
		}
		
	}

    /**
     * Performs login using the provided username and password
     */
    private VVPhoneLayerBase performLogin(
        LoginForm           formLogin, 
        HttpServletRequest  request, 
        SessionProperties   properties,
        LoginPhoneLayer     page,
        boolean             loggedInUnkownPin)
        throws VVRedirectingTrap
    {
        boolean passwordExpired = false;
        HttpSession session = request.getSession();
        
        // Make sure username is not blank
        if (formLogin.getUsername().length() == 0)
        {
            // A blank username fails at once with FAILED_LOGIN, before any address lookup.
            Trace.log_str(Trace.ENT_SESSION, 1, 0,
                "Blank username was entered");
            page.setDecisionFlag(LoginPhoneLayer.FAILED_LOGIN);
            return page;
        }
        
        // Retrieve VMAddress based on username
		VMAddress vmAddress;
        VMUser vmUser = null;
	    String username = formLogin.getUsername();
		vmAddress = new VMAddress(username, true);

        MailboxManager mailboxManager = null;
		
		Trace.log_str(Trace.ENT_SESSION, 1, 0,username);
		// With no mailbox for the address, the method skips to the final else and returns
		// FAILED_LOGIN.
		if (vmAddress.hasMailbox()) {

			Trace.log_str(Trace.ENT_SESSION, 1, 0, "Found mailbox");

			vmUser = vmAddress.getUser();
            boolean validExtension = false;
			if (vmUser != null)
            {
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "Valid extension");
                validExtension = true;
			}
            if (!validExtension)
            {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "No user found");
                page.setDecisionFlag(LoginPhoneLayer.FAILED_LOGIN);
                return page;
            }

			try {
				Trace.log_str(Trace.ENT_SESSION, 1, 0, "Authenticating user");
				
                // Lock the block that does logout cleanup,
                // auth using aaa and getting mailbox
                synchronized (lock)
                {
                    // Clean up any existing session on the mailbox
                    SessionProperties.doLogoutCleanup(vmUser.getPersonalMailboxId(), true);
                    
                    // Logout from previous session
                    if (properties.getIsLoggedIn())
                    {
                        // Cleans the target mailbox's existing session first, then whatever
                        // mailbox this session was already logged in to. Both run inside the lock,
                        // so a concurrent login cannot interleave.
                        SessionProperties.doLogoutCleanup(properties.getMailboxID(), true);
                    }
                    
                    String phoneDN = properties.getDeviceInformationX().getPhoneDN();
                    // The extension credential below is built from this value, which holds the
                    // form username.
                    String pin = formLogin.getUsername();
                    
                    CueAaaIntf aaaCredential = null;

                    // After an SSO redirect, the AAA session is rebuilt from the FndnLoginContext
                    // stored in the SSO session. If that fails, the error is only logged and the
                    // code falls back to the normal path below.
                    if (loggedInUnkownPin)
                    {
                        try {
                            aaaCredential =
                                new CueAaaSession("local-pin",
                                    SSOManager.getAttribute(session,
                                        "FndnLoginContext"), "VVE");
                        } catch (Exception e)
                        {
                            Trace.log_str(Trace.ENT_SESSION, 1, 0,
                                "Error constructing CueAaaIntf from " +
                                "SSOManager: " + e.getMessage());
                        }
                    }
                    
                    if (aaaCredential == null)
                    {
                        // Chooses the method: local-pinless when checkPinLess allows it, otherwise
                        // local-pin with the PIN typed into the form.
                        if (checkPinLess(phoneDN, pin))
                        {
                            aaaCredential = new CueAaaSession("local-pinless", "VVE");
                        } else {
                            aaaCredential = new CueAaaSession("local-pin", "VVE");
                            aaaCredential.setCredential(new CuePinCredential(formLogin.getPassword()));
                        }
                    }
                    
                    // The credential object is kept in the session properties, and the SSO step
                    // below reads its login context back from there.
                    properties.setAaaIntf(aaaCredential);
                    
                    // Audit data: the remote host address always, and the phone MAC address only
                    // when it is non-empty.
                    aaaCredential.addAuthenticationAuditData(308, request.getRemoteAddr()); //REMOTE  HOST  IP
                    String phoneMAC = properties.getDeviceInformationX().getMACAddress();
                    if (phoneMAC != null && phoneMAC.length() > 0)
                    {
                        aaaCredential.addAuthenticationAuditData(309, phoneMAC);
                    }
                
                    // The calling number and extension credentials are added on every path,
                    // whichever authentication method was chosen.
                    aaaCredential.setCredential(new CueCallingNumCredential(phoneDN));
                    aaaCredential.setCredential(new CueExtensionCredential(pin));
                    
                    try
                    {
                        aaaCredential.login();
                    }
                    catch(PasswordExpiredException pex)
                    {
                        // A blank-PIN state while the user typed a PIN counts as a wrong PIN. Any
                        // other expired-PIN case lets login go on with passwordExpired set.
                        if (pex instanceof PasswordBlankException && formLogin.getPassword().length() != 0)
                        {
                            Trace.log_str(Trace.ENT_SESSION,
                                1, 0,
                                "Wrong username/password was entered");
                            
                            page.setDecisionFlag(LoginPhoneLayer.FAILED_LOGIN);
                            return page;
                        }
                        
                        passwordExpired = true;

                        Trace.log_str(Trace.ENT_SESSION,
                            1, 0,
                            "User PIN has expired");
                    }
                    catch (AccountLockedException ale)
                    {
                        Trace.log_str(Trace.ENT_SESSION,
                            1, 0,
                            "Account locked");

                        // A locked account ends the attempt with ACCOUNT_LOCKED and opens no
                        // mailbox.
                        page.setDecisionFlag(LoginPhoneLayer.ACCOUNT_LOCKED);
                        return page;
                    }
                    catch(LoginException le)
                    {
                        Trace.log_str(Trace.ENT_SESSION,
                            1, 0,
                            "Wrong username/password was entered");
                        
                        page.setDecisionFlag(LoginPhoneLayer.FAILED_LOGIN);
                        return page;
                    }
                    
                    Trace.log_str(Trace.ENT_SESSION, 1, 0, "Opening mailbox");
                    
                    try {
                        // A failure to attach the authenticated local user is only logged, and the
                        // mailbox is still opened.
                        vmUser.authenticatedLocalUser(aaaCredential.getLocalUser()); //Set UserObject AAA
                    }
                    catch (LoginException le)
                    {
                        Trace.log_str(Trace.ENT_SESSION, 1, 0, "Unable to get authenticated user object");
                    }
				
                    // The session ID is the current time in milliseconds, and the task ID copies
                    // it. The mailbox gets the same pair, so user and mailbox share one identity
                    // for this login.
                    Mailbox mailbox = vmUser.getPersonalMailbox(2);
                    vmUser.setSessionId(System.currentTimeMillis());
                    vmUser.setTaskId(vmUser.getSessionId());
				
                    mailbox.setSessionId(vmUser.getSessionId());
                    mailbox.setTaskId(vmUser.getTaskId());
				
                    // The mailbox is recorded as both personal and in use, so the VVException
                    // handler below can log it out.
                    properties.setPersonalMailbox(mailbox);
                    properties.setMailboxInUse(mailbox);
                    properties.setVmuser(vmUser);
                    
                    Trace.log_str(Trace.ENT_SESSION, 1, 0, "Open mailbox successful");
                    
                    // Code 1001 maps to MAILBOX_DISABLED in the VVException handler, which also
                    // logs the mailbox out and invalidates the session.
                    if (!mailbox.isEnabled())
                    {
                        throw new VVException(
                            1001,
                            "Error: Mailbox disabled");
                    }

                    // Code 1002 maps to SYSTEM_OFFLINE. Code 1000 falls into the handler's final
                    // else and becomes NO_INITIAL_ACCESS. Both apply only when the mailbox still
                    // plays its tutorial.
                    if (MailboxManager.isConfigDisabled() && properties.getPersonalMailbox().playTutorial())
                    {
                        throw new VVException(
                            1002,
                            "Error: Initial access with system offline");
                    }
                    else if (formLogin.getPassword().length() == 0 && passwordExpired && properties.getPersonalMailbox().playTutorial())
                    {
                        throw new VVException(
                            1000,
                            "Error: Initial access with blank PIN");
                    }
                    
                    properties.setPhoneAddress(request.getRemoteAddr());
                    // This is the last step inside the lock. Any exception before it leaves the
                    // session not logged in.
                    properties.loginUser(mailbox.getMailboxId(), formLogin.getUsername(), session);
                }

                // Set confirmation page flags
                properties.setIsLoggedIn(true);
                properties.setWarnPersonal(true);
                properties.setShowBroadcastPersonal(true);
                properties.setShowExpiredPersonal(true);
                properties.setResetPin(passwordExpired);
                
                if (!loggedInUnkownPin)
                {
                    // The SSO state is written only on a fresh login. After an SSO redirect it
                    // already exists and is left unchanged.
                    SSOManager.setAuthenticated(session, true);
                    SSOManager.setUsername(session, formLogin.getUsername());
                    SSOManager.setAttribute(session, "FndnLoginContext",
                        properties.getAaaIntf().getFndnLoginContext());
                    SSOManager.setAttribute(session, "DeviceInformationX",
                        properties.getDeviceInformationX());
                }

                // Determine credentials for phone authentication
                determinePhoneCredentials(properties, vmUser);
			} catch (VMException e) {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, e.getMessage());
                // Only this exact message sets MAILBOX_LOCKED. For other VMException messages the
                // page is returned without a new flag.
                if (e.getMessage().equals("Mailbox already in use."))
                {
                    page.setDecisionFlag(LoginPhoneLayer.MAILBOX_LOCKED);
                }
                // Invalidation discards the session and its properties, so the next request starts
                // again as a first request in WebController.
                session.invalidate();
                return page;
			} catch (VVException e) {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "VVException/SessionProperties. " + e.getMessage());
                try
                {
                    properties.getMailboxInUse().logout();
                }
                catch (VMException ex)
                {
                    ex.printStackTrace();
                }
                // Code 1 maps to MAX_LOAD, 1001 to MAILBOX_DISABLED and 1002 to SYSTEM_OFFLINE.
                // Every other code, including 1000, maps to NO_INITIAL_ACCESS.
                if (e.getErrorCode() == 1)
                {
                    page.setDecisionFlag(LoginPhoneLayer.MAX_LOAD);
                }
                else if (e.getErrorCode() == 1001)
                {
                    page.setDecisionFlag(LoginPhoneLayer.MAILBOX_DISABLED);
                }
                else if (e.getErrorCode() == 1002)
                {
                    page.setDecisionFlag(LoginPhoneLayer.SYSTEM_OFFLINE);
                }
                else
                {
                    page.setDecisionFlag(LoginPhoneLayer.NO_INITIAL_ACCESS);
                }
                session.invalidate();
                return page;
            }

            // An expired PIN sends the user to PASSWORD_EXPIRED only when no tutorial plays. With
            // a tutorial, login goes on to the redirects.
            if (passwordExpired && !properties.getPersonalMailbox().playTutorial())
            {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "Forward to password expired page");
                page.setDecisionFlag(LoginPhoneLayer.PASSWORD_EXPIRED);
                return page;
            }
            else if (formLogin.getInitialPath().length() != 0)
            {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "Forward to " + formLogin.getInitialPath() + "?" + formLogin.getInitialQueryString());
                // The redirect rebuilds the first request. For example, initial path
                // /vv/external/x.do with initial query {a=[1]} redirects to /vv/external/x.do?a=1.
                throw new VVRedirectingURITrap(formLogin.getInitialPath() + "?" + formLogin.getInitialQueryString());
            }
            else
            {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "Forward to home page");
                // Success without an initial path is reported by throwing the trap for the
                // homepage mapping, not by returning a page.
                throw new VVRedirectingTrap("homepage");
            }
		} else {
            Trace.log_str(Trace.ENT_SESSION, 1, 0, "No user/mailbox found");
            page.setDecisionFlag(LoginPhoneLayer.FAILED_LOGIN);
            return page;
		}
    }

    /**
     * Determine credentials for phone authentication
     */
    private void determinePhoneCredentials(SessionProperties properties,
        VMUser vmUser)
    {
        // In CCM mode the SysDB JTAPI user and password become the phone credentials.
        if (SysdbUtils.getApplicationMode().equals("CCM"))
        {
            // In CCM mode, set (SysDB JTAPI credentials)
            // as the authentication credentials
            properties.setPhoneUsername(SysdbUtils.getJtapiUser());
            properties.setPhonePassword(SysdbUtils.getJtapiPassword());
        }
        else
        {
            // In external mode, set (Site configuration
            // authentication credentials) as the authentication credentials
            try
            {
                // Set authentication credentials from
                // the Site configuration
                AesopSite site = AesopSiteHelper.getSite(((LocalUser)vmUser.getEntity()).getSiteName());
                // Site credentials are used when either value is non-empty. Otherwise the thrown
                // SiteException reaches the same legacy branch as a failed site lookup.
                if (site.getPhoneAuthenticationUsername().length() > 0 || site.getPhoneAuthenticationPassword().length() > 0)
                {
                    properties.setPhoneUsername(site.getPhoneAuthenticationUsername());
                    properties.setPhonePassword(site.getPhoneAuthenticationPassword());
                } else {
                    throw new SiteException(0);
                }
            }
            catch (SiteException e)
            {
                Trace.log_str(Trace.ENT_SESSION, 1, 0, "Using legacy method for phone authentication");
                // In case site is not configured or does
                // not have these items, derive the credentials
                // from the mailbox ID
                properties.setPhoneUsername(properties.getMailboxID().substring(0, Math.min(16, properties.getMailboxID().length())));
                properties.setPhonePassword(properties.getMailboxID().substring(Math.min(16, properties.getMailboxID().length())));
            }
        }
    }
    
    /**
     * Checks if the user was redirected here
     * without asking for the password.
     * Redirection happens if the user has already
     * been authenticated through SSOManager.
     */
    private boolean checkRedirectedLogin(
        LoginForm           formLogin, 
        HttpServletRequest  request, 
        SessionProperties   properties)
    {
        HttpSession session = request.getSession();

        // If no initial path was redirected, then return false
        if (request.getParameter("initialPath") == null)
        {
            // With no initialPath parameter the initial path is cleared, so performLogin later
            // redirects to the home page.
            formLogin.setInitialPath("");
        } else {
        
            // Get all parameters passed on the URL
            formLogin.setInitialQuery(HttpUtils.parseQueryString(request.getQueryString()));
            formLogin.getInitialQuery().remove("initialPath");
        
            // Get username from SSOManager and login
            if (SSOManager.isAuthenticated(session))
            {
                // An SSO-authenticated session reuses its SSO username with a blank password, and
                // the true result makes doPerform log in without asking for a PIN.
                formLogin.setUsername(
                    SSOManager.getUsername(session));
                formLogin.setPassword("");
                
                return true;
            }
        }
        return false;
    }
} // END LoginAction

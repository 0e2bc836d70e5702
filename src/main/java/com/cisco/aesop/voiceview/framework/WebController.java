/*
 * Routes each request to the Struts action servlet only after checks run in a fixed order.
 * Authentication URIs go straight through. When VoiceView is disabled, every other URI gets a 404.
 * On a session's first request a SessionProperties with a derived locale is stored in the session.
 * Next, the system being offline or voicemail being disabled forwards to a status page. Requests
 * from sessions that are not logged in go to the login page. Any request left is processed, and
 * the session is invalidated afterwards if the action set SESSION_INVALIDATE.
 */
package com.cisco.aesop.voiceview.framework;

import com.cisco.aesop.voicemail.MailboxManager;
import com.cisco.aesop.voiceview.core.SysdbUtils;
import com.cisco.aesop.voiceview.core.Trace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;

public class WebController extends ActionServlet {
    /** Request attribute that, when set during processing, makes the controller invalidate the session */
    public static final String SESSION_INVALIDATE = "WebController.Session.Invalidate";

	@Override
	@SuppressWarnings("unchecked")
	protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// getSession() creates a session when none exists, so on a client's first request the
		// attribute lookup returns null and the block below builds the properties.
		HttpSession session = request.getSession();
		SessionProperties sessionProperties = (SessionProperties)session.getAttribute("com.cisco.aesop.voiceview.framework.SessionProperties");

		Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Enter Controller Requested URI: "+request.getRequestURI());
		
		//--------Authentication Controller Path------------------------------------
		if (request.getRequestURI().indexOf("/authentication/") != -1){
			// let the Action take care of the request.
			super.process(request, response);

			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Exit Controller Requested URI: "+request.getRequestURI());
			return;
		}
		
		//Return 404 when VoiceView is disabled
		if(SysdbUtils.getVoiceViewEnabled() == 0) {
			// This check runs before any session properties are created, so a disabled system
			// never stores per-session state for non-authentication URIs.
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Page not found.");
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Exit Controller Requested URI: "+request.getRequestURI());
			return;
		}
	
		// Debug information about submitType
		String submitType = request.getParameter("submitType");
		if (submitType != null) {
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Submit Type '" + request.getParameter("submitType") + "'");
		}

		//=============First request of the session: derive the locale and create the session properties==================
		if (sessionProperties == null) {
			// Only the headers are logged, because this call passes printHeaderInfo true and
			// printRequestInfo false.
			printHTTPPacket(request, true, false);
			
			// The locale comes from the request locale plus the phone model and SDK headers. It is
			// stored under the Struts locale key and also wrapped into the session's message
			// resources.
			Locale locale = SysdbUtils.deriveServiceLocale(request.getLocale(), request.getHeader("x-CiscoIPPhoneModelName"), request.getHeader("x-CiscoIPPhoneSDKVersion"));
			
			//--------create session properties ------------
			sessionProperties = new SessionProperties();
			sessionProperties.setResources(new VVMessageResources(getResources(), locale));
			//-----------------------------------------------
			session.setAttribute("org.apache.struts.action.LOCALE", locale);
			// Later steps read sessionProperties without a null check, so it must be stored here
			// before the offline, login and timeout logic.
			session.setAttribute("com.cisco.aesop.voiceview.framework.SessionProperties", sessionProperties);
			
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Setting session locale "+locale);
		}
		//================================================================================================

		if (request.getRequestURI().indexOf("/offline.do") != -1 || 
				request.getRequestURI().indexOf("/disabled.do") != -1){
            // The offline and disabled pages are handed to Struts without the status and login
            // checks below.
            super.process(request, response);
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Exit Controller Requested URI: "+request.getRequestURI());
			return;
		} else {
			// Authentication URIs already returned at the top, so only the /misc/ test filters
			// here. /misc/ URIs skip the offline forward but still face the login check.
			if(request.getRequestURI().indexOf("/authentication/") == -1 &&
                    request.getRequestURI().indexOf("/misc/") == -1) {
            	// Forward to the offline or disabled page when applicable
		    	String forwardPath = null;
		    	// The offline state is tested first, so when both conditions hold the forward goes
		    	// to the offline page.
		    	if (MailboxManager.isSystemOffline()){
		    		forwardPath = "/common/offline.do";
				} else if(MailboxManager.isVMDisabled()) {
					forwardPath = "/voicemail/disabled.do";
				}
		    	
		    	if (forwardPath != null){
					Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Exit Controller Forward URI: "+forwardPath);
					// A logged-in user's mailbox session is cleaned up before the forward, because
					// the status pages do not return to the user's work.
					if (sessionProperties.getIsLoggedIn()){
						SessionProperties.doLogoutCleanup(sessionProperties.getMailboxID(), true);
					}
					request.getRequestDispatcher(forwardPath).forward(request, response);
		            return;
		    	}
			}
		}


		if (request.getRequestURI().indexOf("/login.do") == -1 &&
				request.getRequestURI().indexOf("/logout.do") == -1 &&
				request.getRequestURI().indexOf("/authentication/") == -1 && 
				!sessionProperties.getIsLoggedIn()) {
			
			// This stays empty except for /external/ URIs. For example, URI /vv/external/x.do with
			// query a=1 gives ?initialPath=/vv/external/x.do&a=1, which the login action reads
			// back to return there after login.
			String extras = "";
			if (request.getRequestURI().indexOf("/external/") != -1) {
				extras = "?initialPath=" + request.getRequestURI() + "&" + request.getQueryString();
			}
			
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Exit Controller Forward URI: /common/login.do"+extras);
			request.getRequestDispatcher("/common/login.do"+extras).forward(request, response);
			return;
		}
		else {
			//let the Action take care of the request.
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Center Controller Requested URI: "+request.getRequestURI());
			// The per-session timeout from the properties is reapplied on every request that
			// reaches an action.
			request.getSession().setMaxInactiveInterval(sessionProperties.getMaxInactiveInterval());
			super.process(request, response);
			
			// Invalidate the session if it was requested during processing
			if (request.getAttribute(SESSION_INVALIDATE) != null) {
              // Invalidation waits until Struts has finished, so the action still sees a live
              // session while it builds the response.
              session.invalidate();
            }
		}

		Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, "Exit Controller Requested URI: "+request.getRequestURI());
	}
	
	
 @SuppressWarnings("unchecked")
 private void printHTTPPacket (HttpServletRequest request, boolean printHeaderInfo, boolean printRequestInfo) {
	  // Logs each header name with its first value via getHeader.
	  if(printHeaderInfo) {
	  //..................... Header Info....................
		Enumeration headerNames = request.getHeaderNames();
		for (; headerNames.hasMoreElements();) {
			String headerName = (String)headerNames.nextElement();
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, headerName + " : " +request.getHeader(headerName) );
		}
	  }

	 if(printRequestInfo) {
	  //.......................Parameters......................
		Enumeration parameters = request.getParameterNames();
		// Logs each parameter name with its first value via getParameter.
		for (; parameters.hasMoreElements();) {
			String parameterName = (String)parameters.nextElement();
			Trace.log_str(Trace.ENT_CONTROLLER, 1, 0, parameterName + " : " +request.getParameter(parameterName) );
		}
	 }
} 
 
}

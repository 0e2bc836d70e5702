package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.gui.subsystem.GUIApplicationData;
import com.cisco.aesop.gui.subsystem.GUISubsystem;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;

/**
 * This class is used for handling struts framework based methods and redirection
 * to various jsp pages based on the information garnered through 
 * struts configuration xml.
 */

@SuppressWarnings("serial")
public class WebController extends ActionServlet {

    /*--------------------------------------------------------------*\
    |*				Tracing Reference Numbers		*|
     \*--------------------------------------------------------------*/
    private static int T_URI = 0;
    private static int T_FORWARD = 1;
    public static int T_EMPTY = 2;

    /**
     * Marker looked for in the mapping parameter, for example "cisco_pageType=data".
     */
    private static String PAGETYPE = "cisco_pageType";
    private static String PAGETYPE_CONFIG = PAGETYPE + "=configuration";
    private static String PAGETYPE_DATA = PAGETYPE + "=data";

    protected void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
       HttpSession session = request.getSession();
        // Get the ActionMapping
        String path = getActionPath(request);
        ActionMapping mapping = findMapping(path.substring(0, path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length()));
	SessionProperties sessProp;
	
	Trace.log_str(Trace.ctrl_ref, 1, T_URI, "Enter " + request.getRequestURI());
	
	// Set before anything is written, so forwarded pages and the JSON reply both use UTF-8.
	response.setCharacterEncoding("UTF-8");
	
	// Plain HTTP is redirected only when an HTTPS key label is configured. Otherwise the request
	// continues over HTTP.
	if (!request.isSecure()) {
	    if (redirectHttps(request, response)) {
	        /**
		* We will do this automatically of the cue system
		* is configured with a HttpsKey.
		*/
		return;
	    }
	}
	// Missing properties mean a new session, so the pre-login callback runs once per session.
	sessProp = (SessionProperties)session.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	if (sessProp == null) {
	    /**
	     * If, for some reason, the Session Properties failed to create,
	     * then create it.
	     */
	    sessProp = new SessionProperties();
	    session.setAttribute("com.cisco.aesop.gui.subsystem.SessionProperties", sessProp);
	    
	    /**
	     * Since there was a new session, invoke the preLoginCallback
	     */
	    preLoginCallback(sessProp);
	}
	
	/**
	 * Check if this is the Login.do page(handled by Login Action).
	 * If it is not the Login.do page, check if user is logged in.
	 */
	   String actionPath = getActionPath(request);
	   // These four paths are served without a login check and are matched by suffix. A page that
	   // must be reachable before login has to be listed here.
	   if (actionPath.endsWith("/Login.do") || 
			   actionPath.endsWith("/Logout.do") ||	
			   actionPath.endsWith("/SystemOffline.do") ||	
			   actionPath.endsWith("/confirmPrompt.do")) {
	       Trace.log_str(Trace.ctrl_ref, 1, T_URI, "Center " + request.getRequestURI());
	       super.process(request, response);
	       Trace.log_str(Trace.ctrl_ref, 1, T_URI, "Exit " + request.getRequestURI());
	   } else {
	       if (sessProp.getIsLoggedIn() == false) {	
		   /**
		    * We want the login.do to know what page the client wanted.
		    * In the successful login, we can forward the client to that 
		    * original page.
		    */
		   request.getSession().setAttribute("requestPage", request.getRequestURI());
		   redirectRequest(request, response, "/Common/Login.do", 1);
		   return;
	       } else {  //logged in, check for system status
		   //we only care about system offline status
		   if (SystemPreferences.getSystemOnline() == 0) {
		       //logged in - check status messages		    
		       boolean offline = (SystemPreferences.getSystemOffline() == 1);
		       // When getSystemOnline() returns 0, standby blocks every page, while offline blocks
		       // configuration pages only.
		       if (SystemPreferences.getSystemStandby()
			   		|| (offline && mapping != null && isPageTypeConfiguration(mapping))) {
			   /**
			    * Data pages (voice messages) may still display, so the
			    * page type derived from struts resources is checked.
			    *
			    * Users allowed to run backups get the offline page,
			    * everyone else is logged out.
			    */				
			   if (sessProp.getCueAAAInterface().isAuthorized("system.backup")) {
			       redirectRequest(request, response, "/Common/SystemOffline.do", 2);
			   } else {
			       redirectRequest(request, response, "/Common/Logout.do?offline=true", 1);
			   }
			   return;
		       }
		   }
		   Trace.log_str(Trace.ctrl_ref, 1, T_URI, "Center " + request.getRequestURI());			
	       super.process(request, response);
	       Trace.log_str(Trace.ctrl_ref, 1, T_URI, "Exit " + request.getRequestURI());
	   } // sessProp
       } // isLoggedIn
    } // process

    private String getActionPath(HttpServletRequest request) {
	String servletPath = request.getServletPath();
	String pathInfo = request.getPathInfo();
	// Null parts become empty. Example: servlet path "/Common/Login.do" with null path info gives
	// "/Common/Login.do".
	return (servletPath == null ? "" : servletPath)
		+ (pathInfo == null ? "" : pathInfo);
    }

    private void preLoginCallback(SessionProperties ssp) {
	/**
	 * In order to insure that the Framework is aware that
	 * there was a preLogin session, each subsystem in the
	 * GUISubsystem list is notified.
	 * 
	 */
	GUIApplicationData gad = ((GUIApplicationData) 
		getServletContext().getAttribute(GUIApplicationData.class.getName()));
	ArrayList sslist = gad.getSubsystemList();
	// Every subsystem is notified, in list order.
	for (int subsysItr = 0; subsysItr < sslist.size(); subsysItr++) {
	    GUISubsystem subsys = (GUISubsystem) sslist.get(subsysItr);
	    subsys.initializeSessionPreLogin(ssp);
	}
    }
    
    private void redirectRequest(HttpServletRequest request, HttpServletResponse response, String url, 
	int msgKey) // 1 = timeout, 2 = config disallowed
      throws IOException, ServletException {
	MessageResources resources = getResources();
	/**
	 * If the header is not set, then forward. Else, respond with ajax.
	 */
	if (request.getHeader("x-CiscoCUEGUIAJAXJSON") == null) {
	    Trace.log_str(Trace.ctrl_ref, 1, T_FORWARD, "Exit " + url);
	    request.getRequestDispatcher(url).forward(request, response);
	} else {
	    Trace.log_str(Trace.ctrl_ref, 1, T_FORWARD, "Exit AJAX JSON response");
	    response.addHeader("Content-Type", "application/json");
	    PrintWriter out = response.getWriter();
	    out.print("{ \"controller\": {");
	    out.print("  \"code\": " + msgKey + ", ");
	    out.print("  \"message\": \"" 
		    + resources.getMessage("error.session.timeout") + "\"");
	    out.print("}}");
	    out.flush();
	}
    }
    
    private boolean redirectHttps(HttpServletRequest request, HttpServletResponse response) throws IOException {
	/**
	 * If you are in this class, then you know that its not a secure request
	 * and redirectHttps will check if the system is configured to redirect
	 * any non secure requests to the HttpsKey pem file readied inside of tomcat.
	 */
	String keyLabel = "";
    	try {
    		// If reading fails, keyLabel stays "" and no redirect happens.
    		keyLabel = CommonSysdbOperations.loadStringAttr("/sw/apps/tomcat", "config"
    			, "httpsKeyLabel");
    	} catch (sysdbException sysdbe) {
    		Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, 
		"sysdbException: " + sysdbe.getMessage());
    	}
    	if (keyLabel.length() > 0) {
    		/**
    		* We want to keep the parameter strings.
    		*/
    		Enumeration paramsEnum = request.getParameterNames();
    		// No port is added, so the redirect goes to the default HTTPS port.
    		String redirectURL = "https://" + 
    			request.getServerName() + request.getRequestURI();
    		// parameters may hold passwords, so they are kept out of the log
    		String loggedURL = redirectURL;
    		int i = 0;
    		// Only the first value of each parameter is kept, with names and values URL-encoded.
    		// Example: a=1 and b="x y" give "?a=1&b=x+y".
    		while (paramsEnum.hasMoreElements()) {
    			if (i == 0) {
    				redirectURL += "?";
    			} else {
    				redirectURL += "&";
    			}
    			String paramName = (String)paramsEnum.nextElement();
    			String paramValue = request.getParameter(paramName);
    			redirectURL += URLEncoder.encode(paramName, "UTF-8") + "="
    				+ (paramValue == null ? "null" : URLEncoder.encode(paramValue, "UTF-8"));
    			i++;
    		}
    		// sendRedirect commits the response. The caller returns as soon as this method returns
    		// true.
    		response.sendRedirect(redirectURL);
    		Trace.log_str(Trace.ctrl_ref, 1, T_EMPTY, 
    			"The url is : " + loggedURL);
    	    return true;
    	} 		
	return false;
    }
    
    private boolean isPageTypeConfiguration(ActionMapping mapping) 	{
	// Appending "" turns a null parameter into "null". A mapping with no page type marker counts
	// as configuration. With a marker present, only "=configuration" does.
	String para = mapping.getParameter() + "";
	boolean ret = (para.indexOf(PAGETYPE) == -1);
	if (!ret) {
	    ret = (para.indexOf(PAGETYPE_CONFIG) != -1);
	}
	return ret;
    }

    private boolean isPageTypeData(ActionMapping mapping) 	{
	return ((mapping.getParameter()+"").indexOf(PAGETYPE_DATA) != -1);
    }
}

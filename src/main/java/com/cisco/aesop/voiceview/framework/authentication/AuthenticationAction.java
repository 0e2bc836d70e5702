/*
 * Answers an authentication request for a UserID and Password and writes the verdict straight into
 * the response. The request is refused with 403 unless the application mode is "ITS". It replies
 * AUTHORIZED if the credentials are already logged in from the caller's address, or if the sysdb
 * attribute authenticateAll equals 1. Otherwise it redirects to a configured fallback URL with the
 * parameters appended, or replies UNAUTHORIZED when no fallback URL is set. Each path returns
 * null, so Struts does no forward.
 */
package com.cisco.aesop.voiceview.framework.authentication;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voiceview.core.SysdbUtils;
import com.cisco.aesop.voiceview.core.Trace;
import com.cisco.aesop.voiceview.framework.SessionProperties;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AuthenticationAction extends Action {
    
    public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        // Any mode other than ITS gets 403 before the parameters are read.
        if (!SysdbUtils.getApplicationMode().equals("ITS")){
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }
    	
    	// The session key is UserID followed directly by Password, for example "u1" and "pw" give
    	// "u1pw". A missing parameter adds the text "null".
    	String authCredentials = ""+request.getParameter("UserID");
    	authCredentials += request.getParameter("Password");

        Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Request to authenticate "+request.getParameter("UserID")+" at "+request.getRemoteAddr());

        // The match needs both the credentials and the same remote address.
        if (SessionProperties.isLoggedInFrom(authCredentials, request.getRemoteAddr())){
            Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "AUTHORIZED");
            response.getWriter().print("AUTHORIZED");
    		return null;
        }

        try {
	        if (SysdbUtils.loadIntAttr("/sw/apps/vui", "vvconfig", "authenticateAll") == 1){
	            Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "AUTHORIZED ALL");
	            response.getWriter().print("AUTHORIZED");
	    		return null;
	        }
        } catch (sysdbException e) {
        	Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Error while reading the authenticateAll");
        }

        Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Falling back to the fallback URL, if any");

        // The empty default means that a failed read below ends in UNAUTHORIZED.
        String fallbackURL = "";
        try {
        	fallbackURL = SysdbUtils.loadStringAttr("/sw/apps/vui", "vvconfig", "fallbackURL");
        } catch (sysdbException e) {
        	Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Error while reading the fallback URL");
        }
        if (fallbackURL.length() == 0){
            Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "No fallback URL. UNAUTHORIZED");
            response.getWriter().print("UNAUTHORIZED");
    		return null;
        }
        
        Trace.log_str(Trace.ENT_AUTHMGR, 1, 0, "Sending Redirect");
        // Each value is URL-encoded as UTF-8. encodeParam turns a missing parameter into the text
        // "null" before encoding.
        String queryString = "UserID="+encodeParam(request.getParameter("UserID"))+
        	  				 "&Password="+encodeParam(request.getParameter("Password"))+
        	  				 "&devicename="+encodeParam(request.getParameter("devicename"));

        String redirectTo = "";
        // A fallback URL that already ends in "?x=1" gets "&UserID=..." appended, and one with no
        // "?" gets "?UserID=...".
        if (fallbackURL.indexOf("?") != -1){
	        redirectTo = fallbackURL + "&" + queryString;
        } else {
	        redirectTo = fallbackURL + "?" + queryString;
        }
        response.sendRedirect(redirectTo);
		return null;
    }

    private static String encodeParam(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

}

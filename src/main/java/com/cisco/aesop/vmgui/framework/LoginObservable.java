package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.gui.subsystem.GUIObservable;
import com.cisco.aesop.gui.subsystem.SessionProperties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.MessageResources;

/**
 * This class allows plug in modules to be notified for login processing
 */

public class LoginObservable extends GUIObservable {
    /**
     * Notifies the most recently added observer of a login attempt.
     * 
     * @param ssp
     *            Session properties (e.g. isLoggedIn)
     * @param form LoginForm
     * @param sc ServletContext
     * @param request HttpRequest
     * @param response HttpResponse
     * @param resources MessageResources
     * @return String that can contain a return URL
     */
    public String notifyLoginPerform(SessionProperties ssp, LoginForm form, ServletContext sc,
	    HttpServletRequest request, HttpServletResponse response, MessageResources resources) {
	String ret = null;
	// Only the most recently added observer is consulted, and earlier ones are never called. The
	// result is null when no observer is registered, otherwise whatever that observer returns. The
	// last entry must be a LoginObserver or the cast fails.
	int n = observers.size();
	if (n > 0) {
	    ret = ((LoginObserver)observers.get(n-1)).notifyLoginPerform(ssp, form, sc, request, response, resources);
	}
	return ret;
    }
}

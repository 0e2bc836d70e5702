package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.vmgui.common.Trace;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards requests for the user script files (admin_user.js,
 * normal_user.js) to the actions that generate them.
 */

@SuppressWarnings("serial")
public class RedirectingServlet extends HttpServlet {
    /*--------------------------------------------------------------*\
    |*				Tracing Reference Numbers		*|
     \*--------------------------------------------------------------*/
    private static int T_URI = 0;
    private static int T_FORWARD = 1;
    public static int T_EMPTY = 2;

    /**
     * doGet
     * 
     * @param HttpServletRequest
     *            object request
     * @param HttpServletResponse
     *            object response
     */
    protected void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws IOException, ServletException {
	Trace.log_str(Trace.ctrl_ref, 1, T_URI, "Redirector: " + 
		request.getRequestURI());
	// Only the end of the URI is matched, so any path ending in either file name is forwarded. Any
	// other path gets no forward and an empty response.
	String path = request.getRequestURI();
	if (path.endsWith("admin_user.js")) {
	    // forward passes the original request and response, so the target action writes the script
	    // body itself.
	    request.getRequestDispatcher("/ITS/admin_user_js.do").forward(
		    request, response);
	} else if (path.endsWith("normal_user.js")) {
	    request.getRequestDispatcher("/ITS/normal_user_js.do").forward(
		    request, response);
	}
    }
}

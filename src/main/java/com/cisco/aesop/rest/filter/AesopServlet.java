/*
 * Guards every request before Jersey handles it: the request's session must win one of a fixed
 * number of slots, plain HTTP is redirected to HTTPS when an HTTPS key label is configured, and
 * non-GET calls are refused while the system is offline. The Basic credentials are then decoded
 * and checked, either from an expiring cache kept in the servlet context or by a fresh login that
 * must have superuser rights. The authenticated object is put into the session so Jersey can read
 * it, and the finally block frees the slot, clears that data and invalidates the session, so a
 * session lasts only for one request.
 */
package com.cisco.aesop.rest.filter;

import com.cisco.aesop.rest.aaa.impl.RestAaaSession;
import com.cisco.aesop.rest.aaa.intf.AccountLockedException;
import com.cisco.aesop.rest.aaa.intf.LoginException;
import com.cisco.aesop.rest.aaa.intf.PasswordBlankException;
import com.cisco.aesop.rest.aaa.intf.PasswordExpiredException;
import com.cisco.aesop.rest.aaa.intf.RestAaaIntf;
import com.cisco.aesop.rest.cache.ExpiringCache;
import com.cisco.aesop.rest.util.Base64Decoder;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.util.RestTracerCommon;
import com.cisco.aesop.rest.util.SystemPreferences;
import com.cisco.aesop.rest.util.VersionHelper;
import com.cisco.aesop.sysdb.sysdbException;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@SuppressWarnings("serial")
/*
 * Custom ServletContainer (based upon ServletContainer provided by Jersey)
 */
public class AesopServlet extends ServletContainer {

	/**
	 * Reset from the servlet config at the start of every service call; the finally block reads it
	 * to release the slot.
	 */
	private ServletContext ctx = null;
	private ServletConfig   config = null;
	RestTracerCommon tracer = RestTracerCommon.tracer;
	final static String trace_prefix = "rest.filter.AesopServlet";
	/**
	 * Read once when the class loads and sent as the PI-Version header on each response that gets
	 * past the HTTPS check.
	 */
	static final String prdVersion = VersionHelper.getProdVersion();

	/*
	 * Key Step in Basic Authentication managemment....load the "auditable data into the
	 * session for retrieval by Jersey later on
	 */
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String logPrefix = trace_prefix +":service() - ";
		config = getServletConfig();
		ctx = config.getServletContext();
		HttpSession session = request.getSession();
		// Slot registration sits inside the try, so the finally block also runs when registration
		// fails; unregisterSession then finds no matching id and only removes the slot index
		// attribute.
		try {
			// Returns false when every slot holds another session's id; with two slots, a third
			// concurrent request gets a 503.
			if (!AesopServletHelper.registerSession(ctx,session)) {// too many sessions. deny it
				String message = "Max Sessions reached on server. Please try after some time";
				tracer.warn(logPrefix + message);
				response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,message);
				return;
			}
			boolean redirectionNeeded = false;
			if (! request.isSecure()) {
				// A true result means a redirect or a 500 error has already been sent, so
				// processing must stop.
				redirectionNeeded = redirectHttps(request, response);
			}
			if (redirectionNeeded) {
				return;
			}
			response.addHeader("PI-Version", prdVersion);
			// Returns true only for a non-GET method while the offline flag is 1.
			if(checkSysOffline(request)) {
					String message = "System is in Offline mode, only GET operations are allowed in this mode";
					tracer.warn(logPrefix + message);
					response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,message);
					return;
			}
			// use base64 to decode the data into credentials (user:pass)
			String authHeader = request.getHeader("Authorization");
			// Only this rejection adds the WWW-Authenticate challenge so that clients prompt for
			// credentials; the later 401s do not.
			if (authHeader == null) {
				String message = "HTTP Authorization Header can not be null";
				tracer.warn(logPrefix + message + ". Request rejected");
				response.addHeader("WWW-Authenticate","Basic realm=\"Cisco REST\"");
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
				return;
			}
			StringTokenizer st = new StringTokenizer(authHeader);

			// StringTokenizer splits on whitespace, so "Basic <token>" yields two tokens; when the
			// count is right, nextToken consumes "Basic" here, leaving the encoded credentials for
			// the next call.
			if ((st.countTokens() != 2) || (!st.nextToken().equalsIgnoreCase("Basic"))) {
				String message = "Invalid authorization header - only basic authorization supported";
				tracer.warn(logPrefix + message);
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
				return;
			}
			// get the token and decode the data
			String credentials = Base64Decoder.decode(st.nextToken());
			if (credentials == null  || credentials.indexOf(":") == -1) {
				String message = "Credentials can not be null and must be ':' separated";
				tracer.warn(logPrefix + message);
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
				return;
			}
			// extract username and password from credentials

			String[] information = credentials.split(":", 2);
			// split stops at the first colon, so "bob:a:b" gives the user "bob" and the password
			// "a:b", and "bob:" gives an empty password.
			if (information == null || information.length != 2) {
				String message = "Invalid authorization header. Both username and password must be specified";
				tracer.warn(logPrefix + message);
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
				return;
			}
			String userId = information[0];
			String password = information[1];
			
			// lets try to find the cache
			String compositeUserId = credentials; 
			// The cache is created on first use and shared by all requests; its key is the whole
			// decoded "user:password" string, so a cached session is reused only when both parts
			// match exactly.
			ExpiringCache cache = AesopServletHelper.getCache(ctx);
			RestAaaIntf  restAaaTgt =  (RestAaaIntf)cache.recover(compositeUserId);
			
			if (restAaaTgt != null) {
				tracer.info(logPrefix + "user located in cache");
			}
			else { 
				restAaaTgt = new RestAaaSession("REST",true);
				restAaaTgt.setUserId(userId);
				restAaaTgt.setPassword(password);

				try {
					// Each login failure type gets its own 401 message, and nothing is admitted to
					// the cache on failure.
					restAaaTgt.login();
				} catch (PasswordBlankException e) {
					String message = "Error: Password is blank";
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
					tracer.exception(logPrefix + message,e);
					return;
				} catch (PasswordExpiredException e) {
					String message = "Error: Password has expired";
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED, message);
					tracer.exception(logPrefix + message, e);
					return;
				} catch (AccountLockedException e) {
					String message = "Error: Account is locked";
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
					tracer.exception(logPrefix +message,e);
					return;

				} catch (LoginException e) {
					String message = "Error: Login Exception";
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED, message);
					tracer.exception(logPrefix +message,e);
					return;
				}

				// check for super user..."reject" the request

				if (!restAaaTgt.isSuperuser()) {
					// A non-superuser is logged out before the rejection and is never cached, so
					// each of their requests repeats the login.
					restAaaTgt.logout(RestAaaIntf.USER_REQUEST_CAUSE);
					restAaaTgt = null;

					String message = "User without SuperUser privilege is not allowed to access  Programmatic Interface";
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED,message);
					tracer.warn(logPrefix + message);
					return;
				}
				else {
					// Later requests with the same credentials find this entry and skip both the
					// login and the superuser check.
					cache.admit(compositeUserId, restAaaTgt);
				}
			}
			// found credentials acceptable. store credentials into session and call Jersey
			// to execute the request
			AesopServletHelper.storeAuditData(session, restAaaTgt);
			tracer.info(logPrefix + "Request passed basic checks, calling  Jersey to process it");
			// Jersey runs with the session still holding the audit data, which the resources can
			// read via getAuditData.
			super.service(request, response);
			tracer.info(logPrefix + "Returning normally");
		}
		finally {// clean it
			AesopServletHelper.unregisterSession(ctx,session);
			// Must come before invalidate, because cleanAuditData calls request.getSession(),
			// which after invalidation would return a new session instead of this one.
			AesopServletHelper.cleanAuditData(request);
			session.invalidate();
			tracer.info(trace_prefix + ":service().finally - Session invalidated");
		}
	}

	/**
	 * The HTTPS key label is read from sysdb; a null or empty label means HTTPS is not set up, so
	 * the HTTP request is served and false is returned, while a sysdb error sends a 500 and
	 * returns true.
	 */
	private boolean redirectHttps(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String httpsKeyLabel = CommonSysdbOperations.loadStringAttr(
					"/sw/apps/tomcat", "config", "httpsKeyLabel");
			if (httpsKeyLabel == null || httpsKeyLabel.equals("")) {
				return false;
			}
		} catch (sysdbException e) {
			String message = "Exception while determining the system security mode";
			tracer.exception(trace_prefix + ":redirectHttps() - " , e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
			return true;
		}

		String urlTowhichToRedirect = "https://" + request.getServerName() +
				request.getRequestURI();
		String queryString = request.getQueryString();
		if (queryString != null) {
			urlTowhichToRedirect += "?" + queryString;
		}
		tracer.info(trace_prefix + ":redirectHttps() - Redirecting HTTP request to HTTPS. The new url is : "
				+ urlTowhichToRedirect);
		response.sendRedirect(urlTowhichToRedirect);
		return true;
	}

	/**
	 * For example, POST while offline returns true and leads to a 503, GET returns false, and any
	 * flag value other than 1 returns false whatever the method.
	 */
	public boolean checkSysOffline(HttpServletRequest request) {
		String  reqmethod = request.getMethod();
		if ( SystemPreferences.getSystemOffline()==1 ) {
			if( ! "GET".equalsIgnoreCase(reqmethod) ) {
				return true;
			}
		}else {
			return false;
		}
		return false;
	}

}

package com.cisco.aesop.rest.filter;

import com.cisco.aesop.rest.aaa.intf.RestAaaIntf;
import com.cisco.aesop.rest.cache.ExpiringCache;
import com.cisco.aesop.rest.util.RestTracerCommon;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * Helper for AesopServlet, which is called before Jersey acts upon the incoming request.
 * It is needed to load authorization information into the session for later retrieval by
 * the filters
 * 
 * The following steps are supported:
 * 
 * 1. maintain a fix set of session slots; only two sessions can be registered at one time
 * 2. keep a cache of authenticated sessions in the servlet context
 * 3. store Authenticated rest session into "session" for later retrieval by caller filter
 * 4. retrieve and clear the authenticated session from the session record
 *
 */
public final class AesopServletHelper {
	public final static String ACTIVE_SESSIONS_KEY = "AesopServlet.activeSessions";
	public final static String SESSION_KEY = "AesopServlet.sessionKey";
	public final static String CACHE_KEY = "AesopServlet.cache";
	public final static String AUDIT_KEY = "AesopServlet.audit";
	/**
	 * Length of the slot array. Sessions are invalidated after each request, so this bounds
	 * concurrent requests rather than logged-in users.
	 */
	public final static int    MAX_SESSIONS = 2;
	static RestTracerCommon tracer = RestTracerCommon.tracer;
	final static String trace_prefix= "rest.filter.AesopServletHelper";
	private AesopServletHelper() {
		
	}
	
	/**
	 * Claims the first free slot for the session id and stores its index in the session. The lock
	 * on the context stops two threads from taking one slot or both creating the array.
	 */
	public static boolean registerSession(ServletContext ctx, HttpSession session) {
		
		
		
		synchronized(ctx) {
			String[] slots = (String[])ctx.getAttribute(ACTIVE_SESSIONS_KEY);
			// The array is created lazily by the first request.
			if (slots==null) {
				slots = new String[MAX_SESSIONS];
				ctx.setAttribute(ACTIVE_SESSIONS_KEY, slots);	
			}
			for (int i=0; i<slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = session.getId();
					session.setAttribute(SESSION_KEY, i);
					tracer.info(trace_prefix + ":registerSession() - Session regsitered at slot "+ i);
					return true;
				}
			}
			// no empty slot
			tracer.warn(trace_prefix + ":registerSession() - No empty slot available");
			return false;
		} // synchronize
		
	}
	
	/**
	 * Frees the slot holding this session id, if there is one. The slot attribute is removed even
	 * when no slot matched.
	 */
	public static void unregisterSession(ServletContext ctx, HttpSession session) {
		// find the slot and null it out
		synchronized(ctx) {
			String[] slots = (String[])ctx.getAttribute(ACTIVE_SESSIONS_KEY);
			if (slots==null) {// no slots
				return;
			}
			String id = session.getId();
			for (int i=0; i<slots.length; i++) {
				if ((slots[i] != null) && (slots[i].equals(id))) {
					// has it
					slots[i] = null;
					tracer.info(trace_prefix + ":registerSession() - Session cleared at slot " + i);
					break;
				}
			}
			// clear the slot index stored in the session
			session.removeAttribute(SESSION_KEY);
		}
	}
	
	/**
	 * The lock keeps concurrent first requests from each creating and storing a separate cache.
	 */
	public static ExpiringCache getCache(ServletContext ctx) {
		synchronized(ctx) {
			ExpiringCache cache = (ExpiringCache)ctx.getAttribute(CACHE_KEY);
			if (cache == null) {
				cache = new ExpiringCache();
				ctx.setAttribute(CACHE_KEY, cache);
			}
			return cache;
		}
	}
	/*
	 * Audit data is stored within the session record. This enables Jersey later on
	 * to access the auditable data within it's context.
	 */
	public static void storeAuditData(HttpSession session, RestAaaIntf authInfo) {
		synchronized(session) {
			session.setAttribute(AUDIT_KEY, authInfo);
		}
	}
	
	/*
	 * Accesses audit information from the session record.
	 */
	public static RestAaaIntf getAuditData(HttpServletRequest request) {
		// getSession() creates a session when the request has none, so this returns null rather
		// than throwing.
		HttpSession session = request.getSession();
		synchronized(session) {
			return (RestAaaIntf)session.getAttribute(AUDIT_KEY);
		}
	}

	
	/*
	 * Reclaim auditable data from the request/session record
	 */
	public static void cleanAuditData(HttpServletRequest request) {
		HttpSession session = request.getSession();
		synchronized(session) {
			session.removeAttribute(AUDIT_KEY);
		}
	}
	
}

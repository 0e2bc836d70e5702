/*
 * Tracks logged-in sessions by user name in two static maps, one for admins and one for users,
 * shared by all instances and guarded by locking on the admin map. A login builds an instance for
 * its session; loginUser then evicts any earlier session of that name, checks the caps and binds
 * the instance to the session under KEY. When the container unbinds that attribute, as on
 * invalidation, valueUnbound logs out of the AAA service and removes the name from its map. Static
 * helpers count, look up or force out sessions by user name.
 */
package com.cisco.aesop.vmgui.framework;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.subsystem.SessionProperties;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.Trace;
import com.cisco.aesop.vmgui.core.AEConnection;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The Session Listener tracks logged in sessions and
 * logs them out when they are unbound.
 * @see HttpSessionBindingListener
 */

public class SessionListener implements HttpSessionBindingListener {
    /**
     * Session attribute under which loginUser binds the listener; a value there marks the session
     * as already logged in.
     */
    public static final String KEY = "com.cisco.aesop.vmgui.framework.SessionListener";
    /**
     * With a cap of 1, an admin login under a different name is refused while one admin is logged
     * in.
     */
    public static final int MAX_ADMINS = 1;
    public static final int MAX_USERS = 4;
    public static final int MAX_TOTALUSERS = 100000;
    /**
     * Keyed by user name, so each name has at most one entry; this map's monitor also guards
     * m_Users.
     */
    private static HashMap m_Admins = new HashMap(2);
    private static HashMap m_Users = new HashMap(10);

    public static final int ERR_MAXTOTALUSERS = 6001;
    public static final int ERR_MAXADMINS = 6002;
    public static final int ERR_MAXUSERS = 6003;

    public static final int ERR_UNKNOWN 	= 6009;

    private String m_sUsername;
    private int m_nLoginType;
    /**
     * When not -1, replaces MAX_USERS as the user cap and the total check is skipped.
     */
    private int m_nMaxSessions = -1; // -1 = unlimited
    private HttpSession m_sSession;
    private SessionProperties sp;
    
    public SessionListener(String m_sUsername, int m_nLoginType,
	    HttpSession m_sSession) {
	this.m_sUsername = m_sUsername;
	this.m_nLoginType = m_nLoginType;
	this.m_sSession = m_sSession;
	// valueUnbound later needs these properties for the AAA logout.
	sp = (SessionProperties)m_sSession.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
    }
    public SessionListener(String m_sUsername, int m_nLoginType,
		    HttpSession m_sSession, int nMaxSessions) {
		this.m_sUsername = m_sUsername;
		this.m_nLoginType = m_nLoginType;
		this.m_sSession = m_sSession;
		m_nMaxSessions = nMaxSessions;
		sp = (SessionProperties)m_sSession.getAttribute("com.cisco.aesop.gui.subsystem.SessionProperties");
	    }

    /**
     * valueBound
     * 
     * @param arg0
     */
    public void valueBound(HttpSessionBindingEvent arg0) {
    }
    
    /**
     * Logs in the user. Checks to see if client is already logged in. If so, invalidate old session.
     */
    public void loginUser() throws AVMException {
	synchronized (m_Admins) {
	    // A session that already has a listener bound is neither evicted nor counted again.
	    if (m_sSession.getAttribute(KEY) == null) {
		//remove user from users list before adding
		SessionListener sess = 
		    (SessionListener) m_Admins.remove(m_sUsername);
		// Evicting before the cap checks lets a returning user replace the old session; e.g. admin
		// A logged in, A logs in again: the entry is removed, size is 0, the check passes.
		// invalidate runs the old valueUnbound on this thread; the lock is reentrant and the name
		// is already gone.
		if (sess != null) { sess.m_sSession.invalidate();  /* this will cause recursion to valueUnbound */ }
		sess = (SessionListener) m_Users.remove(m_sUsername);
		if (sess != null) { sess.m_sSession.invalidate(); /* this will cause recursion to valueUnbound */ }

		switch (m_nLoginType) {
		case AEConnection.LOGINTYPE_ADMIN : // admin login
		    if (m_Admins.size() >= MAX_ADMINS) {
			throw new AVMException(ERR_MAXADMINS, 
				"Maximum number of Admins already logged in");
		    }
		    if ((m_Admins.size() + m_Users.size()) >= MAX_TOTALUSERS) {
			throw new AVMException(ERR_MAXTOTALUSERS, 
				"Maximum number of Total Users already logged in");
		    }
		    Trace.log_str(Trace.sess_ref, 1,
			    0, "SessionListener logged in admin "+ m_sUsername + " session: " + m_sSession.getId());
		    // The map entry and the KEY binding go together; the binding is what later triggers
		    // valueUnbound to remove the entry.
		    m_Admins.put(m_sUsername, this);
		    m_sSession.setAttribute(KEY, this);
		    break;
		case AEConnection.LOGINTYPE_USER : // user login
		    // Example: m_nMaxSessions 3 with 3 users logged in throws ERR_MAXUSERS.
		    if (m_nMaxSessions != -1) {
			Trace.log_str(Trace.sess_ref, 1, 0, "SessionListener User Login capacity: " + m_Users.size() + " of " + m_nMaxSessions);
			if (m_Users.size() >= m_nMaxSessions) {
			    throw new AVMException(ERR_MAXUSERS, 
				"Maximum number Users already logged in");
			}
		    } else {
			if (m_Users.size() >= MAX_USERS) {
			    throw new AVMException(ERR_MAXUSERS, 
				"Maximum number of Users already logged in");
			}
			if ((m_Admins.size() + m_Users.size()) >= MAX_TOTALUSERS) {
			    throw new AVMException(ERR_MAXTOTALUSERS, 
				"Maximum number of Total Users already logged in");
			}
		    }
		    Trace.log_str(Trace.sess_ref, 1, 
			    0, "SessionListener logged in user "+ m_sUsername + " session: " + m_sSession.getId());
		    m_Users.put(m_sUsername, this);
		    m_sSession.setAttribute(KEY, this);		
		    break;
		// By this point any earlier sessions of this name have already been invalidated.
		default:
		    throw new AVMException(ERR_UNKNOWN, "Unknown Login Type");
		} // switch
	    } //if
	    Trace.log_str(Trace.sess_ref, 1, 
		    0, "SessionListener Number of admins: " + m_Admins.size() + ". Number of users: " + m_Users.size());
	} // sync
    } // loginUser

    /**
     * Logs the session out of the AAA service and removes the user
     * from the logged in lists.
     * 
     */
    public void valueUnbound(HttpSessionBindingEvent arg0) {
	HttpSession sess = arg0.getSession();
    
	/**
	 * call the logout on the AAA service object to indicate session ends.
	 */
	CueAaaIntf aaaService = this.sp.getCueAAAInterface();
	// The AAA logout runs outside the lock and is skipped when no interface is set.
	if (aaaService != null) {
	    aaaService.logout(1);
	}
		      
	synchronized (m_Admins) {
	    // Any login type other than admin is removed from the user map.
	    if (m_nLoginType == AEConnection.LOGINTYPE_ADMIN) {
		m_Admins.remove(m_sUsername);		
	    } else {
		m_Users.remove(m_sUsername);
	    }
	}
	Trace.log_str(Trace.sess_ref, 1, 
		0, "SessionListener logged out "+ m_sUsername + " session: " + sess.getId());
	Trace.log_str(Trace.sess_ref, 1, 
		0, "SessionListener Number of admins: " + m_Admins.size() + ". Number of users: " + m_Users.size());
    } //valueUnbound
    
    /**
     * Counts are read under the same monitor that guards both maps.
     */
    public static int getNumAdmins() {
	synchronized (m_Admins) { return m_Admins.size(); }
    }
    public static int getNumUsers() {
	synchronized (m_Admins) { return m_Users.size(); }
    }
    public static boolean isLoggedInAsAdmin(String userName) {
	synchronized (m_Admins) { return m_Admins.containsKey(userName); }
    }
    
    /**
     * Returns null when the name is in neither map.
     */
    public static SessionListener getSessionListener(String userName) {
	synchronized (m_Admins) {
	    if (isLoggedInAsAdmin(userName)) {
		return (SessionListener) m_Admins.get(userName);
	    } else {
		return (SessionListener) m_Users.get(userName);
	    }
	}
    }
    
    /**
     * Removing before invalidating means the valueUnbound this triggers finds no entry; an unknown
     * name does nothing.
     */
    public static void logoutUser(String userName) throws AVMException {
	SessionListener sess; 	
	synchronized (m_Admins) {
	    sess = (SessionListener) m_Admins.remove(userName);
	    if (sess != null) { sess.m_sSession.invalidate(); }
	    sess = (SessionListener) m_Users.remove(userName);
	    if (sess != null) { sess.m_sSession.invalidate(); }
	}
    }
    
    public HttpSession getSession() {
	return m_sSession;
    }
}

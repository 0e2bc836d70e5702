package com.cisco.aesop.imap4;

import com.cisco.aesop.cue.tomcat.monitor.intf.TrustedThreadMonitor;
import com.goodserver.server.ConfigException;
import com.goodserver.server.imap4.Imap4Service;
import com.goodserver.server.imap4.Imap4ServiceMBean;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Imap4ServiceImpl, extended by Imap4Service
 * Implementation of Imap4ServiceMBean interface.
 */
public class Imap4ServiceImpl extends Imap4Service implements
		Imap4ServiceMBean {

	private static Logger aLogger = Logger.getLogger(Imap4ServiceImpl.class
			.getName());

	/**
	 * Installed monitor object
	 */
	private Object monitor = null;

	/**
	 * Get the display name
	 * 
	 * @return the CUE IMAP4 Service name
	 */
	public String getDisplayName() {
		return "CUE IMAP4 Server";
	}

	/**
	 * Get the descriptive name
	 * 
         * The name of the CUEImap4Service
         *
	 * @return the name of the CUEImap4Service
	 */
	public String getName() {
            return "CUEImap4Service";
	}

	/**
	 * Initialize the IMAP4 service
	 * 
	 * @param config
	 *            Preference object with the configurations for this IMAP
	 *            service
	 * @exception ConfigException
	 *                initialization error
	 */
	@Override
	public void init(Preferences config) throws ConfigException {
		// Superclass initialization runs before the console handlers are stripped.
		super.init(config);
		installMonitor(IMAPServerHelper.threadMonitor);

		
		// Remove console handler from imap logger
		Logger imapLogger = Logger.getLogger("com.goodserver");
		// Only handlers attached directly to the com.goodserver logger are removed; records still
		// reach parent handlers unless useParentHandlers is off.
		Handler handlers[] = imapLogger.getHandlers();
		for (int i = 0; i < handlers.length; i++) {
			if (handlers[i] instanceof ConsoleHandler) {
				imapLogger.removeHandler(handlers[i]);
			}
		}

		aLogger.log(Level.INFO, getDisplayName() + " started.");
	}

    /**
     * Return the default maximum number of IMAP sessions.
     *
     * @return The default max number of sessions
     */
    public int getDefaultMaxSessions() {
	// This is also the upper bound of the 1 to N maxSessions range quoted in IMAPSysdbError.
	return IMAPServer.DEFAULT_MAX_SESSIONS;
    }

	/**
	 * Install the monitor object that is used by the IMAP4 subsystem
	 * 
	 * @param monitor
	 */
	public void installMonitor(Object monitor) {

		// Stored as given, null included; the trusted-thread methods test it for null.
		this.monitor = monitor;
	}

	/**
	 * Adds the current thread as a trusted thread
	 */
	public void addTrustedThread() {

		if (monitor != null) {
			((TrustedThreadMonitor) monitor).addTrustedThread(Thread.currentThread());
		}
	}

	/**
	 * Removes the current thread from the trusted threads
	 */
	public void removeTrustedThread() {

		if (monitor != null) {
			((TrustedThreadMonitor) monitor).removeTrustedThread(Thread.currentThread());
		}
	}
}

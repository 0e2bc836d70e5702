package com.cisco.aesop.cue.aaa.management;

/**
 * Provides an exernal entity the ability to "clean up" when the entry shows this resource
 */
public interface SessionResourceIntf 
{
	/**
	 * Define reasons for cleanup.  Code may use this information to do different cleanup or deal with cleanup errors
	 */
	public final static int USER_REASON = 1;
	/**
	 * SessionResourceTracker.terminate passes one of these values unchanged to every resource in
	 * the session, so each cleanup sees the same reason.
	 */
	public final static int TIMEOUT_REASON = 2;
	public final static int ADMIN_REASON = 3;
	
	/**
	 * The entry has found over a session, release any resources.
	 * @param reason USER_REASON if the session was logged-out, TIMEOUT_REASON if the session timed-out, or ADMIN_REASON if an administrator killed it
	 */
	public void cleanup(int reason);
}

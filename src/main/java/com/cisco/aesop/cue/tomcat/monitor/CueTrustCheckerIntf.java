package com.cisco.aesop.cue.tomcat.monitor;

/**
 * This interface allows the security manager to query the Tomcat HTTP valve
 * to determine whether a thread is trusted.
 * 
 * This interface insulates the agent running the security manager from the server 
 * implementation.
 */
public interface CueTrustCheckerIntf {	

	/*
	 * Return whether this thread requesting the security check is running in
	 * the context of a trusted app
	 */
	boolean isTrustedThread(Thread thread);
}

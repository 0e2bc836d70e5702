package com.cisco.aesop.cue.tomcat.monitor.intf;

/**
 * an implementation of this interface will be passed
 * to implementations of MonitorInstaller, so that they
 * have an interface to the monitor that they can use
 * to add or remove threads.
 */
public interface TrustedThreadMonitor
{
    /**
     * Adds the specified thread
     * to the list of trusted threads.
     */
    void addTrustedThread(Thread thread);

    /**
     * Removes the specified thread from the
     * list of trusted threads.
     */
    void removeTrustedThread(Thread thread);
}

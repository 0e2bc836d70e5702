/*
 * Declares one callback through which an implementation receives a TrustedThreadMonitor to use.
 */
package com.cisco.aesop.cue.tomcat.monitor.intf;

public interface MonitorInstaller
{
    void install(TrustedThreadMonitor monitor);
}

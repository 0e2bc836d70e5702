/*
 * Holds one lazily created agent that registers, in the platform MBean server, a notification
 * emitter and a bean per name in VOICEMAIL_BEANS. start() must run once: a second call fails on
 * the already-registered Notifications name. Each bean class is loaded by name and built through
 * its no-argument constructor, so a missing or failing class is logged and skipped rather than
 * aborting the rest.
 */
package com.cisco.aesop.mgmt;

import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;

/**
 * The management agent: registers the voicemail beans as Voicemail:name=... and their
 * notification broadcaster (Voicemail:name=Notifications) in the platform's MBean server.
 */
public class MgmtAgent
{
    private static final String[] VOICEMAIL_BEANS = {
        "Config", "Defaults", "Limits", "Stats", "Security", "JTAPI", "SIP", "VoiceConnectivity",
        "Autoattendant", "PlatformCapabilities", "CUESystemGroup"
    };
    private static MgmtAgent agent = null;

    public MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    public MgmtNotificationBroadcaster notif = new MgmtNotificationBroadcaster(server);

    public static synchronized MgmtAgent getInstance()
    {
        if (agent == null)
            agent = new MgmtAgent();
        return agent;
    }

    /** Registers the beans; a bean whose constructor fails is reported and left out. */
    public void start() throws Exception
    {
        // The empty anonymous MonitorMBean gives the emitter an interface with no attributes or
        // operations, while notif carries its notifications.
        server.registerMBean(new StandardEmitterMBean(new MgmtNotificationBroadcaster.MonitorMBean() { },
                                 MgmtNotificationBroadcaster.MonitorMBean.class, notif),
                             new ObjectName("Voicemail:name=Notifications"));
        for (int i = 0; i < VOICEMAIL_BEANS.length; i++) {
            try {
                Object bean = Class.forName("com.cisco.aesop.mgmt.voicemail." + VOICEMAIL_BEANS[i]).newInstance();
                server.registerMBean(bean, new ObjectName("Voicemail:name=" + VOICEMAIL_BEANS[i]));
            } catch (Throwable e) {
                Debug.error(this, "start", VOICEMAIL_BEANS[i] + ": " + e);
            }
        }
    }
}

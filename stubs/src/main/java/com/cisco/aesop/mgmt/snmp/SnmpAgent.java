// Stands in for the appliance's SNMP subagent: loads the MIBs and hands them the management notifications and the system's offline/online changes (sysdb /sw/apps/monitor ctrl).
package com.cisco.aesop.mgmt.snmp;

import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class SnmpAgent implements sysdbProvider, NotificationListener {
    static final String[] MIBS = { "snmp_CISCO_UNITY_EXPRESS_MIB.CISCO_UNITY_EXPRESS_MIB",
        "snmp_CISCO_VOICE_CONNECTIVITY_MIB.CISCO_VOICE_CONNECTIVITY_MIB", "snmp_SNMPv2_MIB.SNMPv2_MIB" };
    /** The emitter of the management agent's notifications. */
    static final String NOTIFICATIONS = "Voicemail:name=Notifications";
    private static SnmpAgent agent;
    private long seq;

    public MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    public static synchronized SnmpAgent getInstance() {
        if (agent == null)
            agent = new SnmpAgent();
        return agent;
    }

    public void registerMBean(MBeanServer s, Object bean, String name) throws Exception {
        s.registerMBean(bean, new ObjectName(name));
    }

    public void start() throws Exception {
        for (int i = 0; i < MIBS.length; i++) {
            try {
                Class.forName("com.cisco.aesop.mgmt.snmp." + MIBS[i]).getConstructor().newInstance();
            } catch (Throwable e) {
                Debug.error(this, "start", MIBS[i] + ": " + e);
            }
        }
        server.addNotificationListener(MBeanServerDelegate.DELEGATE_NAME, this, null, null);
        if (server.isRegistered(new ObjectName(NOTIFICATIONS)))
            server.addNotificationListener(new ObjectName(NOTIFICATIONS), this, null, null);
        sysdbProducer p = new sysdbProducer("/sw/apps/monitor");
        p.node_attach("<attrList>"
            + "<attrDecl purpose=\"CONFIG\" type=\"INT32\"><node>ctrl</node><attr>offline</attr><value>0</value></attrDecl>"
            + "<attrDecl purpose=\"CONFIG\" type=\"INT32\"><node>ctrl</node><attr>online</attr><value>0</value></attrDecl>"
            + "<attrDecl purpose=\"CONFIG\" type=\"INT32\"><node>ctrl</node><attr>halt</attr><value>0</value></attrDecl>"
            + "</attrList>");
        p.node_handle("ctrl", this, "SNMP");
    }

    /** Passes a notification to every MIB; subscribes to the management agent when it registers. */
    public void handleNotification(Notification n, Object handback) {
        if (n instanceof MBeanServerNotification) {
            try {
                if (n.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION)
                        && ((MBeanServerNotification) n).getMBeanName().equals(new ObjectName(NOTIFICATIONS)))
                    server.addNotificationListener(new ObjectName(NOTIFICATIONS), this, null, null);
            } catch (Exception e) {
                Debug.error(this, "handleNotification", e.toString());
            }
            return;
        }
        ArrayList mibs;
        synchronized (MIB.mibMap) {
            mibs = new ArrayList(MIB.mibMap.values());
        }
        for (int i = 0; i < mibs.size(); i++)
            ((MIB) mibs.get(i)).handleNotification(n);
    }

    public void startup(sysdbProducer p) {
    }

    public attrValue get(sysdbProducer p, sysdbAttr attr, attrValue v) {
        return null;
    }

    public boolean check(sysdbProducer p, sysdbAttr attr, attrValue v) {
        return true;
    }

    /** offline or online set to 1 raises the Offline Alert or Online Alert. */
    public void commit(sysdbProducer p, sysdbAttr attr, attrValue v) throws nativeSysdbException {
        if (v.int32() != 1)
            return;
        if (attr.name().equals("offline"))
            handleNotification(new Notification("Offline Alert", "SNMP", ++seq, "WARN: The system is offline"), null);
        else if (attr.name().equals("online"))
            handleNotification(new Notification("Online Alert", "SNMP", ++seq, "INFO: The system is online"), null);
    }
}

package com.cisco.aesop.mgmt;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Polls status attributes of the beans and sends a JMX notification each time one changes to a
 * status other than OK. Status strings are statusOK() or "LEVEL: text".
 */
public class MgmtNotificationBroadcaster extends NotificationBroadcasterSupport
{
    /** The broadcaster's management interface: it only emits notifications. */
    public interface MonitorMBean { }

    private final MBeanServer server;
    private final Timer timer = new Timer("mgmt-monitor", true);
    private final HashMap last = new HashMap();
    private long seq = 0;

    public MgmtNotificationBroadcaster(MBeanServer server)
    {
        this.server = server;
    }

    public static String statusOK() { return "OK"; }
    public static String statusINFO(String msg) { return "INFO: " + msg; }
    public static String statusWARN(String msg) { return "WARN: " + msg; }
    public static String statusERROR(String msg) { return "ERROR: " + msg; }

    /** Reads attribute of bean every period ms and notifies type when its status changes to other than OK. */
    public void addStatusStringMonitor(final String type, final String bean, final String attribute, long period)
    {
        timer.schedule(new TimerTask() {
            public void run() {
                String status = String.valueOf(read(bean, attribute));
                Object prev = last.put(bean + "/" + attribute, status);
                if (!status.equals(statusOK()) && !status.equals(prev))
                    sendNotification(new Notification(type, bean, ++seq, System.currentTimeMillis(), status));
            }
        }, period, period);
    }

    /** Reads attribute of bean every period ms; the read updates the bean's state. */
    public void addTimedUpdate(final String bean, final String attribute, long period)
    {
        timer.schedule(new TimerTask() {
            public void run() {
                read(bean, attribute);
            }
        }, period, period);
    }

    private Object read(String bean, String attribute)
    {
        try {
            return server.getAttribute(new ObjectName(bean), attribute);
        } catch (Exception e) {
            Debug.error(this, "read", bean + " " + attribute + ": " + e);
            return statusERROR(e.toString());
        }
    }
}

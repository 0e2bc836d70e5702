/*
 * Builds a SyslogDaemon on port 0, takes its private sync worker by reflection and stops that
 * worker's thread, so queued syncs stay visible through isQueued. Hand-made datagrams are then fed
 * straight to doGet, and at the end a started daemon must end after stopDaemon.
 */
package com.cisco.aesop.gui.cme;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.DatagramPacket;

import org.junit.Test;

/** The router's syslog lines that queue a resync, and a waiting daemon stopped, through SyslogDaemon. */
public class SyslogDaemonTest {

    @Test
    public void onlyConfigChangeOrRestartQueuesASync() throws Exception {
        System.setProperty("aesop.syslog.port", "0");
        SyslogDaemon d = new SyslogDaemon();
        Field f = SyslogDaemon.class.getDeclaredField("m_Worker");
        f.setAccessible(true);
        ITSSyncWorker w = (ITSSyncWorker) f.get(d);
        w.stopThread();
        d.doGet(packet("<181>2: %LINK-3-UPDOWN: Interface FastEthernet0/0, changed state to up"));
        d.doGet(packet("<189>3: %SYS-5-CONFIG_I: Configured from console"));
        assertFalse(w.isQueued());
        d.doGet(packet("<181>4: %SYS-5-CONFIG_I: Configured from console by vty0 (127.0.0.1)"));
        assertTrue(w.isQueued());
        d.start();
        // The sleep lets the daemon thread start waiting before stopDaemon, and the join timeout
        // keeps a daemon that never ends from blocking the test.
        Thread.sleep(300);
        d.stopDaemon();
        d.join(2000);
        assertFalse(d.isAlive());
    }

    private static DatagramPacket packet(String s) {
        return new DatagramPacket(s.getBytes(), s.length());
    }
}

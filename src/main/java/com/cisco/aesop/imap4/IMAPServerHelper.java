/*
 * Calls the inherited static start and stop inside synchronized methods, so start and stop cannot
 * overlap, and keeps the most recent non-null monitor.
 */
package com.cisco.aesop.imap4;

import com.goodserver.server.ConfigException;
import com.goodserver.server.Server;

import java.io.FileNotFoundException;

public class IMAPServerHelper extends Server
{
    static Object threadMonitor = null;

    public static synchronized void startServer(
              String[] args, Object monitor)
            throws ConfigException, FileNotFoundException
    {
        if (monitor != null) {
            threadMonitor = monitor;
        }
        start(args);
    }

    public static synchronized void stopServer() {
        if (threadMonitor != null) {        
        }
        stop();
    }
}

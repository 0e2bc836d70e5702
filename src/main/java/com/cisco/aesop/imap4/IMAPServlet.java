/*
 * Servlet whose init creates and starts the IMAPServer thread and whose destroy stops the server
 * without changing imap4.conf; it serves no requests.
 */
package com.cisco.aesop.imap4;

import com.cisco.aesop.cue.tomcat.monitor.intf.MonitorInstaller;
import com.cisco.aesop.cue.tomcat.monitor.intf.TrustedThreadMonitor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet that starts the IMAP4 server thread.
 */
public class IMAPServlet
implements Servlet, MonitorInstaller
{
    private IMAPServer imapServer;
    private TrustedThreadMonitor monitor = null;
    private static Logger aLogger = Logger.getLogger(IMAPServlet.class.getName());

    /**
     * install must be called before init for the monitor to reach the server thread. Exceptions
     * are only logged, so the servlet still loads even if the thread fails to start.
     */
    public void init(ServletConfig aConfig)
        throws ServletException
    {
        try {
            imapServer = new IMAPServer();
            if (monitor != null) {
                imapServer.installMonitor(monitor);
            }
            imapServer.start();
            aLogger.info("IMAPServer thread is started");
        } catch (Exception e)
        {
            aLogger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Does nothing; the servlet exists only for its init and destroy.
     */
    public void service(ServletRequest aRequest, ServletResponse aResponse)
        throws ServletException, IOException {
    }

    public void destroy()
    {
        try {
            // Stops the IMAP server as standby does; imap4.conf is not changed.
            IMAPServer.enableImapService(false, false);
        } catch (Exception e)
        {
            aLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        aLogger.fine("The IMAPServlet is destroyed");
    }

    public String getServletInfo()
    {
        return null;
    }

    public ServletConfig getServletConfig()
    {
        return null;
    }

    /**
     * Stores the monitor, which is passed to IMAPServer only if init runs after this call.
     */
    public void install(TrustedThreadMonitor monitor0) {
        this.monitor = monitor0;
    }
}

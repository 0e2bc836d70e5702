package com.cisco.aesop.webapp;

import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.err.ESev;
import com.cisco.aesop.err.ErrReport;
import com.cisco.aesop.startup.StartupSync;

/**
 * The constructor never returns. It waits for the app server, launches the sysdb providers,
 * signals APP_ONLINE, then sleeps forever.
 */
public class Webapp{
	/* Implementation Notes:
	 * This class spawns the sysdb providers, then waits indefinitely.
	 */

    public static final int T_WEBAPP  = atraceLog.id("wapp");
    public static final int T_WADB    = atraceLog.id("wadb");
    private StartupSync startup = new StartupSync("webapp");
	private static ErrReport err = new ErrReport("webapp");

		private static void logMsg(String msg, ESev sev)
		{
			err.reportErr("miscellaneous", "debug", sev, msg);
		}

    public Webapp()
    {	
        logMsg("Webapp::Execution started", ESev.INFO);

            /* wait in the startup synchronization engine for the app server to come up
             */
            try {
				// If this wait is interrupted, it is only logged and startup continues.
				startup.waitfor(StartupSync.APP_SERV_DONE);
            } catch (InterruptedException e) {
            	logMsg("Webapp::Wait for serv done interrupted: " + e, ESev.ERROR);
            }

            logMsg("Webapp::Launching sysdb providers", ESev.INFO);
            // A failure here is only logged, and APP_ONLINE is still signaled below.
            try {
                /* launch the various sysdb providers */
                new WebappSysdbNode();
            } catch (Exception e) {
            	logMsg("Webapp::Launching sysdb providers failed: " + e, ESev.ERROR);
            }

            /* indicate to the startup engine we're online
             */
			logMsg("Webapp::Startup arrived online", ESev.INFO);
            // Reached even when the provider launch failed, so waiters on APP_ONLINE are always
            // released.
            startup.arrived(StartupSync.APP_ONLINE);


        /* this should never get done ... */
        while(true)  {
            try {
                // Interrupts are ignored, so the loop keeps this thread alive for good.
                Thread.sleep(1000000000);
            } catch (InterruptedException e) {
                // Do nothing if interrupted
            }
        }
    }
	
	
}//end of webapp

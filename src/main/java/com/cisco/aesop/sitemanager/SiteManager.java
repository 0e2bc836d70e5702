/*
 * Starts the site manager process: the constructor waits for application services to finish,
 * creates the producer that declares the site notification nodes, then reports the apps online and
 * never returns.
 */
package com.cisco.aesop.sitemanager;

import com.cisco.aesop.startup.StartupSync;
import com.cisco.aesop.sysdb.nativeSysdbException;

/** 
 * Main class for executing sitemanager
 * 
 */
public class SiteManager {

    private StartupSync startup;
    
    private SiteProducer producer;

	/** 
	 * Constructor
	 */
	public SiteManager() {
	    
	    Trace.log("Enter");
	    
        startup = new StartupSync("sitemanager");
        
        try
        {
            // Wait for Application Services to be done
            startup.waitfor(StartupSync.APP_SERV_DONE);
        }
        catch (InterruptedException ie)
        {
            Trace.log("Wait for online_ready interrupted");
        }

        // A failed producer creation is only printed; the online signal below is still sent.
        try
        {
            producer = new SiteProducer();
        }
        catch (nativeSysdbException ne)
        {
            ne.printStackTrace();
        }

        //-- Mark the apps as online
        startup.arrived(StartupSync.APP_ONLINE);
	    
	    // Keeps the process alive indefinitely, sleeping a day at a time; interrupts are ignored.
	    while (true) {
	        try {
                Thread.sleep(24 * 60 * 60 * 1000);
            } catch (InterruptedException e) {
            }
		}
			
	}
	
	public static void main(String[] args) throws Exception {
	    new SiteManager();
	}
}

package com.cisco.aesop.gui.cme;

import com.cisco.aesop.cue.aaa.intf.LoginException;
import com.cisco.aesop.sitemanager.AesopSite;
import com.cisco.aesop.sitemanager.AesopSiteHelper;
import com.cisco.aesop.sitemanager.SiteException;
import com.cisco.aesop.vmgui.common.ThreadInterrupt;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Caches one logged-in administration connection per site name. Each map call is synchronized on
 * its own, but a get followed by a put is not.
 */
public class CMEConnectionCache {
    
    /** Map of administration connections by site name */
    private Map adminConnectionMap = Collections.synchronizedMap(new HashMap());

    protected CMEConnectionCache() {
    }


    /**
     * Get or create an administration CME connection for the specified site.
     * If the administration CME connection is not already in the cache, 
     * a new administration CME connection will be created and logged in. 
     * @param siteName
     * @return a logged in administration CME connection for the specified site
     * @throws SiteException thrown if the specified site cannot be found.
     * @throws ITSException thrown if the administration CME connection cannot be made.
     * @throws LoginException thrown if the administration CME connection cannot be authenticated.
     */    
    public ITSConnection getAdminConnection(String siteName) 
    throws SiteException, ITSException, LoginException {

        Thread th = null;

    	ITSConnection cc = null;
    	
        // A cached connection is returned as it is, with no new login.
        cc = (ITSConnection)adminConnectionMap.get(siteName);

        if (cc == null) {

            AesopSite site = AesopSiteHelper.getSite(siteName);
            
            cc = new ITSConnection(site.getHostname(), site.getWebUsername(), site.getWebPassword(),
                                   site.getXmlUsername(), site.getXmlPassword());

    		// The watchdog gets the calling thread and is started before the logins. The finally
    		// block interrupts it if it is still alive, so it does not outlive this call.
    		Runnable r = new ThreadInterrupt(Thread.currentThread(), 40000);
    		
    	    th = new Thread(r);

    	    try {
                th.start();
                
                // The XML login is attempted only when both the XML username and the XML password
                // are non-empty.
                if ((site.getXmlUsername().length() > 0) && (site.getXmlPassword().length() > 0)) {
                    cc.xmlLogin();
                }

                cc.login(); 
                
                // 3001 is the administrator login type
                if (cc.getLoginType() != ITSConnection.LOGINTYPE_ADMIN) {
                
                    cc.logout();
                    throw new LoginException("Login Exception: CUCME Administrator Login Failed.");
                }
                
                // Only a connection that passed the administrator check is cached. A failed
                // attempt caches nothing, so the next call tries again.
                synchronized (adminConnectionMap) {
                    ITSConnection existing = (ITSConnection) adminConnectionMap.get(siteName);
                    if (existing != null) {
                        cc.logout();
                        cc = existing;
                    } else {
                        adminConnectionMap.put(siteName, cc);
                    }
                }
            } finally {
                //its timeout cleanup

                if ((th != null) && (th.isAlive())) {
                	th.interrupt();
                }
            }
        }

    	return cc;
    }
 
    /**
     * Remove the specified administration CME Connection from the cache
     * and log it out of the system.
     * 
     * @param siteName
     * @return the logged out connection or null if not in the cache.
     */
    public ITSConnection purgeAdminConnection(String siteName) {
        
    	// The connection is removed before logout, so the cache can no longer hand it out.
    	ITSConnection cc = (ITSConnection) adminConnectionMap.remove(siteName);

        if (cc != null) {
			cc.logout();
		}

    	return cc;
    }

    /**
     *  Invalidates all administration cme connections
     */
    public void purgeAdminConnections() {

        //Note that we must use a different set of keys so that the 
        //map will not be modified during the iteration.
        Set keys = new HashSet(adminConnectionMap.keySet());
        Iterator i = keys.iterator();
        
        while (i.hasNext()) {
            purgeAdminConnection((String) i.next());
        }
    }

}

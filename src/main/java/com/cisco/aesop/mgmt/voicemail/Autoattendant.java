/*
 * Raises one-time status notifications when the autoattendant's app/enabled flag under MONITOR
 * changes in sysdb. The constructor registers two string monitors, one on OnlineStatus and one on
 * OfflineStatus. Each getter reads the current flag and compares it with the reading it kept from
 * its own previous call, so each reports the transitions it observes in its own direction.
 */
package com.cisco.aesop.mgmt.voicemail;

import com.cisco.aesop.mgmt.Debug;
import com.cisco.aesop.mgmt.MgmtAgent;
import com.cisco.aesop.mgmt.MgmtException;
import com.cisco.aesop.mgmt.MgmtNotificationBroadcaster;
import com.cisco.aesop.mgmt.SysdbUtil;

//
// Agent Autoattendant mib management
//
public class Autoattendant implements
    AutoattendantMBean
{
    static final String MONITOR =
        "sw/apps/wf/ccnapps/applications/craAesop/applications/autoattendant";

    /**
     * The previous enabled readings for getOnlineStatus and getOfflineStatus. The value -1 means
     * there has been no reading yet, so the first poll of each getter can never report a change.
     */
    int online = -1;
    int offline = -1;
    MgmtNotificationBroadcaster notif = null;    

    public
    Autoattendant() throws MgmtException
    {
        // Construction fails when the agent has no broadcaster, so no instance can exist without
        // its two monitors, each added with a 30000 polling value.
        notif = MgmtAgent.getInstance().notif;
        if( notif != null )
        {
            notif.addStatusStringMonitor( "Auto Attendant Enabled",
                                          "Voicemail:name=Autoattendant",
                                          "OnlineStatus",
                                          30000 );
            notif.addStatusStringMonitor( "Auto Attendant Disabled",
                                          "Voicemail:name=Autoattendant",
                                          "OfflineStatus",
                                          30000 );
        } 
        else
            throw new MgmtException( "NotificationManager is null");
    }

    public String
    getOnlineStatus() throws MgmtException 
    {
        String API_NAME = "getOnlineStatus";
        String status = "";

        Debug.trace(this, API_NAME, "in");

        // Get Current Value
        int enabled = SysdbUtil.getInt(MONITOR, "app" , "enabled");
        
        // Reports INFO only on a change from 0 to 1. Readings of 0 then 1 give INFO on the second
        // call. Readings of 1 then 1, or the first call (-1 then 1), give OK.
        if (online == 0 && enabled == 1) {
            status = MgmtNotificationBroadcaster.statusINFO(
                               "Autoattendant has just been enabled.");
        } else {
            status = MgmtNotificationBroadcaster.statusOK();
        }

        // This is stored after the comparison. If the sysdb read throws, the method exits early
        // and the previous reading is kept.
        online = enabled;

        Debug.trace(this, API_NAME, "out");
        return status;
    }

    public String
    getOfflineStatus() throws MgmtException 
    {
        String API_NAME = "getOfflineStatus";
        String status = "";

        Debug.trace(this, API_NAME, "in");

        // Get Current Value
        int enabled = SysdbUtil.getInt(MONITOR, "app" , "enabled");

        // Mirrors getOnlineStatus for the change from 1 to 0, using its own previous reading in
        // offline.
        if (offline == 1 && enabled == 0) {
            status = MgmtNotificationBroadcaster.statusINFO(
                              "Autoattendant has just been disabled.");
        } else {
            status = MgmtNotificationBroadcaster.statusOK();
        }

        offline = enabled;

        Debug.trace(this, API_NAME, "out");
        return status;
    }
}

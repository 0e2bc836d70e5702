package com.cisco.aesop.gui.ccnapps;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.gui.workflow.ApplicationConfiguration;
import com.cisco.aesop.gui.workflow.SysdbCRSRepository;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.vmgui.common.AVMException;

import java.util.ArrayList;

/**
 * Auto-Attendant and IVR application utility class.
 */
public class CCNAppsHelper
{
    //To be used in sysdb create to indicate no repository application.
    public static final String NO_APP = "noapp";

    /**
     * Names in this list are passed to listApplicationNames as the ones to leave out of the Auto
     * Attendant and IVR lists. A new list is built on each call, so a caller may change it freely.
     */
    private static ArrayList getIgnorableApps()
    {
        // Applications that are left out of the application lists
        ArrayList apps = new ArrayList();

        apps.add("ciscomwiapplication");

        apps.add("promptmgmt");

        apps.add("voicemail");
        apps.add("msgnotification");

        return apps;
    }

    /**
     * Retrieves a list of application configurations
     * 
     * @param privilege application privilege type to filter by
     * @return list of ApplicationConfiguration objects
     */
    public static ArrayList listApps( int privilege )
    {
        ArrayList applicationlist = new ArrayList();

        // Starts as an empty array so that a repository failure gives an empty result rather than
        // null, and the loop below runs zero times.
        String[] listAppNames = new String[0];

        try
        {
            // Get the list of Application Names.
            listAppNames = SysdbCRSRepository.listApplicationNames(getIgnorableApps());
        }
        catch (nativeSysdbException e)
        {
            Trace.log_str(Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY, "listApps: "
                    + e.getMessage());
        }

        // Load details of each app
        for (int i = 0; i < listAppNames.length; i++)
        {
            // The privilege is checked before anything is loaded, so applications of another type
            // are never loaded at all.
            if ((SysdbCRSRepository.getApplicationPrivilege(listAppNames[i]) == privilege))
            {
                // A failure loading one application is traced and that one is dropped; the rest of
                // the list still loads.
                try
                {
                    ApplicationConfiguration appConf = new ApplicationConfiguration();
                    SysdbCRSRepository.loadApplicationConfig(false, appConf, listAppNames[i]);
                    applicationlist.add(appConf);
                }
                catch (sysdbException e)
                {
                    Trace.log_str(Trace.ccnapps_ref, Trace.A_CONFIG, Trace.MSG_CCNAPPS_EMPTY,
                            "listApps: " + e.getMessage());
                }
            }
        }

        return applicationlist;
    }

    /**
     * Delete an array of applications
     * 
     * @param toBeDeleted names of the applications to delete
     * @param aaa AAA interface of the current user
     * @throws AVMException if any application could not be deleted
     */
    public static void deleteApplications( String[] toBeDeleted, CueAaaIntf aaa )
            throws AVMException
    {
        // Failures are collected instead of thrown at once, so every requested name is attempted.
        // A null array throws NullPointerException at the loop.
        String errorMessages = "";

        // Delete the applications by name
        for (int i = 0; i < toBeDeleted.length; i++)
        {
            // Audit: Configuration event: Delete CCN Application
            GUIAccounting.auditConfig(aaa, "Delete CCN Application: " + toBeDeleted[i]);
            // The audit entry above is written before the attempt, so it is recorded even when the
            // delete fails. A failure at any step skips the remaining trigger deletions for that
            // name only.
            try
            {
                // Delete the application
                SysdbCRSRepository.deleteApplicationConfig(toBeDeleted[i]);

                // Delete all the triggers (sip and jtapi)
                SysdbCRSRepository.deleteTriggersForApplication( aaa, "sip", "sTrigger", "aeSipTrgDir", toBeDeleted[i]);
                SysdbCRSRepository.deleteTriggersForApplication( aaa, "jtapi", "jTrigger", "aeJtapiTrgDir", toBeDeleted[i]);
                //We also need to check http triggers
                SysdbCRSRepository.deleteTriggersForApplication( aaa, "http", "hTrigger", "aeHttpTrgDir", toBeDeleted[i]);
            }
            catch (sysdbException e)
            {
                errorMessages += e.getMessage() + "\\n";
            }
        }

        // Empty means every delete succeeded; an empty input array also returns without throwing.
        if (errorMessages.length() > 0)
            throw new AVMException(errorMessages);
    }

}

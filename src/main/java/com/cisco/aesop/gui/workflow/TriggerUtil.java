/*
 * Reads, filters, saves and deletes trigger configurations in SYSDB through SysdbCRSRepository and
 * AppUtil. Call triggers are kept in separate sip and jtapi directories. getCallTriggerTypeNameMap
 * merges the two listings into sip, jtapi and sip_jtapi name lists, and getTriggerConfigList then
 * loads one TriggerConfiguration per name. saveTrigger goes the other way: it splits a sip_jtapi
 * config into one stored entry per directory and removes any entry the new type no longer covers.
 * Most call-trigger paths check SystemPreferences' application mode before touching the jtapi
 * directory. HTTP triggers live in a single directory.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;
import com.cisco.aesop.wfutil.WFTriggerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class TriggerUtil {

    // the call trigger map holds 3 types of triggers (sip, jtapi, sip_jtapi),
    // each one maps to an array list of trigger names

    private static final String[] callTriggerTypes = { "sip", "jtapi", "sip_jtapi" };
    /**
     * These are the two names getHTTPTriggerConfigList passes to listDirNamesInArrayList.
     */
    private static final String HTTP_TRIGGER_MWIAPP = "mwiapp";
    private static final String HTTP_TRIGGER_MSGNOTIF = "msgnotifytrg";

    /**
     * Maps each call type to its decoded trigger names. If a listing fails, the method returns
     * before any put, so the map has no keys and every lookup gives null. In mode 2 only the sip
     * directory is listed, and jtapi and sip_jtapi map to null.
     */
    private static HashMap getCallTriggerTypeNameMap() throws AVMException
    {
        String jtapiTrigDir = SysdbCRSConstants.SYSDB_TRIGGERS + "/" +
            SysdbCRSConstants.TRIGGER_JTAPI;
        String sipTrigDir = SysdbCRSConstants.SYSDB_TRIGGERS + "/" +
            SysdbCRSConstants.TRIGGER_SIP;

        HashMap map = new HashMap();
        ArrayList sipTriggers = null;
        ArrayList jtapiTriggers = null;

        // get SIP triggers first
	try {
            sipTriggers = decodeTriggers(SysdbCRSRepository.listDirNamesInArrayList(sipTrigDir, null));
        }
        catch ( nativeSysdbException ne ) {
            Trace.log_str(Trace.auto_ref, 2, 999,
                          "trigger: error when retrieving dir names: " +
                          ne.getMessage());

             return map;
        }

        // we don't need to proceed any further if it is UA only mode
        int mode = SystemPreferences.getApplicationMode();
        if ( mode == 2 ) {
            map.put("sip", sipTriggers);
            map.put("jtapi", null);
            map.put("sip_jtapi", null);
            return map;
        }

        // get JTAPI triggers
        try {
            jtapiTriggers = decodeTriggers( SysdbCRSRepository.listDirNamesInArrayList(jtapiTrigDir, null));
        }
        catch ( nativeSysdbException ne ) {
            Trace.log_str(Trace.auto_ref, 2, 999,
                          "trigger: error when retrieving jtapi dir names: " +
                          ne.getMessage());

             return map;
        }

        // simple trigger map creation if either list is empty
        if ( sipTriggers == null || sipTriggers.size() == 0 ||
             jtapiTriggers == null || jtapiTriggers.size() == 0 ) {
             map.put("sip", sipTriggers);
             map.put("jtapi", jtapiTriggers);
             map.put("sip_jtapi", null);
             return map;
        }

        // determine the trigger map if we are in sip & jtapi mode

        // determine sip_jtapi trigger list
        ArrayList cloneArrayList = new ArrayList(jtapiTriggers);
        ArrayList cloneSipTriggers = new ArrayList(sipTriggers);
        cloneArrayList.retainAll(cloneSipTriggers);
        map.put("sip_jtapi", cloneArrayList);

        // determine sip trigger list
        cloneArrayList = new ArrayList(jtapiTriggers);
        cloneSipTriggers = new ArrayList(sipTriggers);
        cloneSipTriggers.removeAll(cloneArrayList);
        map.put("sip", cloneSipTriggers);

        // determine jtapi trigger list
        cloneArrayList = new ArrayList(jtapiTriggers);
        cloneSipTriggers = new ArrayList(sipTriggers);
        cloneArrayList.removeAll(cloneSipTriggers);
        map.put("jtapi", cloneArrayList);

        return map;

    }

    /**
     * Decodes each stored directory name with WFTriggerUtils.sysdbDecodeTrigger, keeping order and
     * count. A null listing stays null, so the map holds null for that type.
     */
    private static final ArrayList decodeTriggers(ArrayList trigNames)
    {
        if (trigNames == null)
            return null;

        ArrayList retList = new ArrayList(trigNames.size()); 
         
        for (ListIterator it = trigNames.listIterator();
                 it.hasNext(); ) 
        {
            String decodedTriggerName = WFTriggerUtils.sysdbDecodeTrigger((String) it.next());
            retList.add(decodedTriggerName);
        }
        return retList;
    }


    //  get all trigger config objects
    public static ArrayList getCallTriggerConfigList() throws AVMException 
    {
        ArrayList list = new ArrayList();
        TriggerConfiguration config = null;
        String name = "";

        // If the map builder hit a listing failure, the map is empty and every get below returns
        // null, so the result is an empty list rather than an exception.
        HashMap callTriggerTypeNameMap = getCallTriggerTypeNameMap();

        // Types are visited in callTriggerTypes order, so the result groups sip configs first,
        // then jtapi, then sip_jtapi; null or empty name lists are skipped.
        for ( int i = 0; i < callTriggerTypes.length; i++ ) {
            String type = callTriggerTypes[i];
            ArrayList nameList = (ArrayList) callTriggerTypeNameMap.get(type);
            if ((nameList != null) && (nameList.size() != 0))
                list.addAll(getTriggerConfigList(nameList, type));
        }

        return list;
    }

    /**
     * A failure listing the http directory gives an empty list; a failure loading one name only
     * drops that name from the result.
     */
    public static ArrayList getHTTPTriggerConfigList()
    {
        String dirName = SysdbCRSConstants.SYSDB_TRIGGERS + "/" +
            SysdbCRSConstants.TRIGGER_HTTP;
        ArrayList httpTrigListReturned = null;
        ArrayList httpTrigList = new ArrayList();
        try {
            httpTrigList.add(HTTP_TRIGGER_MWIAPP);
            httpTrigList.add(HTTP_TRIGGER_MSGNOTIF);
            httpTrigListReturned = SysdbCRSRepository.listDirNamesInArrayList(dirName, httpTrigList);
        }
        catch ( nativeSysdbException ne ) {
            return new ArrayList();
        }

        return getTriggerConfigList(httpTrigListReturned, SysdbCRSConstants.TRIGGER_HTTP);

    }

    /**
     * Loads a fresh TriggerConfiguration for each name with the given type. nameList must be
     * non-null. A name whose load throws AVMException is logged and skipped, so the result can be
     * shorter than nameList.
     */
    private static ArrayList getTriggerConfigList(ArrayList nameList, String type)
    {
        ArrayList list = new ArrayList();
        String name = "";
        TriggerConfiguration config = null;
        ListIterator it = nameList.listIterator();
        while ( it.hasNext() ) {
            name = (String) it.next();
            config = new TriggerConfiguration();

             try { // this will load the configuration from SYSDB
                 SysdbCRSRepository.loadTriggerConfig(true, config, name, type);
             }
             catch ( AVMException ve ) {
                Trace.log_str(Trace.auto_ref, 2, 999,
                              "trigger config: AVMException while loading trigger config: " +
                              ve.getMessage());
                continue;
             }
	     list.add(config);
        }
        return list;
    }  // getTriggerConfigList


    /**
     * Returns an empty list when no call trigger matches, or none exists at all. Matching ignores
     * case, and every config needs a non-null appName.
     */
    public static ArrayList getCallTriggerConfigList(String applicationName) throws AVMException {
        // Reloads every call trigger from SYSDB on each call, then filters in memory; the result
        // keeps the sip, jtapi, sip_jtapi grouping.
        ArrayList callTriggerConfigList = getCallTriggerConfigList();

        ArrayList list = new ArrayList();
        TriggerConfiguration config = null;
	for ( ListIterator it = callTriggerConfigList.listIterator(); it.hasNext(); ) {
            config = (TriggerConfiguration) it.next();
            if ( config.getAppName().equalsIgnoreCase(applicationName) ) list.add(config);
	}

        return list;
    }

    /**
     * Filters configs the caller has already loaded, without reading SYSDB. Call matches come
     * first, then http matches, each in list order. Both lists must be non-null, and each config
     * needs a non-null appName.
     */
    public static ArrayList getTriggerConfigList(ArrayList callTriggerConfigList,
                                          ArrayList httpTriggerConfigList,
                                          String applicationName) throws AVMException {

        ArrayList list = new ArrayList();
        TriggerConfiguration config = null;

	for ( ListIterator it = callTriggerConfigList.listIterator(); it.hasNext();) {
            config = (TriggerConfiguration) it.next();
            if ( config.getAppName().equalsIgnoreCase(applicationName) ) list.add(config);
	}
        for ( ListIterator it = httpTriggerConfigList.listIterator(); it.hasNext();) {
            config = (TriggerConfiguration) it.next();
            if ( config.getAppName().equalsIgnoreCase(applicationName) ) list.add(config);
	}
        return list;
    }

    /**
     * The http type is checked only in the http directory. Any other type counts as a call
     * trigger: the sip directory is checked first, and the jtapi directory only in MODE_CCM. The
     * type comparison is case-sensitive, so "HTTP" takes the call-trigger branch.
     */
    public static boolean triggerExists(String trigName, String type)
    {
        boolean ret = false;
        if (type.equals(SysdbCRSConstants.TRIGGER_HTTP)) {
            ret = SysdbCRSRepository.isTrigExists(trigName, SysdbCRSConstants.TRIGGER_HTTP);
	} else {
            if(SysdbCRSRepository.isTrigExists(trigName, SysdbCRSConstants.TRIGGER_SIP))
            {
                ret =  true;
            } else {
                // we have to also check this if we are in SIP + JTAPI mode
                if(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM) {
                    ret = SysdbCRSRepository.isTrigExists(trigName, SysdbCRSConstants.TRIGGER_JTAPI);
                }
            }
        }
        return ret;
    }

    // this method returns a list of names that can be configured from aesop
    public static String[] getCallTriggerApplicationNames() throws nativeSysdbException {
        // The array comes from SysdbCRSRepository.listApplicationNames, given a list seeded with
        // two fixed application names; getHTTPTriggerApplicationNames makes the same call with an
        // empty list.
        ArrayList applicationNamesFromSysdb = new ArrayList();

        // list of special application names
        applicationNamesFromSysdb.add("ciscomwiapplication");
        applicationNamesFromSysdb.add("msgnotification");

        return SysdbCRSRepository.listApplicationNames(applicationNamesFromSysdb);
    }

    public static String[] getHTTPTriggerApplicationNames() throws nativeSysdbException {
        ArrayList applicationNamesFromSysdb = new ArrayList();

        return SysdbCRSRepository.listApplicationNames(applicationNamesFromSysdb);
    }

    /**
     * Maps the existence pair to a type string: (true, true) gives "sip_jtapi", (true, false)
     * gives "sip", (false, true) gives "jtapi", and (false, false) gives the empty string.
     */
    private static String getTriggerTypeString(boolean hasSipTrigger, boolean hasJtapiTrigger) {

        String  retVal = "";
        if (hasSipTrigger) {
              if (hasJtapiTrigger) {
                    retVal = "sip_jtapi";
              } else {
                    retVal = "sip";
              }
        } else if (hasJtapiTrigger) {
            retVal = "jtapi";
        }

        return retVal;
    }

    // this method returns the configuration from SYSDB for this triggerName
    public static TriggerConfiguration getCallTriggerConfig(String triggerName) {
        boolean hasSipTrigger = false;
        boolean hasJtapiTrigger = false;

        // Outside MODE_CCM hasJtapiTrigger stays false, so a name present in both directories is
        // reported as plain "sip".
        hasSipTrigger = AppUtil.isSipTrigExists(triggerName);
	// Since we don't support Jtapi in UA mode
        // we shouldn't even check for Jtapi in UA mode
	if(SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM) {
          hasJtapiTrigger = AppUtil.isJtapiTrigExists(triggerName);
        }
        String type = getTriggerTypeString(hasSipTrigger, hasJtapiTrigger);

        // An empty type means the name is in neither directory checked. The caller then gets a
        // default instance, with triggerName "" and a null type, rather than null.
        if ( type == null || type.length() == 0 ) {
	    return new TriggerConfiguration();
        }

        // now load the configuration object
        TriggerConfiguration config = new TriggerConfiguration();
        try {
           SysdbCRSRepository.loadTriggerConfig(true, config, triggerName, type);
        }
        catch ( AVMException ve ) {
           // A load failure is only logged, and the same config object is still returned to the
           // caller.
           Trace.log_str(Trace.trig_ref, 2, 999,
                         "getTriggerConfig: can't load the trigger config ");
        }

        return config;
    }

    /**
     * Unlike getCallTriggerConfig, this method passes a load failure on to the caller as
     * AVMException.
     */
    public static TriggerConfiguration getHTTPTriggerConfig(String triggerName) throws AVMException {

        TriggerConfiguration config = new TriggerConfiguration();
        SysdbCRSRepository.loadTriggerConfig(true, config, triggerName,
                                             SysdbCRSConstants.TRIGGER_HTTP);

        return config;
    }

    public static void deleteTrigger(String triggerName, String triggerType)
                                                        throws AVMException {

        // Only the exact string "http" selects the http directory. Any other type removes the name
        // from the sip directory and, in MODE_CCM, from the jtapi directory, each only if present.
        if (triggerType.equals(SysdbCRSConstants.TRIGGER_HTTP)) {
            if(SysdbCRSRepository.isTrigExists(triggerName, SysdbCRSConstants.TRIGGER_HTTP)) {
                SysdbCRSRepository.deleteTriggerConfig(triggerName, SysdbCRSConstants.TRIGGER_HTTP);
            }
        } else { // call trigger
            if(AppUtil.isSipTrigExists(triggerName)) {
                SysdbCRSRepository.deleteTriggerConfig(triggerName, SysdbCRSConstants.TRIGGER_SIP);
            }
            // we don't support Jtapi in UA mode
            if(SystemPreferences.getApplicationMode()==SystemPreferences.MODE_CCM) {
                if(AppUtil.isJtapiTrigExists(triggerName)) {
                    SysdbCRSRepository.deleteTriggerConfig(triggerName, SysdbCRSConstants.TRIGGER_JTAPI);
                }
            }
        }
    }

    public static void saveTrigger(TriggerConfiguration config)
                                              throws AVMException{

         // config.getType() must be non-null, since equals is called on it below.
         String triggerName = config.getTriggerName();
         String triggerType = config.getType();

        // http triggers are saved directly, call triggers are split by type
        if (triggerType.equals(SysdbCRSConstants.TRIGGER_HTTP)) {
            if(SysdbCRSRepository.isTrigExists(triggerName, config.getType()))
                SysdbCRSRepository.updateTriggerConfig(config);
            else SysdbCRSRepository.saveTriggerConfig(config);
        } else { // sip or jtapi trigger

          // Existence is checked once, before any delete or save, so the branches below act on
          // what was stored when the call began; the jtapi check here does not depend on the
          // application mode.
          boolean sipTriggerExists = AppUtil.isSipTrigExists(triggerName);
          boolean jtapiTriggerExists = AppUtil.isJtapiTrigExists(triggerName);
          // do a present check here against the current state
          // to determine whether or not to delete a trigger

          // the trigger is now jtapi only, so delete an existing sip trigger
          if ( triggerType.equals("jtapi") && sipTriggerExists) {
                SysdbCRSRepository.deleteTriggerConfig(triggerName, "sip");
          }

          // analogous process for sip only triggers
          if ( triggerType.equals("sip") && jtapiTriggerExists) {
                SysdbCRSRepository.deleteTriggerConfig(triggerName, "jtapi");
          }

          // jtapi and sip_jtapi both need a jtapi trigger
          if ( triggerType.equals("jtapi") || triggerType.equals("sip_jtapi")) {
            config.setType("jtapi");
            if(jtapiTriggerExists)
                SysdbCRSRepository.updateTriggerConfig(config);
            else SysdbCRSRepository.saveTriggerConfig(config);
          }

          // Example: saving a sip_jtapi config when only a jtapi entry existed updates that entry
          // above and creates a new sip entry here. The final setType(triggerType) resets type and
          // both flags to the original call type.
          if ( triggerType.equals("sip") || triggerType.equals("sip_jtapi")) {
             config.setType("sip");
             if(sipTriggerExists)
                SysdbCRSRepository.updateTriggerConfig(config);
             else SysdbCRSRepository.saveTriggerConfig(config);
          }

          // restore the original type
          config.setType(triggerType);

        }  // else - call type trigger
    }  // saveTrigger
}

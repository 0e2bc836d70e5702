/*
 * Reads and writes EDBS profiles, each stored as attributes in its own SysDB directory (EDBS_DIR +
 * id), with driver parameters kept through the wfutil EDBSHelper. getDBProfile loads the core
 * attributes and, only when asked, the details and driver parameters. getDBProfiles lists the
 * profile directory names and swaps each name for its summary profile. addDBProfile registers the
 * id on the parent directory, audits it, then calls saveDBProfile. saveDBProfile writes the
 * attributes with the aeEnd marker last, audits, and then hands the parameters to writeDriverData.
 */
package com.cisco.aesop.gui.ivr.edbs;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.ivr.Trace;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A helper class to add, delete and save EDBS profiles.
 *
 */
public class EDBSHelper
{
  /**
   *  Returns a profile from the SysDB.
   *
   *  @param id - The name of the profile
   *  @param withDetails - Whether to load all details or not.
   *  @return The complete profile details
   */
  public static EDBSProfile getDBProfile(String id, boolean withDetails) throws xactSysdbException, nativeSysdbException
  {
    EDBSProfile profile;
    // EDBS_DIR ends in "/", so an id of "orders" gives ".../dsn/orders" with no extra separator.
    String db_dir = EDBS_DIR + id;
    
    profile = new EDBSProfile();
    profile.setId(id);
    profile.setDbType(CommonSysdbOperations.loadStringAttr(db_dir, "dsn", "databaseType"));
    profile.setDbName(CommonSysdbOperations.loadStringAttr(db_dir, "dsn", "dbname"));
    profile.setHostname(CommonSysdbOperations.loadStringAttr(db_dir, "dsn", "hostname"));
    profile.setEnabled(CommonSysdbOperations.loadIntAttr(db_dir, "dsn", "enabled"));
    profile.setStatus(CommonSysdbOperations.loadStringAttr(db_dir, "dsn", "status"));

    // getDBProfiles passes false, so the list page never loads description, port, username or
    // driver parameters, and no path here ever loads the password.
    if (withDetails) {
      profile.setDescription(CommonSysdbOperations.loadStringAttr(db_dir, "dsn", "description"));
      profile.setMaxConnections(CommonSysdbOperations.loadIntAttr(db_dir, "dsn", "maxactive"));
      profile.setPort(CommonSysdbOperations.loadIntAttr(db_dir, "dsn", "port"));
      profile.setUsername(CommonSysdbOperations.loadStringAttr(db_dir, "dsn", "username"));

      EDBSParameter param;
      // A failure while reading driver data is only logged; the profile is still returned, holding
      // whatever parameters were added before the failure.
      try {
        Hashtable<String, String> driver_parms = com.cisco.aesop.wfutil.EDBSHelper.readDriverData(id);
        Enumeration drivers = driver_parms.keys();

        // Hashtable key order is unspecified, so parameters can come back in a different order
        // than they were saved.
        while(drivers.hasMoreElements()) {
          String name = (String)drivers.nextElement();
          String value = driver_parms.get(name);
          Trace.log_str(Trace.ivr_ref, 1, 0, "readDriverData: "+name+" "+value);
          param = new EDBSParameter(name,value);
          profile.getParameters().add(param); 
        }
      } catch (Exception e) {
        Trace.log_str(Trace.ivr_ref, 1, 0, "readDriverData: "+e.getMessage());
      }
    }

    return profile;
  }

  
  /**
   * Returns all the profiles from the SysDB
   *
   * @return An ArrayList of all the profiles
   */
  public static ArrayList getDBProfiles()
  {
    // Pre-set so that an empty list is returned if listing the directory throws.
    ArrayList database_ids = new ArrayList();
    try {
      database_ids = CommonSysdbOperations.listDirNamesInArrayList(EDBS_DIR, null);

      for (int i=0; i<database_ids.size(); i++)	{
        String id = (String)database_ids.get(i);
        Object detail = getDBProfile(id, false);

        // Each id is replaced in place by its profile, so ["a","b"] becomes [profile a, profile b]
        // and callers cast elements to EDBSProfile.
        database_ids.set(i, detail);
      }	
    } catch (xactSysdbException sde) {
      // Sysdb errors are logged, not rethrown, so callers always receive a list.
      Trace.log_str(Trace.ivr_ref, 1, 0, "Error reading DB profile "+ sde.getMessage());
    } catch (nativeSysdbException nse) {
      Trace.log_str(Trace.ivr_ref, 1, 0, "No EDBS profiles found "+nse.getMessage());
    }

    return database_ids;
  }

  /**
   * Inserts a profile in the SysDB
   *
   * @param profile The profile to add to the system.
   */
  public static void addDBProfile(CueAaaIntf aaa_interface, EDBSProfile profile) throws xactSysdbException, nativeSysdbException
  {
    // Registration writes the id to the parent's "add" attribute; its errors propagate, and
    // AddEDBSAction maps error codes 41 and 42 to duplicate-name and maximum-reached messages.
    CommonSysdbOperations.saveStringAttr(EDBS_DIR, "aeDsnDir", "add", profile.getId());
    GUIAccounting.auditConfig(aaa_interface, "Add EDBS Profile: " + profile.getId());
    saveDBProfile(aaa_interface, profile);
  }

  /**
   * Removes a profile from the SysDB
   *
   * @param id The id of the profile to remove.
   */
  public static void deleteDBProfile(String id) throws xactSysdbException, nativeSysdbException
  {
    // Only the id is written to the parent's "del" attribute; EDBSListAction does the auditing.
    CommonSysdbOperations.saveStringAttr(EDBS_DIR, "aeDsnDir", "del", id);
  }

  /**
   * Saves the profile to the SysDB
   *
   * @param profile The profile to save.
   */
  public static void saveDBProfile(CueAaaIntf aaa_interface, EDBSProfile profile) throws xactSysdbException, nativeSysdbException
  {
    String db_dir = EDBS_DIR + profile.getId();
    CommonSysdbOperations.saveStringAttr(db_dir, "dsn", "description", profile.getDescription());
    CommonSysdbOperations.saveStringAttr(db_dir, "dsn", "databaseType", profile.getDbType());
    CommonSysdbOperations.saveStringAttr(db_dir, "dsn", "dbname", profile.getDbName());
    CommonSysdbOperations.saveStringAttr(db_dir, "dsn", "hostname", profile.getHostname());
    
    // Don't save the port if it is invalid
    if (profile.getPort() >= 0) {
      CommonSysdbOperations.saveIntAttr(db_dir, "dsn", "port", profile.getPort());
    }
    
    CommonSysdbOperations.saveStringAttr(db_dir, "dsn", "username", profile.getUsername());
    
    // don't save the 'invalid' password
    if (profile.getPassword() != null) {
    	CommonSysdbOperations.saveStringAttr(db_dir, "dsn", "password", profile.getPassword(), false);
    }
    
    CommonSysdbOperations.saveIntAttr(db_dir, "dsn", "maxactive", profile.getMaxConnections());
    CommonSysdbOperations.saveIntAttr(db_dir, "dsn", "enabled", profile.getEnabled());
    // Write the end marker attribute after all other profile attributes
    CommonSysdbOperations.saveIntAttr(db_dir, "dsn", "aeEnd", 1);
    
    StringBuilder sb = new StringBuilder();
    sb.append("Save EDBS Profile: ");
    sb.append("Name: " + profile.getId());
    sb.append(": Description: " + profile.getDescription());
    sb.append(": Hostname: " + profile.getHostname());
    sb.append(": Port: " + profile.getPort());
    sb.append(": DB Type: " + profile.getDbType());
    sb.append(": DB Name: " + profile.getDbName());
    sb.append(": Username: " + profile.getUsername());
    // The password is masked so it never reaches the audit record.
    sb.append(": Password: " + "*****");
    sb.append(": Connections: " + profile.getMaxConnections());
    sb.append(": Enabled: " + profile.getEnabled());
    
    GUIAccounting.auditConfig(aaa_interface, sb.toString());    

    // Hashtable.put throws NullPointerException on a null name or value; with duplicate names the
    // later value is kept, though both are audited.
    Hashtable<String, String> parameters = new Hashtable<String, String>();
    EDBSParameter param;

    ArrayList param_list = profile.getParameters();
    for (int i = 0; i < param_list.size(); i++) {
      param = (EDBSParameter)param_list.get(i);
      parameters.put(param.getName(), param.getValue());
      GUIAccounting.auditConfig(aaa_interface, "Save EDBS Profile: " + 
          "Name: " + profile.getId() + 
          ": Param: " + param.getName() + 
          ": Value: " + param.getValue());
    }

    // Any write failure is logged and rethrown as xactSysdbException carrying the message, so the
    // callers' sysdbException handlers show it; attributes already written stay.
    try {
      com.cisco.aesop.wfutil.EDBSHelper.writeDriverData(profile.getId(), parameters);
    } catch (Exception e) {
      Trace.log_str(Trace.ivr_ref, 1, 0, "writeDriverData: "+e.getMessage());
      throw new xactSysdbException(e.getMessage());
    }

  }

  private static final String EDBS_DIR = "/sw/apps/wf/ccnapps/applications/craAesop/dsn/";
}

/*
 * Keeps application configuration in sysdb, with each application stored as a directory under the
 * craAesop applications path. Its settings live in the attribute groups "app", "cfgVars" and
 * "cfgVarsType". Creating or deleting an application writes a command string to aeApplicationDir
 * on the parent directory, chosen by type: add or addivr, del or delivr. Attribute writes then
 * fill the application's own directory, and aeEnd=1 is written last. The type is read back from
 * the stored privilege value. Sysdb failures become RestException codes per operation, from 6010
 * to 6018, with the sysdb errcode appended for xactSysdbException. Codes 997, 998 and 999 cover
 * bad input, duplicates and missing applications.
 */
package com.cisco.aesop.rest.resource.application;

import com.cisco.aesop.rest.model.application.Application;
import com.cisco.aesop.rest.model.application.ApplicationType;
import com.cisco.aesop.rest.model.application.OptionalParameter;
import com.cisco.aesop.rest.model.base.BaseElement;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.wfcommon.SysdbCRSConstants;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;
import java.util.Iterator;

public class ApplicationHelper extends CommonSysdbOperations implements SysdbCRSConstants{
    private static VMResourcesTracer tracer = VMResourcesTracer.tracer;
    private static String tracer_prefix = "rest.resource.application.ApplicationHelper";
    
    public static void createApp(Application app) throws RestException {
      // Set before the try so the catch message can always include a name.
      String appName = "";
        try {
            appName = app.getAppName();
            // A null or empty name is rejected with 997 before any sysdb access.
            if (appName == null || "".equalsIgnoreCase(appName)) {
                throw new RestException(997, "Application Name can not be null or empty");
            }
            // The duplicate check relies on the directory already existing. An existing name fails
            // with 998.
            if (appExists(appName)) {
                String retVal = "An application with name " + appName + " already exists";
                tracer.info(tracer_prefix + ".createApp(): "+retVal);
                throw new RestException(998, retVal);
            }
            ApplicationType appType = app.getAppType();
            // A missing type counts as AA, so a request without appType is registered with "add".
            if (appType == null || appType.equals(ApplicationType.AA)) {
            	saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "add", appName);
            	tracer.info(tracer_prefix + ".createApp(): "+"Application create AA type");
            }
            else {
            	saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "addivr", appName);
            	tracer.info(tracer_prefix + ".createApp(): "+"Application create IVR type");
            }
            // This runs after registration. A failure here surfaces as 6012 rather than 6010, and
            // the registration is then removed again.
            try {
                writeAppAttributes(app);
            } catch (RestException re) {
                // The removal command mirrors the registration command, del for add and delivr for
                // addivr. If the removal itself fails it is only traced, and the original write
                // error is rethrown.
                try {
                    if (appType == null || appType.equals(ApplicationType.AA)) {
                        saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "del", appName);
                    } else {
                        saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "delivr", appName);
                    }
                } catch (com.cisco.aesop.sysdb.sysdbException de) {
                    tracer.exception(tracer_prefix + ".createApp(): " + "Application removal failed for " + appName, de);
                }
                throw re;
            }
        }catch(com.cisco.aesop.sysdb.sysdbException e) {
              String retVal = "Application create failed for applcation name " + appName;
              tracer.exception(tracer_prefix + ".createApp(): "+retVal, e);
              if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
                  String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
                  tracer.error(tracer_prefix + ".createApp(): " + errmsg);
                  throw new RestException(6010, retVal, e.getMessage() + errmsg);            	
              }
            throw new RestException(6010, retVal, e.getMessage());
        }
    }
    
    public static ArrayList<BaseElement> getApplications(FieldsSet fields, String appType) throws RestException  {
    	ApplicationType type = null;
    	// Null or blank means no filter. " IVR " trims to IVR, but valueOf is case-sensitive, so
    	// "ivr" fails with 997.
    	if (appType != null && appType.trim().length() > 0) {
    		try {
    		   type = ApplicationType.valueOf(appType.trim());
            } catch (IllegalArgumentException e) {
            	throw new RestException(997, appType + " - Invalid application type");   	
            }
    	}
    	// With a filter, each directory's type is read once here. Each matching application is
    	// then read again in full below.
    	ArrayList<String> applications = listApplicationNames(type);
    	tracer.info(tracer_prefix + ".getAllApplications(): "+ "Number of applications found " + applications.size());
    	ArrayList<BaseElement> retApps = new ArrayList<BaseElement>(applications.size());
    	for (String app: applications) {
    		// One failing read aborts the whole list with that read's RestException, so no partial
    		// list is returned.
    		BaseElement readApp = readApplication(app, fields);
    		retApps.add(readApp);
    	}
    	
    	return retApps;
    }
    
    public static Application getApplication(String name, FieldsSet fields) throws RestException {
    	// appExists maps any lookup error to false, so a sysdb fault here surfaces as 999 "not
    	// found".
    	if (appExists(name)) {
    		return readApplication(name, fields);
    	} else {
            String retVal = "Application " + name + " not found";
            tracer.info(tracer_prefix + ".getApplication(): "+retVal);
            throw new RestException(999, retVal);    		
    	}
    }
    
    public static void updateApp(Application updatedApp) throws RestException {
        String appName = updatedApp.getAppName();
        // The application is not registered again. Only the attributes present in the request are
        // overwritten in its existing directory.
        if (!appExists(appName)) {
             String retVal = "Application with name " + appName + " not found";
             tracer.info(tracer_prefix + ".updateApp(): "+retVal);
             throw new RestException(999, retVal);
        }
        writeAppAttributes(updatedApp);
    }
    
    public static void deleteApp(String appName) throws RestException {
        tracer.info(tracer_prefix + ".deleteApp(): "+" Application DELETE called");
        if (!appExists(appName)) {
            String retVal = "Application with name " + appName + " not found";
            tracer.info(tracer_prefix + ".deleteApp(): "+retVal);
            throw new RestException(999, retVal);
       }
        
        try {
        	// The delete command follows the stored privilege value, not anything in the request.
        	// For example, privilege 2 leads to "delivr".
        	if (getApplicationType(appName).equals(ApplicationType.IVR)) {
        		saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "delivr", appName);
        		tracer.info(tracer_prefix + ".deleteApp(): "+ "Deleting IVR Application" + appName);	
        	} else {
        		saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "del", appName);
        		tracer.info(tracer_prefix + ".deleteApp(): "+ "Deleting AA Application" + appName);
        	}
        } catch (com.cisco.aesop.sysdb.sysdbException e) {
            String retVal = "Application delete failed for app name " + appName;
            tracer.exception(tracer_prefix + ".deleteApp(): "+retVal, e);
            if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
                String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
                tracer.error(tracer_prefix + ".deleteApp():" + errmsg);
                throw new RestException(6013, retVal, e.getMessage() + errmsg);
            }
            throw new RestException(6013, retVal, e.getMessage());
        }
    }

    /**
     * Any exception, including a sysdb error, is reported as "does not exist".
     */
    private static boolean appExists(String appName) {
        try {
            return isDir("/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName);
        } catch (Exception e) {
            return false;
        }
    }
    private static void writeAppAttributes(Application app) throws RestException {
            String appName = app.getAppName();
        try {
            // The location ends with a slash. Every write below goes into this application's
            // directory.
            String location = "/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName +"/"; 
            tracer.info(tracer_prefix + "updateApp():"+location);
            
            Boolean appEnabled = app.getEnabled();
            // A null value leaves the stored flag unchanged. true is stored as 1 and false as 0,
            // and readApplication maps only 1 back to true.
            if (appEnabled != null) {
            	if (appEnabled) {
            		saveIntAttr(location, "app", "enabled", 1);
            	} else {
            		saveIntAttr(location, "app", "enabled", 0);            		
            	}
            }
            Integer maxSessions = app.getMaxSessions();
            // Each optional field follows the same rule: null means keep the stored value, so a
            // partial update touches only what it carries.
            if (maxSessions != null) {
                saveIntAttr(location, "app", "maxSessions", maxSessions);
            }
            String appDesc = app.getAppDescription();
            if (appDesc != null) {
                saveStringAttr(location, "app", "description", appDesc);
            }
            String scriptName = app.getScriptName();
            if (scriptName != null) {
                saveStringAttr(location, "app", "script", scriptName);
            }
            // The parameters are saved before aeEnd. aeEnd=1 is written last, so it is skipped
            // whenever an earlier write throws.
            saveCfgVars(app.getCfgVars(), appName);
            saveIntAttr(location, "app", "aeEnd", 1);
            
        } catch (com.cisco.aesop.sysdb.sysdbException e) {
            String retVal = "Failed to update application " + appName;
            tracer.exception(tracer_prefix + ".writeAppAttributes(): " + retVal, e);
            if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
                String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
                tracer.error(tracer_prefix + ".writeAppAttributes():" + errmsg);
                throw new RestException(6012, retVal, e.getMessage() + errmsg);
            }
        	
            throw new RestException(6012, retVal, e.getMessage());
        }    	
    }
    
    /**
     * With null fields every attribute is loaded. With an empty set only the name and URI are
     * returned. Otherwise only the listed names are loaded, so {enabled} gives the name, URI and
     * enabled flag.
     */
    private static Application readApplication(String name, FieldsSet fields) throws RestException {
      try {
        Application app = new Application();
        String location = "/sw/apps/wf/ccnapps/applications/craAesop/applications/" + name;
        app.setAppName(name);
        app.setResourceURI(AppResource.getApplicationURI(name));
        if (fields != null && fields.isEmpty()) {
        	//Lists only application name and URI
        	return app;
        }
        //Retrieve the requested application attributes
        if (fields == null || fields.contains("appType")) { //If no fields are specified fetch all fields of application
        	app.setAppType(getApplicationType(name));
        }
        if (fields == null || fields.contains("appDescription")) {
            app.setAppDescription(loadStringAttr(location, "app", "description"));
        }
        if (fields == null || fields.contains("enabled")) {
        	// Any stored value other than exactly 1, such as 0 or 2, reads as disabled.
        	boolean enabled = (loadIntAttr(location, "app", "enabled") == 1);
        	app.setEnabled(enabled);
        }
        if (fields == null || fields.contains("maxSessions")) {
            app.setMaxSessions(new Integer(loadIntAttr(location, "app", "maxSessions")));
        }
        if (fields == null || fields.contains("scriptName")) {
            app.setScriptName(loadStringAttr(location, "app", "script"));
        }
        if (fields == null || fields.contains("cfgVars")) {
        	// Each parameter costs two further reads, one for its type and one for its value.
        	app.setCfgVars(readCfgVars(name));
        }
        return app;
      }catch (com.cisco.aesop.sysdb.sysdbException e) {
          String retVal = "Application retrieval failed for " + name;
          tracer.exception(tracer_prefix + ".readApplication(): "+retVal, e);
          if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
              String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
              tracer.error(tracer_prefix + ".readApplication():" + errmsg);
              throw new RestException(6011, retVal, e.getMessage() + errmsg);
          }
          throw new RestException(6011, retVal, e.getMessage());
      }
    }
    
    /**
     * Synchronized on the class, so concurrent parameter reads for any application run one at a
     * time. The names come from the cfgVars group, and each name's type and value are read
     * separately.
     */
    private static synchronized ArrayList<OptionalParameter> readCfgVars(String appName) throws RestException {
      tracer.info(tracer_prefix + ".loadCfgVars(): "+ "Loading config vars for Application" + appName);
      String location = "/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName;
      ArrayList<String> paramNames;
      try {
          paramNames = listAttributeNames(location, "cfgVars");
      } catch (com.cisco.aesop.sysdb.nativeSysdbException e) {
            String retVal = "Failed to retrieve the parameters list for applications " + appName;
            tracer.exception(tracer_prefix + ".loadCfgVars(): ", e);
            throw new RestException(6016, retVal, e.getMessage());
      }
      if (paramNames != null && paramNames.size() != 0) {     //Our parameter list is not null or empty.
          ArrayList<OptionalParameter> retparams = new ArrayList<OptionalParameter>(paramNames.size());
          // Declared outside the loop so the 6017 message can name the parameter whose read
          // failed.
          String currName = null;
          try {
            Iterator<String> itr = paramNames.iterator();
            while (itr.hasNext()) {
                 currName = itr.next();
                 String type = loadStringAttr(location, "cfgVarsType", currName);
                 String value = loadStringAttr(location, "cfgVars", currName);
                 OptionalParameter param = new OptionalParameter(currName, type, value);
                 retparams.add(param);
            }
          } catch (com.cisco.aesop.sysdb.sysdbException e) {
              String retVal = appName + " - Failed to read detail for parameter" + currName;
              tracer.exception(tracer_prefix + ".loadCfgVars(): " + retVal, e);
              if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
                  String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
                  tracer.error(tracer_prefix + ".loadCfgVars():" + errmsg);
                  throw new RestException(6017, retVal, e.getMessage() + errmsg);
              }
              throw new RestException(6017, retVal, e.getMessage());
          }
          return retparams;
      } else {
          // When there are no parameters the result is an empty list, never null, so callers can
          // iterate it without a check.
          return new ArrayList<OptionalParameter>(0);
      }
    }
    private static void saveCfgVars(ArrayList<OptionalParameter> cfgVars, String appName) throws RestException {
      tracer.info(tracer_prefix + ".saveCfgVars(): " +"Saving config vars for Applicaiton" + appName);
      // A null list leaves the stored parameters untouched. Parameters missing from a non-null
      // list are not removed either.
      if (cfgVars == null)
          return;
      String location = "/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName + "/"; 
      for (int i = 0; i < cfgVars.size(); i ++) {
          OptionalParameter currParam = cfgVars.get(i);
          String currName = currParam.getName();
          try {
              // Entries with a null name or value are skipped without error. Only the value is
              // written, and cfgVarsType is left as stored.
              if (null != currName && currParam.getValue() != null) {
                  saveStringAttr(location, "cfgVars", currName, currParam.getValue());
              }
          } catch (com.cisco.aesop.sysdb.sysdbException e) {
              String retVal = "Failed to update application - " + appName + " for parameter - " + currName + " value - " + currParam.getValue();
              tracer.exception(tracer_prefix + ".saveCfgVars(): " + retVal, e);
              if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
                  String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
                  tracer.error(tracer_prefix + ".saveCfgVars():" + errmsg);
                  throw new RestException(6018, retVal, e.getMessage() + errmsg);
              }
              throw new RestException(6018, retVal, e.getMessage());
          }
      }
    
    }
    
    private static ArrayList<String> listApplicationNames(ApplicationType type) throws RestException {
        try {
            // Each child directory of the applications path is taken as one application name.
            String[] dirNames = listDirNames("/sw/apps/wf/ccnapps/applications/craAesop/applications");
            if (dirNames == null || dirNames.length == 0) {
            	return new ArrayList<String>(0);
            }
            ArrayList<String> onlyChildDirs;
            // The list is presized only when unfiltered, because then every directory is kept.
            if (type == null)
                onlyChildDirs = new ArrayList<String>(dirNames.length);
            else
            	onlyChildDirs = new ArrayList<String>();

            for (String currDir: dirNames) {
            	// Filtering reads each directory's privilege value. One failed read aborts the
            	// listing with 6014.
            	if (type == null || type == getApplicationType(currDir))
                         onlyChildDirs.add(currDir);
            }
            
            return onlyChildDirs;
        } catch (com.cisco.aesop.sysdb.nativeSysdbException e) {
            String retVal = "Failed to retrieve the list of applications";
            tracer.exception(tracer_prefix + ".listApplicationNames(): ", e);
            throw new RestException(6015, retVal, e.getMessage());
        }
    }
    
    private static ApplicationType getApplicationType(String appName) throws RestException  {
        try {
        	// The type is derived from the stored privilege: 2 maps to IVR and any other value
        	// maps to AA.
        	int privilege = loadIntAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName, "app", "privilege"); 
            if (privilege == 2) {
                return ApplicationType.IVR;
            } else {
                return ApplicationType.AA;
            }
        } catch (com.cisco.aesop.sysdb.sysdbException e) {
            String retVal = "Failed to determine application type for application - " + appName;
            tracer.exception(tracer_prefix + ".getApplicationType(): " + retVal, e);
            if (e instanceof com.cisco.aesop.sysdb.xactSysdbException) {
                String errmsg = " (errCode: " + ((com.cisco.aesop.sysdb.xactSysdbException)e).errcode() + ")";
                tracer.error(tracer_prefix + ".getApplicationType():" + errmsg);
                throw new RestException(6014, retVal, e.getMessage() + errmsg);
            }
        	
            throw new RestException(6014, retVal, e.getMessage());
        }
    	
    }
}

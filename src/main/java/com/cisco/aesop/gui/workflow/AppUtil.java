/*
 * Provides the workflow GUI's helpers for applications, triggers and scripts, forwarding almost
 * every read and write to the static SysdbCRSRepository. Triggers live in two limbs, jtapi and
 * sip, and each lookup, existence check or save picks the limb from a type string or from the
 * configuration's type field. Several helpers reuse one TriggerConfiguration and change its type
 * between writes, so the order of those writes decides the object's final state. The methods
 * marked synchronized share the class lock, so those lookups and saves do not interleave with each
 * other.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.core.SystemPreferences;

import java.util.ArrayList;

/**
   * <p> Description: Utility functions for applications, triggers and scripts</p>
   * 
   * <p> Title: com.cisco.aesop.gui.workflow.AppUtil</p>
   *
   */
public class AppUtil {

    /**
     * Application names matched against trigger and application entries; VMSubscriber picks the
     * trigger in getVMNumber and DefaultAAName names the application that saveAAApplication
     * writes.
     */
    public static final String MWIApplication = "ciscomwiapplication";
    public static final String VMSubscriber = "voicemail";
	public static final String PromptManagement = "promptmgmt";
	public static final String APP_MSGNOTIF = "msgnotification";
    public static final String DefaultAAName = "autoattendant";
    /**
     * System script names that listScripts always leaves out of its result.
     */
    private static final String MWIScript = "setmwi.aef"; 
    private static final String VMScript = "voicebrowser.aef"; 
    private static final String PMScript = "promptmgmt.aef";
    private static final String CAGScript = "checkaltgreet.aef";
    
    /**
     *Returns a list of the configuration variables from the 
     * workflow configuration
     * @return ArrayList of Optional Parameters 
     */
    public static ArrayList getConfigVarFromWf(String appName) throws AVMException {
        ArrayList cfgVars = new ArrayList();

        // Null or empty names throw IllegalArgumentException instead of returning an empty list;
        // otherwise the repository's list replaces the initial one.
        if (appName!=null && appName.length()!=0) {
            cfgVars = SysdbCRSRepository.getCfgVars(appName, true);
        } else {
            throw new IllegalArgumentException("getConfigVarFromWf's argument is null or empty");
        }

        return cfgVars;
    }

    /**
     * Get SIP Trigger for an application.
     * Returns a trigger with default values if none exists
     * @return Trigger Configuration
     */
    public static synchronized TriggerConfiguration getSipTriggerAssociated(String appName) throws AVMException {
        // Scans SIP triggers in listed order and loads the first one whose application name equals
        // appName into trigCfg; later matches are ignored.
        String[] sipTrigNames=SysdbCRSRepository.listSipTriggerNames();
        TriggerConfiguration trigCfg=new TriggerConfiguration();
        for (int i = 0; i < sipTrigNames.length; i++) {
            if (SysdbCRSRepository.getTriggerAppName("sip",sipTrigNames[i]).equals(appName)) {
                SysdbCRSRepository.loadTriggerConfig(true,trigCfg,sipTrigNames[i],"sip");
                return trigCfg;
            }
        }
        //trig not found, set the defaults
        trigCfg = new TriggerConfiguration();
        // No SIP trigger points at appName, so a fresh object with defaults and type sip is
        // returned; callers always get a non-null configuration.
        setTriggerDefaults(trigCfg);
        trigCfg.setType("sip");
        return trigCfg;
    }

   /**
     * Get JTAPI Trigger for an application.
     * Returns a trigger with default values if none exists
     * @return Trigger Configuration
     */
    public static synchronized TriggerConfiguration getJtapiTriggerAssociated(String appName) throws AVMException {
        TriggerConfiguration trigCfg=new TriggerConfiguration();
        String[] jtapiTrigNames=SysdbCRSRepository.listJtapiTriggerNames();
        // Same lookup as the SIP version but over JTAPI trigger names; the default result has type
        // jtapi.
        for (int i = 0; i < jtapiTrigNames.length; i++) {
            if (SysdbCRSRepository.getTriggerAppName("jtapi",jtapiTrigNames[i]).equals(appName)) {
                SysdbCRSRepository.loadTriggerConfig(true,trigCfg,jtapiTrigNames[i],"jtapi");
                return trigCfg;
            }
        }
        //trig not found, set the defaults
        trigCfg = new TriggerConfiguration();
        setTriggerDefaults(trigCfg);
        trigCfg.setType("jtapi");
        return trigCfg;
    }

    /**
     * Utility function to save trigger in both JTAPI & SIP limb.
     */
    public static synchronized void saveBothTriggers(TriggerConfiguration trigCfg) throws AVMException {

                //Save the JTAPI trigger also
                if (SystemPreferences.getApplicationMode() == SystemPreferences.MODE_CCM) {
                    // The JTAPI copy is written only in CCM application mode; the same object is
                    // reused, so its type is overwritten here and again below.
                    trigCfg.setType("jtapi");
                    SysdbCRSRepository.updateTriggerConfig(trigCfg);
                }

                //Save the sip trigger also.
                trigCfg.setType("sip");
                // Always written, and written last, which leaves the caller's trigCfg with type
                // sip after the call; both writes use update, not save.
                SysdbCRSRepository.updateTriggerConfig(trigCfg);
        
    }
    
    /**
     * Returns a newly created ApplicationConfiguration object filled with values for an application
     * from the sysdb tree
     */
    public static ApplicationConfiguration getApplication(boolean isActive, String appName) throws nativeSysdbException, xactSysdbException {
        // Loads into a new object on each call, so callers can change the result without touching
        // other copies; isActive is passed through unchanged.
        ApplicationConfiguration appcfg = new ApplicationConfiguration();
        SysdbCRSRepository.loadApplicationConfig(isActive, appcfg, appName);
        return appcfg;
    }

    /**
     * Delete a trigger of the given type
     * @param triggerName
     */
    public static void deleteTrigger(String trigType, String triggerName) throws AVMException {
        
        // A null or empty trigger name is a silent no-op. trigType must be non-null; it is matched
        // case-insensitively, and values other than jtapi or sip delete nothing.
        if (triggerName == null || triggerName.equals("")) {
            return;
        }
        
        if (trigType.equalsIgnoreCase("jtapi")) {
            SysdbCRSRepository.deleteTriggerConfig(triggerName, "jtapi");
        }
        if (trigType.equalsIgnoreCase("sip")) {
            SysdbCRSRepository.deleteTriggerConfig(triggerName, "sip");
        }

    }   

    public static synchronized boolean isAppExists(String appName) {

        return SysdbCRSRepository.isAppExists(appName);

    }

    public static synchronized boolean isTrigExists(String trigName) {

            // The JTAPI limb is queried first and the SIP limb only when no JTAPI trigger has this
            // name; a hit in either returns true.
            if (!isJtapiTrigExists(trigName)) {
                return isSipTrigExists(trigName);
            } else {
                return true;
            }

    }

    public static synchronized boolean isJtapiTrigExists(String trigName) {

        return SysdbCRSRepository.isTrigExists(trigName,"jtapi");
    }

    public static synchronized boolean isSipTrigExists(String trigName) {

        return SysdbCRSRepository.isTrigExists(trigName,"sip");

    }

     public static ArrayList listScripts(int mode) throws AVMException
            {

 ArrayList avmScripts = new ArrayList();

 // Names come back in repository order; mode 1 also drops privilege-2 scripts, and in every mode
 // the system scripts below are removed.
 String[] sysdbScripts = SysdbCRSRepository.listScriptNames();
 for (int i=0; i<sysdbScripts.length; i++)
 {
     
     // in mode 1, scripts with privilege 2 are skipped
     if(mode==1  && SysdbCRSRepository.getScriptPrivilege(sysdbScripts[i]) == 2)
     continue;

     //check to restrict the access of system script  
	if(sysdbScripts[i].equals(MWIScript)) continue;
	if(sysdbScripts[i].equals(PMScript)) continue;
	if(sysdbScripts[i].equals(CAGScript)) continue;
	if(sysdbScripts[i].equals(VMScript)) continue;
    // Two more system scripts are hidden by literal name rather than by the constants above.
    if(sysdbScripts[i].equals("msgnotify.aef"))continue; //check to restrict the access of message notification system script
    if(sysdbScripts[i].equals("xfermailbox.aef")) continue;
    
                avmScripts.add(sysdbScripts[i]);

 }
 return avmScripts;
 }   
    
     public static void saveTrigger(TriggerConfiguration trigCfg) throws AVMException {
        String type = trigCfg.getType();

        // Chooses update when a trigger of this type and name already exists, otherwise save; a
        // type other than jtapi or sip (case-insensitive) writes nothing.
        if (type.equalsIgnoreCase("jtapi")) {
            if (isJtapiTrigExists(trigCfg.getTriggerName()))
                SysdbCRSRepository.updateTriggerConfig(trigCfg);
            else
                SysdbCRSRepository.saveTriggerConfig(trigCfg);
            } else if (type.equalsIgnoreCase("sip")) {
                        if (isSipTrigExists(trigCfg.getTriggerName())) {
                        SysdbCRSRepository.updateTriggerConfig(trigCfg);
            } else {
                SysdbCRSRepository.saveTriggerConfig(trigCfg);
            }
        }
    }
     
    public static void saveStandardApplication(String appName,String number, int maxSessions, boolean sipDN, boolean jtapiDN) throws AVMException {

                // One configuration object serves both writes: the JTAPI trigger is saved first,
                // then the type is switched and the same data saved as SIP. Example: number 1000
                // with both flags true yields a jtapi and a sip trigger named 1000 for appName,
                // each with maxSessions.
                TriggerConfiguration trigCfg=new TriggerConfiguration();
                setTriggerDefaults(trigCfg);
                trigCfg.setTriggerName(number);
                trigCfg.setAppName(appName);
                trigCfg.setMaxSession(maxSessions);
                if (jtapiDN) {
                    trigCfg.setType("jtapi");
                    saveTrigger(trigCfg);
                }
                if (sipDN) {
                    trigCfg.setType("sip");
                    saveTrigger(trigCfg);
                }
            
        }
        
   public static void saveAAApplication(CueAaaIntf aaa,String operator) throws AVMException
    {
        // Builds the default auto attendant application: script aa.aef, enabled set to 1, and a
        // single string parameter operExtn holding the operator extension.
        ApplicationConfiguration appcfg=new ApplicationConfiguration();

        appcfg.setAppName(DefaultAAName);
        appcfg.setAppDescription(DefaultAAName);
        appcfg.setScriptName("aa.aef");  
        appcfg.setEnabled(1); 
        OptionalParameter opOper=new OptionalParameter("operExtn","java.lang.String",operator);
        ArrayList cfgVars=new ArrayList();
        cfgVars.add(opOper);

        appcfg.setCfgVars(cfgVars);
        // Updates when an application with this name exists, else creates it; both calls receive
        // aaa.
        if (AppUtil.isAppExists(appcfg.getAppName()))
            SysdbCRSRepository.updateApplicationConfig(aaa, appcfg);
        else
            SysdbCRSRepository.saveApplicationConfig(aaa,appcfg);
         
    }

    public static void setTriggerDefaults(TriggerConfiguration trigCfg) {

        // The locale is the only field given a default here.
        trigCfg.setLocale(""); 

	}

	public static String getVMNumber(){
	   try{
		 // Returns the first SIP trigger bound to the voicemail application, or an empty string if
		 // none exists or the trigger list cannot be read.
		 String[] sipTrigNames = SysdbCRSRepository.listSipTriggerNames();
         for (int i = 0; i < sipTrigNames.length; i++) {
                        if (SysdbCRSRepository.getTriggerAppName("sip",sipTrigNames[i]).equals(VMSubscriber))
				  return sipTrigNames[i];
         }
	 }catch(AVMException e){
	   return ""; 
	 }

	   return "";
	}
	
	public static ArrayList getSipNumbersForApplication(String appName){
	   // Collects every SIP trigger name bound to appName. An AVMException is swallowed, so the
	   // list may be empty or hold only the matches found before the failure.
	   ArrayList sipNums = new ArrayList();
	  	try {
           String[] sipTrigNames=SysdbCRSRepository.listSipTriggerNames();
           for (int i = 0; i < sipTrigNames.length; i++) {
	        if (SysdbCRSRepository.getTriggerAppName("sip",sipTrigNames[i]).equals(appName)) 
		     sipNums.add(sipTrigNames[i]);
	          }
	 	} catch (AVMException e) { 

	 	}
		return sipNums;
	}
	
    /**
     * A trigger name is valid when it consists only of digits.
     */
    public static boolean isValidTriggerName(String trigName) {
        // Stops at the first non-digit: 1234 is valid, and 12a4 stops at index 2. An empty name
        // passes because the loop never runs, and a null name throws NullPointerException.
        boolean valid=true;
        for (int i=0;i<trigName.length();i++) {
            if (!Character.isDigit(trigName.charAt(i))) {
                valid=false;
                break;
            }
        }
        return valid;
    }

}

/*
 * Holds the SYSDB path strings and key names used by the workflow GUI code, along with upload
 * directories and a few integer codes. The composite paths are built from the three base
 * directories and PROFILE when the interface is initialized. TriggerUtil appends "/" and a trigger
 * type to SYSDB_TRIGGERS to reach each type's directory.
 */
package com.cisco.aesop.gui.workflow;

public interface SysdbCRSConstants {

   public static final String SYSDB_APP_BASE = "/sw/apps/wf/ccnapps/applications/";
   public static final String SYSDB_WF_BASE = "/sw/apps/wf/ccnapps/workflows/";
   public static final String SYSDB_CFG_BASE = "/sw/apps/wf/ccnapps/configurations/";

   public static final String PROFILE = "craAesop";

   public static final String SCRIPT_ACTIVE = SYSDB_WF_BASE + PROFILE + "/active/";

   public static final String SYSDB_APP =
   SYSDB_APP_BASE + PROFILE + "/applications";

   /**
    * TriggerUtil lists SYSDB_TRIGGERS + "/" + TRIGGER_SIP, so the sip trigger directory path ends
    * in "/ccnwfapp/triggers/sip".
    */
   public static final String SYSDB_TRIGGERS =
      SYSDB_CFG_BASE + PROFILE + "/ccnwfapp/triggers";

   /**
    * These strings are both directory names under SYSDB_TRIGGERS and TriggerConfiguration type
    * values. TRIGGER_SIP_AND_JTAPI has no directory of its own: saveTrigger stores such a trigger
    * once in each of the sip and jtapi directories.
    */
   public static final String TRIGGER_JTAPI = "jtapi";
   public static final String TRIGGER_SIP = "sip";
   public static final String TRIGGER_HTTP = "http";
   public static final String TRIGGER_SIP_AND_JTAPI="sip_jtapi";

   public static final String APP_ID = "applicationId";
   public static final String APP_TYPE = "applicationType";
   public static final String APP_DESCRIPTION = "description";
   public static final String APP_ENABLED = "enabled";
   public static final String APP_MAXSESSIONS = "maxSessions";
   public static final String APP_SCRIPT = "script";
   public static final String APP_CFGVARS = "cfgVars";
   public static final String APP_CFGVARSTYPE = "cfgVarsType";

   public static final String TRIG_APPNAME ="applicationName";
   public static final String TRIG_CCG ="callControlGroup";
   public static final String TRIG_ENABLE = "enabled";
   public static final String TRIG_IDLETIMEOUT = "idleTimeout";
   public static final String TRIG_LOCALE = "locale";
   /**
    * This key is singular "maxSession", unlike APP_MAXSESSIONS.
    */
   public static final String TRIG_MAXSESSIONS = "maxSession";
   public static final String TRIG_PDG = "primaryDialogGroup";
   public static final String TRIG_SDG = "secondaryDialogGroup";
   public static final String TRIG_TYPE = "triggerType";

   public static final String SYSDB_PROMPTS = "/sw/apps/wf/ccnapps/prompts/user";

   /*--- SIP Provider ----*/
   public static final String PROVIDER =
      "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/";


   public static final String SIPMWIMETHOD_SIPNOTIFY= "sub-notify";
   public static final String SIPMWIMETHOD_UNSOLICITED= "unsolicited";
   public static final String SIPMWIMETHOD_OUTCALL =  "outcall";

   /*aesop uploads scripts and prompts to this directory*/
   public static final String UPLOAD_PROMPTDIR = "/tmp/prompts/";
   public static final String UPLOAD_SCRIPTDIR = "/tmp/scripts/";

   public static final int PRIVILEGE_TYPE_AA = 1;
   public static final int PRIVILEGE_TYPE_IVR = 2;
   public static final int UNKNOWNERROR = 1;

}

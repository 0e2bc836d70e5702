/*
 * Shared constants for a workflow application store: sysdb directory paths, field keys for
 * application and trigger records, trigger type and MWI method names, upload directories, and
 * privilege and application type codes. Several paths are built by joining a base with PROFILE, so
 * changing PROFILE moves them together. PROVIDER and HOLIDAY_DIR spell the profile segment out
 * literally and do not follow.
 */
package com.cisco.aesop.rest.wfcommon;

public interface SysdbCRSConstants {

	/*
	 * Sysdb Paths
	 */
	public static final String SYSDB_APP_BASE = "/sw/apps/wf/ccnapps/applications/";
	/**
	 * The base paths end with a slash, so PROFILE is appended without a separator; SCRIPT_ACTIVE
	 * becomes "/sw/apps/wf/ccnapps/workflows/craAesop/active/".
	 */
	public static final String SYSDB_WF_BASE = "/sw/apps/wf/ccnapps/workflows/";
	public static final String SYSDB_CFG_BASE = "/sw/apps/wf/ccnapps/configurations/";
	/**
	 * Only SCRIPT_ACTIVE ends with a slash; SYSDB_APP and SYSDB_TRIGGERS do not.
	 */
	public static final String PROFILE = "craAesop";

	// workflow dir
	public static final String SCRIPT_ACTIVE = SYSDB_WF_BASE + PROFILE + "/active/";

	// application dir
	public static final String SYSDB_APP = SYSDB_APP_BASE + PROFILE + "/applications";

	// trigger dir
	public static final String SYSDB_TRIGGERS = SYSDB_CFG_BASE + PROFILE + "/ccnwfapp/triggers";
	// trigger types
	public static final String TRIGGER_JTAPI = "jtapi";
	public static final String TRIGGER_SIP = "sip";
	public static final String TRIGGER_HTTP = "http";
	/**
	 * A single trigger type value covering both the sip and jtapi cases.
	 */
	public static final String TRIGGER_SIP_AND_JTAPI = "sip_jtapi";

	// application fields
	public static final String APP_ID = "applicationId";
	public static final String APP_TYPE = "applicationType";
	public static final String APP_DESCRIPTION = "description";
	/**
	 * Shares the key "enabled" with TRIG_ENABLE.
	 */
	public static final String APP_ENABLED = "enabled";
	public static final String APP_MAXSESSIONS = "maxSessions";
	public static final String APP_SCRIPT = "script";
	public static final String APP_CFGVARS = "cfgVars";
	public static final String APP_CFGVARSTYPE = "cfgVarsType";
	public static final String APP_PRIVILEGE = "privilege";

	// trigger fields
	public static final String TRIG_APPNAME = "applicationName";
	public static final String TRIG_CCG = "callControlGroup";
	public static final String TRIG_ENABLE = "enabled";
	public static final String TRIG_IDLETIMEOUT = "idleTimeout";
	public static final String TRIG_LOCALE = "locale";
	/**
	 * Spelled "maxSession", unlike APP_MAXSESSIONS, so the application and trigger keys are not
	 * interchangeable.
	 */
	public static final String TRIG_MAXSESSIONS = "maxSession";
	public static final String TRIG_PDG = "primaryDialogGroup";
	public static final String TRIG_SDG = "secondaryDialogGroup";
	public static final String TRIG_TYPE = "triggerType";

	// prompt dir
	public static final String SYSDB_PROMPTS = "/sw/apps/wf/ccnapps/prompts/user";

	// provider dir
	public static final String PROVIDER = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/";

	// sipMWIMethod values
	public static final String SIPMWIMETHOD_SIPNOTIFY = "sub-notify";	// SIP-Notify
	public static final String SIPMWIMETHOD_UNSOLICITED = "unsolicited";
	public static final String SIPMWIMETHOD_OUTCALL = "outcall"; // outcall

	// upload directories
	public static final String UPLOAD_PROMPTDIR = "/tmp/prompts/";
	/**
	 * Both upload paths end with a slash, so a file name can be appended directly.
	 */
	public static final String UPLOAD_SCRIPTDIR = "/tmp/scripts/";

	/* Privilege types */
	// AA-IVR
	public static final int PRIVILEGE_TYPE_AA = 1;
	/**
	 * Integer codes listed in the same AA-then-IVR order as the lowercase applicationType strings
	 * below.
	 */
	public static final int PRIVILEGE_TYPE_IVR = 2;
	
	/* applicationType */
	// AA-IVR
	public static final String APPTYPE_AA = "aa";
	public static final String APPTYPE_IVR = "ivr";
	
	/*
	 * Prompts
	 */
	public static final String PROMPTMGMT = "promptmgmt";
	
	/*
	 * Holiday
	 */
	public static final String HOLIDAY_DIR = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/holidays/";
	
}

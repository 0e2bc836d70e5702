/*
 * Reads and writes the historical reporting maintenance attributes in SysDB through
 * CommonSysdbOperations. Status comes from the maintStatus entry, and each command is written as
 * an "action,argument" string to the maintCmd attribute of the maintNowCMD entry.
 */
package com.cisco.aesop.gui.reporting;

import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

/**
 * This is a helper class for dealing with stuff specific to
 * Web Farm Reporting.
 *
 */
public class ReportingHelper
{
	/**
	 * The base directory that each call here passes along with an entry name and an attribute
	 * name.
	 */
	public static final String REPORTING_DIR = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/wfrmcm/hrdm/";

	/**
	 * PurgeAction treats the value "none" as idle.
	 */
	public static String getMaintStatus() throws sysdbException { return CommonSysdbOperations.loadStringAttr(REPORTING_DIR, "maintStatus", "maintInProg"); }
	public static void syncNow() throws nativeSysdbException, xactSysdbException { CommonSysdbOperations.saveStringAttr(REPORTING_DIR, "maintNowCMD", "maintCmd", "syncNow,0"); }
	/**
	 * For example, a purgeDays of "7" writes "purgeNow,7".
	 */
	public static void purgeNow(String purgeDays) throws nativeSysdbException, xactSysdbException { CommonSysdbOperations.saveStringAttr(REPORTING_DIR, "maintNowCMD", "maintCmd", "purgeNow," + purgeDays); }
}

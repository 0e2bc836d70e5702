/*
 * Reads and writes system settings kept in sysdb (application mode, call agent login, password and
 * PIN rules, monitor control flags, backup and restore status, network, time zone, language and
 * software info) through static wrappers over the inherited load and save helpers. Class
 * initialization caches the GUI's runtime application mode and, when it is set but differs from
 * the system-wide mode under /sw/limits, rewrites it to match. Getters mostly absorb sysdb
 * failures and return a fixed fallback value. Setters either wrap failures in AVMException, ignore
 * them, or let them propagate.
 */
package com.cisco.aesop.vmgui.core;

import com.cisco.aesop.gui.utilities.GUIDBAccess;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;

import java.util.StringTokenizer;

/**
 * A Utility class which reads and writes system settings in Sysdb
 */

public class SystemPreferences extends CommonSysdbOperations {

	/**
	 * Fallback policy value: getPasswordPolicy and getPinPolicy return DEFAULT_PASSWORD when the
	 * stored parameter does not parse as an integer.
	 */
	public static final int DEFAULT_PASSWORD = 1;
	public static final int DEFAULT_LANG = 2;
	public static final int DEFAULT_PASSLEN = 3;

	/**
	 * Application modes, stored in sysdb as the strings NONE, ITS and CCM; any other stored string
	 * is treated as MODE_NONE.
	 */
	public static final int MODE_NONE = 1;
	public static final int MODE_ITS = 2;
	public static final int MODE_CCM = 3;

	static {
		// The field declaration further down has no initializer, so whatever this block assigns
		// survives class initialization.
		m_nApplicationMode = MODE_NONE;
		try {
			String mode = loadStringAttr("/sw/apps/gui", "runtime",
					"applicationMode");
			// Any failure, including a null mode that makes equals throw, leaves the cache at
			// MODE_NONE.
			m_nApplicationMode = MODE_NONE;
			if (mode.equals("CCM")) {
				m_nApplicationMode = MODE_CCM;
			} else if (mode.equals("ITS")) {
				m_nApplicationMode = MODE_ITS;
			}
		} catch (Exception e) { // Sysdb not found
		}
		// Sync step: a configured GUI mode that disagrees with the system mode is overwritten. For
		// example, runtime "CCM" with limits "ITS" saves "ITS" to the runtime attribute and caches
		// MODE_ITS. If the limits read fails, the system mode is MODE_NONE and "NONE" is written.
		if ((getApplicationMode() != MODE_NONE)
				&& (getApplicationMode() != getSystemApplicationMode())) {
			setApplicationMode(getSystemApplicationMode());
		}
	}

	/**
	 * "ITS" and "CCM" map to their modes; any other string, a missing attribute or a sysdb failure
	 * gives MODE_NONE.
	 */
	public static int getSystemApplicationMode() {
		try {
			String mode = loadStringAttr("/sw/limits", "global",
					"applicationMode");
			if (mode.equals("ITS"))
				return MODE_ITS;
			else if (!mode.equals("CCM"))
				return MODE_NONE;
			else
				return MODE_CCM;
		} catch (Exception e) {
			// Sysdb not found
			return MODE_NONE;
		}
	}

	/**
	 * Only MODE_CCM and MODE_ITS are written; other values change nothing, and sysdb errors are
	 * silently dropped.
	 */
	public static void setSystemApplicationMode(int nApplicationMode) {
		try {
			if (nApplicationMode == MODE_CCM) {
				saveStringAttr("/sw/limits", "global", "applicationMode",
						"CCM");
			} else if (nApplicationMode == MODE_ITS) {
				saveStringAttr("/sw/limits", "global", "applicationMode",
						"ITS");
			}
		} catch (sysdbException sysE) {
		}
	}

	/**
	 * Cached GUI runtime mode, shared by the static initializer, getApplicationMode and
	 * setApplicationMode.
	 */
	private static int m_nApplicationMode;

	public static int getApplicationMode() {
		// Sysdb is re-read only while the cache is still MODE_NONE; once ITS or CCM is cached,
		// later calls return it without a read.
		if (m_nApplicationMode == MODE_NONE) {
			try {
				String mode = loadStringAttr("/sw/apps/gui", "runtime",
						"applicationMode");
				if ("ITS".equals(mode)) {
					m_nApplicationMode = MODE_ITS;
				} else if ("CCM".equals(mode)) {
					m_nApplicationMode = MODE_CCM;
				}
			} catch (sysdbException e) {
				// Sysdb not found
			}
		}
		return m_nApplicationMode;
	}

	/**
	 * Writes the runtime mode string and then updates the cache.
	 */
	public static void setApplicationMode(int nApplicationMode) {
		try {
			if (nApplicationMode == MODE_NONE) {
				saveStringAttr("/sw/apps/gui", "runtime", "applicationMode",
						"NONE");
			} else if (nApplicationMode == MODE_CCM) {
				saveStringAttr("/sw/apps/gui", "runtime", "applicationMode",
						"CCM");
			} else if (nApplicationMode == MODE_ITS) {
				saveStringAttr("/sw/apps/gui", "runtime", "applicationMode",
						"ITS");
			}
			// The cache is reached only when no sysdbException was thrown, so a failed save leaves
			// the previous cached mode in place.
			m_nApplicationMode = nApplicationMode;
		} catch (sysdbException sysE) {
		}
	}

	/**
	 * Returns the first comma-separated entry of the JTAPI provider address, e.g. "hostA,hostB"
	 * gives "hostA". An empty value or any failure gives "".
	 */
	public static String getCAHostname() {
		String hostname = "";
		try {
			StringTokenizer tokenizer = new StringTokenizer(
					getJtapiProviderIPAddress(), ",");
			if (tokenizer.hasMoreTokens()) {
				hostname = tokenizer.nextToken();
			}
		} catch (Exception e) {
		}
		return hostname;
	}

	/**
	 * Maps a null attribute to "", and returns "" on any failure.
	 */
	public static String getCAUsername() {
		String username = "";
		try {
			username = loadStringAttr("/sw/apps/gui", "runtime",
					"callAgentUsername");
			if (username != null) {
				return username;
			} else {
				return "";
			}
		} catch (Exception e) {
			return username;
		}
	}

	public static void setCAUsername(String username) throws AVMException {
		try {
			saveStringAttr("/sw/apps/gui", "runtime", "callAgentUsername",
					username);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	/**
	 * Same null and failure handling as getCAUsername, but the load passes an extra false flag.
	 */
	public static String getCAPassword() {
		String password = "";
		try {
			password = loadStringAttr("/sw/apps/gui", "runtime",
					"callAgentPassword", false);
			if (password != null) {
				return password;
			} else {
				return "";
			}
		} catch (Exception e) {
			return password;
		}
	}

	/**
	 * Failures are rethrown as AVMException carrying only the original message.
	 */
	public static void setCAPassword(String password) throws AVMException {
		try {
			saveStringAttr("/sw/apps/gui", "runtime", "callAgentPassword",
					password, false);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	/**
	 * A null or non-numeric parameter raises NumberFormatException in parseInt, so the result
	 * falls back to DEFAULT_PASSWORD (1).
	 */
	public static int getPasswordPolicy() {
		int policy = DEFAULT_PASSWORD;
		try {
			policy = Integer.parseInt(GUIDBAccess
					.getParameter("passwordPolicy"));
		} catch (NumberFormatException nfe) {
		}
		return policy;
	}

	public static int getPinPolicy() {
		int policy = DEFAULT_PASSWORD;
		try {
			policy = Integer.parseInt(GUIDBAccess.getParameter("pinPolicy"));
		} catch (NumberFormatException nfe) {
		}
		return policy;
	}

	/**
	 * The policy is stored as its decimal string, e.g. 2 becomes "2", which getPasswordPolicy
	 * parses back.
	 */
	public static void setPasswordPolicy(int policy) throws AVMException {
		try {
			GUIDBAccess.setParameter("passwordPolicy", "" + policy);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static void setPinPolicy(int policy) throws AVMException {
		try {
			GUIDBAccess.setParameter("pinPolicy", "" + policy);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static void setCheckboxPwd(int value) throws AVMException {
		try {
			saveIntAttr("/sw/local/users", "PasswordPolicy",
					"passwordExpires", value);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	/**
	 * Returns -1 when the read fails; the other PasswordPolicy and PinPolicy getters below use the
	 * same convention.
	 */
	public static int getCheckboxPwd() {
		int value = -1;
		try {
			value = loadIntAttr("/sw/local/users", "PasswordPolicy",
					"passwordExpires");
		} catch (Exception se) {
		}
		return value;
	}

	public static void setPasswordExpiry(int expiry) throws AVMException {
		try {
			saveIntAttr("/sw/local/users", "PasswordPolicy", "maxAge",
					expiry);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static int getPasswordExpiry() {
		int expiry = -1;
		try {
			expiry = loadIntAttr("/sw/local/users", "PasswordPolicy",
					"maxAge");
		} catch (Exception se) {
		}
		return expiry;
	}

	public static void setMinPasswordLength(int length) throws AVMException {
		try {
			saveIntAttr("/sw/local/users", "PasswordPolicy", "minLength",
					length);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static int getMinPasswordLength() {
		int length = -1;
		try {
			length = loadIntAttr("/sw/local/users", "PasswordPolicy",
					"minLength");
		} catch (Exception se) {
		}
		return length;
	}

	public static void setCheckboxPin(int value) throws AVMException {
		try {
			saveIntAttr("/sw/local/users", "PinPolicy", "pinExpires",
					value);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static int getCheckboxPin() {
		int value = -1;
		try {
			value = loadIntAttr("/sw/local/users", "PinPolicy",
					"pinExpires");
		} catch (Exception se) {
		}
		return value;
	}

	public static void setPinExpiry(int expiry) throws AVMException {
		try {
			saveIntAttr("/sw/local/users", "PinPolicy", "maxAge", expiry);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static int getPinExpiry() {
		int expiry = -1;
		try {
			expiry = loadIntAttr("/sw/local/users", "PinPolicy", "maxAge");
		} catch (Exception se) {
		}
		return expiry;
	}

	public static void setMinPinLength(int length) throws AVMException {
		try {
			saveIntAttr("/sw/local/users", "PinPolicy", "minLength",
					length);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static int getMinPinLength() {
		int length = -1;
		try {
			length = loadIntAttr("/sw/local/users", "PinPolicy",
					"minLength");
		} catch (Exception se) {
		}
		return length;
	}

	public static boolean getSystemStandby() {
		try {
			// True only when the standby flag reads exactly 1; a sysdb failure gives false.
			return ((loadIntAttr("/sw/apps/monitor/", "ctrl", "standby") == 1) ? true
					: false);
		} catch (sysdbException se) {
			return false;
		}
	}

	/**
	 * Unlike its neighbours, this setter does not wrap failures: sysdb exceptions reach the caller
	 * directly.
	 */
	public static void setSystemStandby() throws nativeSysdbException,
			xactSysdbException {

		saveIntAttr("/sw/apps/monitor/", "ctrl", "standby", 1);

	}

	public static void setSystemOffline() throws AVMException {
		try {
			saveIntAttr("/sw/apps/monitor/", "ctrl", "offline", 1);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	/**
	 * Returns 1 when the read fails; getSystemOnline does the same.
	 */
	public static int getSystemOffline() {
		try {
			return loadIntAttr("/sw/apps/monitor/", "ctrl", "offline");
		} catch (Exception se) {
			return 1;
		}
	}

	public static void setSystemOnline() throws AVMException {
		try {
			saveIntAttr("/sw/apps/monitor/", "ctrl", "online", 1);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	public static int getSystemOnline() {
		try {
			return loadIntAttr("/sw/apps/monitor/", "ctrl", "online");
		} catch (Exception se) {
			return 1;
		}
	}

	/**
	 * Returns 0 when the read throws sysdbException; other exceptions propagate.
	 */
	public static int getSystemReboot() {
		try {
			return loadIntAttr("/sw/apps/monitor/", "ctrl", "reboot");
		} catch (sysdbException se) {
			return 0;
		}
	}

	/**
	 * Sets the reboot flag to 1 and ignores sysdb errors.
	 */
	public static void setSystemReboot() {
		try {
			saveIntAttr("/sw/apps/monitor/", "ctrl", "reboot", 1);
		} catch (sysdbException se) {
		}
	}

	public static int getBackupStart() {

		try {
			return loadIntAttr("/sw/apps/BackupRestore", "operation",
					"start_backup");
		} catch (Exception se) {
			// if this throws exception, just return 1
			return 1;
		}
	}

	public static int getRestoreStart() {
		try {
			return loadIntAttr("/sw/apps/BackupRestore", "operation",
					"start_restore");
		} catch (Exception se) {
			// If throws exception, return 1
			return 1;
		}
	}

	public static int getBackupProgress() {
		try {
			return loadIntAttr("/sw/apps/BackupRestore", "operation",
					"backup_progress");
		} catch (Exception e) {
			return 1;
		}
	}

	public static int getRestoreProgress() {
		try {
			return loadIntAttr("/sw/apps/BackupRestore", "operation",
					"restore_progress");
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * Returns 0 when the read fails, whereas the start and progress getters above fall back to 1.
	 */
	public static int getBURErrorCode() {
		try {
			return loadIntAttr("/sw/apps/BackupRestore", "operation",
					"error_code");
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean getIsRunningInsideRouter() {
		try {
			String gateway = loadIPV4AttrAsString("/sw/proto", "ip",
					"gatewaydefault");
			if (gateway.equals("") || gateway.equals("0.0.0.0"))
				return false;
			return true;
		} catch (sysdbException se) {
			return false;
		}
	}

	public static String getDefaultGateway() {
		try {

			String gateway = loadIPV4AttrAsString("/sw/proto", "ip",
					"gatewaydefault");
			if (!gateway.equals("0.0.0.0")) {
				return gateway;
			} else {
				return "";
			}
		} catch (sysdbException se) {
			return "";
		}
	}

	/**
	 * Sets the monitor's save flag to 1 and wraps any failure in AVMException.
	 */
	public static void saveConfig() throws AVMException {

		try {
			saveIntAttr("/sw/apps/monitor/", "cnfg", "save", 1);
		} catch (Exception e) {
			throw new AVMException(e.getMessage());
		}
	}

	/**
	 * Returns "" when the time zone cannot be read.
	 */
	public static String getSystemTimeZone() {

		try {
			return CommonSysdbOperations.loadStringAttr("/sw/proto/ntp/conf",
					"clock", "timezone");
		} catch (sysdbException e) {
			return "";
		}

	}	

	public static String getSystemDefaultLanguage() {
		try {
			return loadStringAttr("/sw/apps/platformCapabilities", "system",
					"preferred_language");
		} catch (sysdbException e) {
			return "";
		}
	}

	/**
	 * Writes the language unchanged and lets sysdb errors reach the caller.
	 */
	public static void setSystemDefaultLanguage(String lang)
			throws sysdbException {
		saveStringAttr("/sw/apps/platformCapabilities", "system",
				"preferred_language", lang);
	}
	
	/**
	 * @return Jtapi Provider IPAddress
	 * @throws AVMException
	 */
	public static String getJtapiProviderIPAddress() throws AVMException {
		// Unlike most getters here, a sysdb failure is rethrown as AVMException; getCAHostname
		// catches it and returns "".
		String jtapiProviderIPAddress = "";
		try {
			jtapiProviderIPAddress = CommonSysdbOperations
					.loadStringAttr(
							"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp",
							"wfjtapi", "ciscoccnatcallmanager");
		} catch (sysdbException e) {
			throw new AVMException(e.getMessage());
		}
		return jtapiProviderIPAddress;

	}
	
	/**
	 * Function used to get Active Calls handled by AESOP
	 * 
	 * @return Total Active Calls
	 */
	public static int getActiveCalls() {
		// Sums SIP and JTAPI active calls; each read falls back to 0 on its own. For example, SIP
		// reads 3 and the JTAPI read fails, giving 3.
		int wfCalls = 0;
		int jtapiCalles = 0;
		
		try {
			wfCalls = CommonSysdbOperations.loadIntAttr(
					"/sw/apps/wf/ccnapps/runtime/subsystems/subsystemSip",
					"callStats", "activeCalls");

		} catch (sysdbException e) {
			//If this information is not available then use default value of 0
		}
		
		
		try {
			jtapiCalles = CommonSysdbOperations.loadIntAttr(
					"/sw/apps/wf/ccnapps/runtime/subsystems/subsystemJtapi",
					"callStats", "activeCalls");
		} catch (sysdbException e) {
			//If this information is not available then use default value of 0
		}

		return wfCalls + jtapiCalles;

	}

    public static String getModuleIPAddress(){
    	String ipAddress = "0.0.0.0"; 
    	String  device ="";
    	try{
    	device = CommonSysdbOperations.loadStringAttr("/sw/proto", "rbcp", "device");
    	ipAddress = CommonSysdbOperations.loadIPV4AttrAsString(
				"/hw/eth/" + device, "ip", "addr");
    	}
    	catch (sysdbException se) {
    		se.printStackTrace();
    	}
    	return ipAddress;
    }
    
	/**
	 * Retrieves the software product name
	 * 
	 * @return Software Product Name
	 */
	public static String getSoftwareProductName() {
		// The product name read first selects the /sw/info subdirectory that holds the application
		// name; if either read fails, the fixed fallback name is returned.
		try {
			String product = loadStringAttr("/sw/info", "product", "name");
			return loadStringAttr("/sw/info/" + product, "ios_rbcp", "app_name");
		} catch (sysdbException se) {
			return "Cisco Foundation Software";
		}
	}

	/**
	 * Retrieves the software global version information
	 * 
	 * @return Global Version 
	 */
	public static String getSoftwareGlobalVersion() {
		// Returns "eng_bld" when the global package version cannot be read.
		try {
			return loadStringAttr("/sw/info/packages", "Global", "version");
		} catch (sysdbException se) {
			return "eng_bld";
		}
	}    
	
}

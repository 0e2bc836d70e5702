/*
 * Reads and writes workflow application, script, trigger and provider settings in a sysdb tree,
 * using the load/save attribute helpers inherited from CommonSysdbOperations. Applications and
 * triggers are created or removed by writing "add"/"del" (or "addivr"/"delivr" for applications)
 * plus the name to an attribute of the parent directory, and then the item's own attributes are
 * written. Most update paths write 1 to the node's aeEnd attribute after the other fields. Sysdb
 * errors reach callers as AVMException, with xact errors mapped by code in getAVMException. SIP
 * and JTAPI trigger names are encoded with WFTriggerUtils when used as directory names and decoded
 * when listed; HTTP names are used as given.
 */
package com.cisco.aesop.gui.workflow;

import com.cisco.aesop.cue.aaa.intf.CueAaaIntf;
import com.cisco.aesop.gui.utilities.GUIAccounting;
import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.vmgui.common.AVMException;
import com.cisco.aesop.vmgui.common.CommonSysdbOperations;
import com.cisco.aesop.wfutil.WFTriggerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Holds only static methods. Its one field is the path of the active scripts, used by script
 * listing, script privilege lookup and getCfgVars.
 */
public class SysdbCRSRepository extends CommonSysdbOperations implements
		SysdbCRSConstants {
	/**
	 * Ends with a slash, so getCfgVars and listScriptNames can append a script name directly.
	 */
	private static final String scriptDir = "/sw/apps/wf/ccnapps/workflows/craAesop/active/";
	
	public static synchronized String[] listScriptNames() throws AVMException {
		Trace.log(Trace.auto_ref, 2, 100 );
		try {
			// Each subdirectory name under the active scripts path is one script name.
			return listDirNames(scriptDir);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.auto_ref, 2, 101, e.toString() );
			// Native sysdb failures are logged and rethrown as AVMException with code 1.
			throw new AVMException(1, e.getLocalizedMessage());
		}
	}

	/**
	 * Builds one ApplicationConfiguration per application that is not in ivrs. Configuration
	 * variables are not read, so each result keeps its default cfgVars list.
	 */
	public static ArrayList listApplicationsConfigurations(ArrayList ivrs) 
		throws nativeSysdbException, xactSysdbException {
		Trace.log(Trace.auto_ref, 2, 102 );
		ArrayList appListConfig = new ArrayList();
		// The name list already leaves out every name equal to an ivrs entry.
		String[] appList = listApplicationNames(ivrs);
		for (int i=0; i<appList.length; i++) {
			// Any name found in ivrs is logged with its name and skipped rather than loaded.
			if (!ivrs.contains(appList[i])){
				ApplicationConfiguration appConf = new ApplicationConfiguration();
				loadApplicationConfig(false, appConf, appList[i]);
				appListConfig.add(appConf);
			} else {
				Trace.log_str(Trace.auto_ref, 2, 103, appList[i] );
			}
		}
		return appListConfig;
	}

	/**
	 * Fills appConf from the "app" node of the named application: privilege, enabled, maxSessions
	 * and script. When loadCfgVars is false, setCfgVars is not called, so appConf keeps whatever
	 * list it already held.
	 */
	public static void loadApplicationConfig(boolean loadCfgVars,
			ApplicationConfiguration appConf, String appName) 
	throws nativeSysdbException, xactSysdbException {
		// Placeholder only; it is replaced by the loaded list before it is ever stored.
		ArrayList cfgVars = new ArrayList();
		String appDir = "/sw/apps/wf/ccnapps/applications/craAesop/applications/"
			+ appName;
		appConf.setAppName(appName);
		appConf.setPrivilege(loadIntAttr(appDir, "app", "privilege"));
		appConf.setEnabled(loadIntAttr(appDir, "app", "enabled"));
		appConf.setMaxSessions(loadIntAttr(appDir, "app", "maxSessions"));
		appConf.setScriptName(loadStringAttr(appDir, "app", "script"));
		if (loadCfgVars) {
			cfgVars = loadCfgVars(appName);
			// Sorting needs the loaded OptionalParameter elements to be mutually Comparable;
			// otherwise Collections.sort throws ClassCastException.
			Collections.sort(cfgVars);
			appConf.setCfgVars(cfgVars);
		}
	}
	
	/**
	 * Returns the application directory names that match no entry of ivrRow, in listing order. For
	 * example, with apps {a, b, c} and ivrRow [b], the result is {a, c}. An empty ivrRow returns
	 * every application. The check is a nested linear scan using equals.
	 */
	public static synchronized String[] listApplicationNames(ArrayList ivrRow)
	throws nativeSysdbException{
		Trace.log(Trace.auto_ref, 2, 106 );
		String[] appListAll = listDirNames("/sw/apps/wf/ccnapps/applications/craAesop/applications");
		ArrayList applicationOnly = new ArrayList();
		for (int i=0; i<appListAll.length; i++){
			boolean isAppRow = true;
			for (int j=0; j < ivrRow.size(); j++) {
				if (appListAll[i].equals(ivrRow.get(j))) {
					isAppRow = false;
					break;
				}
			}
			if (isAppRow) {
				applicationOnly.add(appListAll[i]);
			}
		}
		return (String[]) applicationOnly.toArray(new String[0]);
	}
	
	public static synchronized String[] getAllApplicationNames() 
	throws nativeSysdbException{
		// An empty exclusion list makes listApplicationNames return every application directory.
		return listApplicationNames(new ArrayList());
	}
	
	/**
	 * Registers the application and then writes its settings through updateApplicationConfig.
	 * Privilege 2 uses the "addivr" request and every other value uses "add", each with its own
	 * audit line. Any failure is converted to an AVMException and rethrown after the rollback step
	 * below.
	 */
	public static synchronized void saveApplicationConfig(CueAaaIntf intf, 
			ApplicationConfiguration appConf)
			throws AVMException {
		String appName = appConf.getAppName();
		Trace.log_str(Trace.auto_ref, 1, 108, appConf.getAppName() );
		AVMException retEx = null;
		// Set only once the directory-level add has succeeded, so a failure in the add itself
		// never triggers a delete.
		boolean added = false;
		try {
			if (appConf.getPrivilege() == 2) {
				saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir",
						"addivr", appName);
				GUIAccounting.auditConfig(intf, "Add IVR App: " + appName);
			} else {
				saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir", "add",
					appName);
				GUIAccounting.auditConfig(intf, "Add AA App: " + appName);
			}
			added = true;
			updateApplicationConfig(intf, appConf);
		}catch(Exception ex) {
			Trace.log_str(Trace.auto_ref, 1, 109, ex.getMessage() );
			// xact errors are mapped by code, AVMExceptions pass through unchanged, and anything
			// else becomes code 1 with the original message.
			if (ex instanceof xactSysdbException)
				retEx = getAVMException((xactSysdbException)ex);
			else if (ex instanceof AVMException)
				retEx = (AVMException)ex;
			else
				retEx = new AVMException(1, ex.getMessage());
			
			// Roll back the added application unless only a warning was reported
			if (added && retEx.errCode() != 62) {
				try {
					// The delete picks "delivr" or "del" by re-reading the stored privilege. A
					// failure here is swallowed so that the caller sees the original error.
					deleteApplicationConfig(appName);
				} catch(AVMException avmEx) {
				}
			}
			throw retEx;
		}
	}

	/**
	 * Writes enabled, maxSessions, script and each configuration variable, then aeEnd=1, and only
	 * then records the audit line. appConf.getCfgVars() must be non-null because saveCfgVars
	 * iterates it.
	 */
	public static synchronized void updateApplicationConfig(CueAaaIntf intf, 
			ApplicationConfiguration appConf)
			throws AVMException {
		Trace.log_str(Trace.auto_ref, 1, 110, appConf.getAppName() );
		try {
			String appName = appConf.getAppName();
			String dir = "/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName + "/";
			saveIntAttr(dir, "app", "enabled", appConf.getEnabled());
			// A maxSessions of -1 means leave the stored value unchanged.
			if (appConf.getMaxSessions() != -1) {
				try {
					saveIntAttr(dir, "app", "maxSessions", appConf.getMaxSessions());
				} catch (xactSysdbException e) {
					// Error code 59 from the maxSessions write is tolerated and the remaining
					// fields are still saved; any other code aborts the update.
					if (e.errcode() != 59)
						throw e;
				}
			}
			saveStringAttr(dir, "app", "script", appConf.getScriptName());
			saveCfgVars(intf, appConf.getCfgVars(), appName);
			// Written only after every other field, so a failure earlier in the sequence leaves
			// aeEnd unwritten.
			saveIntAttr(dir, "app", "aeEnd", 1);
			GUIAccounting.auditConfig(intf, "Save CCN App: " + appName
					+ ": Enable: " + appConf.getEnabled() + ": Sessions: "
					+ appConf.getMaxSessions() + ": Script: "
					+ appConf.getScriptName());
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.auto_ref, 1, 111, e.toString() );
			throw new AVMException(1, e.toString());
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.auto_ref, 1, 111, e.toString() );
			throw SysdbCRSRepository.getAVMException(e);		        
		}
	}

	/**
	 * Falls back to privilege 1 when the lookup throws any sysdbException, for example when the
	 * script node cannot be read.
	 */
	public static int getScriptPrivilege(String name) {
		try {
			return loadIntAttr(scriptDir + "/" + name, "script", "privilege");
		} catch (sysdbException ex) {
			return 1;
		}
	}

	/**
	 * Same fallback to 1 as scripts. deleteApplicationConfig relies on it, so an unreadable
	 * application is deleted with the plain "del" request.
	 */
	public static int getApplicationPrivilege(String name) {
		try {
			return loadIntAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications/" + name, "app", "privilege");
		} catch (sysdbException ex) {
			return 1;
		}
	}

	public static void deleteApplicationConfig(String appName) throws AVMException {
		Trace.log_str(Trace.auto_ref, 4, 112, appName );
		try {
			// Privilege 2 selects the same IVR variant that saveApplicationConfig used to add it.
			if (getApplicationPrivilege(appName) == 2)
				saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir",
						"delivr", appName);
			else
				saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications", "aeApplicationDir",
						"del", appName);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.auto_ref, 4, 113, e.toString() );
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.auto_ref, 4, 113, e.toString() );
			throw SysdbCRSRepository.getAVMException(e);		        
		}
	}

	/**
	 * Lists the attribute names of the application's cfgVars node. Each name is then replaced in
	 * the same list by an OptionalParameter built from (name, type from cfgVarsType, value from
	 * cfgVars). The returned list therefore holds OptionalParameter objects, not Strings.
	 */
	private static synchronized ArrayList loadCfgVars(String appName) 
	throws xactSysdbException, nativeSysdbException{
		Trace.log_str(Trace.auto_ref, 2, 114, appName );
		String appDir = "/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName;
		ArrayList parList = listAttributeNames(appDir, "cfgVars");
		for (int i = 0; i < parList.size(); i++){
			String parName = (String) parList.get(i);
			OptionalParameter optPara = new OptionalParameter(parName,
				loadStringAttr(appDir, "cfgVarsType", parName),
				loadStringAttr(appDir, "cfgVars", parName));
			// Replacing in place keeps the list size fixed, so the index loop stays valid.
			parList.set(i, optPara);
		}
		return parList;
	}

	/**
	 * Writes only each parameter's value to cfgVars; types in cfgVarsType are never changed here.
	 * One audit record is written per parameter, including its value.
	 */
	private static void saveCfgVars(CueAaaIntf intf, ArrayList cfgVar, String appName) 
	throws nativeSysdbException, xactSysdbException {
		Trace.log_str(Trace.auto_ref, 1, 115, appName );
		for (int i = 0; i < cfgVar.size(); i++) {
			OptionalParameter optPara = (OptionalParameter) cfgVar.get(i);
			String parName = optPara.getName();
			saveStringAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications/" + appName + "/", 
					"cfgVars", parName, optPara.getValue());
			GUIAccounting.auditConfig(intf, "Save CCN Application: " + appName
					+ ": Parameter: " + parName + ": Value: " + optPara.getValue());
		}
	}

	/**
	 * Reads the script's own cfgVars node directly through sysdb handles and returns the
	 * parameters sorted. The handles are released one by one during the walk.
	 */
	public static synchronized ArrayList getCfgVars(String scriptName,
			boolean loadDefValue) throws AVMException {
		Trace.log_str(Trace.auto_ref, 2, 116, scriptName );
		ArrayList parameters = new ArrayList();
		sysdbDir dir = null;
		sysdbNode node = null;
		sysdbAttr attr = null;
		sysdbAttr attrInfo = null;
		try {
			// scriptDir already ends in a slash, so the script name is appended directly.
			dir = new sysdbDir(scriptDir + scriptName);
			com.cisco.aesop.sysdb.Iterator node_iter = dir.node_iterator();
			while (node_iter.hasNext()) {
				node = (sysdbNode) node_iter.next();
				// Only the cfgVars node contributes parameters; every other node is just released.
				if (node.name().equals("cfgVars")) {
					com.cisco.aesop.sysdb.Iterator attr_iter = node.attr_iterator();
					while (attr_iter.hasNext()) {
						attr = (sysdbAttr) attr_iter.next();
						String attrName = attr.name();
						// The parameter type is read from the sibling cfgVarsType node, under the
						// same attribute name as the value.
						attrInfo = new sysdbAttr(dir, "cfgVarsType",
								attrName);
						OptionalParameter optPara = new OptionalParameter(
								attrName, attrInfo.get(attrType.STR).str(), attr
										.get(attrType.STR).str());
						parameters.add(optPara);

						// Each handle is released and then nulled, so the finally block releases
						// only the handles still open when an exception interrupts the walk.
						attr.relse();
						attr = null;
						attrInfo.relse();
						attrInfo = null;
					}
				}
				node.relse();
				node = null;
			}
			dir.relse();
			dir = null;
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.auto_ref, 2, 117, e.toString() );
			throw getAVMException(e);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.auto_ref, 2, 117, e.toString() );
			throw new AVMException(e.getLocalizedMessage());
		} finally {
			try {
				if (attrInfo != null)
					attrInfo.relse();
			} catch (Exception ex) {
			}
			try {
				if (attr != null)
					attr.relse();
			} catch (Exception ex) {
			}
			try {
				if (node != null)
					node.relse();
			} catch (Exception ex) {
			}
			try {
				if (dir != null)
					dir.relse();
			} catch (Exception ex) {
			}
		}
		Collections.sort(parameters);
		return parameters;
	}

	// Trigger
	public static synchronized String[] listJtapiTriggerNames()
		throws AVMException {
		try {
			Trace.log(Trace.trig_ref, 2, 118 );
			// Directory names are encoded trigger names, so they are decoded before being
			// returned.
			return decodeTriggers(listDirNames("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/jtapi"));
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.trig_ref, 2, 119, e.toString() );
			throw new AVMException(1, e.toString());
		}
	}

	public static synchronized String[] listSipTriggerNames()
		throws AVMException {
		try {
			Trace.log(Trace.trig_ref, 2, 120 );
			// Same as the JTAPI listing, but for the sip trigger directory.
			return decodeTriggers(listDirNames("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip"));
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.trig_ref, 2, 121, e.toString() );
			throw new AVMException(1, e.toString());
		}
	}

	/**
	 * Returns null for null input; otherwise it returns a new array of the same length and order,
	 * with each entry decoded.
	 */
	private final static String[] decodeTriggers(String[] triggers) {
		if (triggers == null)
			return null;
		String[] result = new String[triggers.length];
		for (int i = 0; i < triggers.length; i++)
			result[i] = WFTriggerUtils.sysdbDecodeTrigger(triggers[i]);
		return result;
	}

	/**
	 * Picks the trigger directory and node from triggerType. "jtapi" uses jtapi/jTrigger, "http"
	 * uses http/hTrigger with the raw name, and "sip", "sip_jtapi" and any other value fall back
	 * to sip/sTrigger. For example, ("X", "jtapi") reads from triggers/jtapi/<encoded X> under
	 * node jTrigger.
	 */
	public static void loadTriggerConfig(boolean loadCfgVars,
			TriggerConfiguration trigConf, String triggerName,
			String triggerType) throws AVMException {
		String triggerDir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip/"
				+ WFTriggerUtils.sysdbEncodeTrigger(triggerName);
		String tAttr = "sTrigger";
		if (triggerType.equals("jtapi")) {
			triggerDir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/jtapi/"
					+ WFTriggerUtils.sysdbEncodeTrigger(triggerName);
			tAttr = "jTrigger";
		} else if (triggerType.equals("sip_jtapi")) {
			triggerDir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip/"
					+ WFTriggerUtils.sysdbEncodeTrigger(triggerName);
			tAttr = "sTrigger";
		} else if (triggerType.equals("http")) {
			triggerDir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/http/" + triggerName;
			tAttr = "hTrigger";
		}
		Trace.log_str(Trace.trig_ref, 2, 122, triggerDir );
		try {
			// Name and type are set before the reads, so a failed read still leaves trigConf
			// partly filled.
			trigConf.setTriggerName(triggerName);
			trigConf.setType(triggerType);
			trigConf.setAppName(loadStringAttr(triggerDir, tAttr,
					"applicationName"));
			trigConf.setEnabled(loadIntAttr(triggerDir, tAttr, "enabled"));
			trigConf.setMaxSession(loadIntAttr(triggerDir, tAttr, "maxSession"));
			trigConf.setLocale(loadStringAttr(triggerDir, tAttr, "locale"));
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.trig_ref, 2, 123, e.toString() );
			throw getAVMException(e);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.trig_ref, 2, 123, e.toString() );
			throw new AVMException(1, e.toString());
		}
	}

	/**
	 * Registers the plain trigger name through the type directory's "add" request, then writes its
	 * fields through updateTriggerConfig, which addresses the per-trigger directory by the encoded
	 * name for SIP and JTAPI.
	 */
	public static void saveTriggerConfig(TriggerConfiguration trigConf)
		throws AVMException {
		String dir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + trigConf.getType() + "/";
		String triggerType = null;
		if (trigConf.getType().equals("sip"))
			triggerType = "aeSipTrgDir";
		else if (trigConf.getType().equals("jtapi"))
			triggerType = "aeJtapiTrgDir";
		else if (trigConf.getType().equals("http"))
			triggerType = "aeHttpTrgDir";
		Trace.log_str(Trace.trig_ref, 1, 124, dir );
		try {
			saveStringAttr(dir, triggerType, "add", trigConf.getTriggerName());
			updateTriggerConfig(trigConf);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.trig_ref, 1, 125, e.toString() );
			throw new AVMException(1, e.toString());
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.trig_ref, 1, 125, e.toString() );
			throw getAVMException(e);
		}
	}
	
	/**
	 * Writes applicationName, enabled, locale, an optional maxSession and finally aeEnd=1 to the
	 * trigger's node. The directory and node are chosen by type, in the same way as in
	 * loadTriggerConfig.
	 */
	public static void updateTriggerConfig(TriggerConfiguration trigConf)
			throws AVMException {
		String dir = null;
		String triggerType = null;
		if (trigConf.getType().equals("sip")) {
			dir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + trigConf.getType() + "/"
					+ WFTriggerUtils.sysdbEncodeTrigger(trigConf.getTriggerName());
			triggerType = "sTrigger";
		} else if (trigConf.getType().equals("jtapi")) {
			dir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + trigConf.getType() + "/"
					+ WFTriggerUtils.sysdbEncodeTrigger(trigConf.getTriggerName());
			triggerType = "jTrigger";
		} else if (trigConf.getType().equals("http")) {
			dir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + trigConf.getType() + "/"
					+ trigConf.getTriggerName();
			triggerType = "hTrigger";
		}
		Trace.log_str(Trace.trig_ref, 1, 126, dir );
		try {
			saveStringAttr(dir, triggerType, "applicationName", trigConf
					.getAppName());
			saveIntAttr(dir, triggerType, "enabled", trigConf.getEnabled());
			saveStringAttr(dir, triggerType, "locale", trigConf.getLocale());
			// A negative maxSession skips the write. Error 59 from the write is tolerated, just as
			// for application maxSessions.
			if (trigConf.getMaxSession() >= 0) {
				try {
					saveIntAttr(dir, triggerType, "maxSession", trigConf.getMaxSession());
				} catch (xactSysdbException e) {
					if (e.errcode() != 59)
						throw e;
				}
			}
			saveIntAttr(dir, triggerType, "aeEnd", 1);
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.trig_ref, 1, 127, e.toString() );
			throw getAVMException(e);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.trig_ref, 1, 127, e.toString() );
			throw new AVMException(1, e.toString());
		}
	}

	/**
	 * Sends a "del" request with the plain name. "sip" and "http" pick their own attribute, and
	 * every other type, including "jtapi", uses the JTAPI one.
	 */
	public static void deleteTriggerConfig(String trName, String trType)
			throws AVMException {
		String dir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + trType + "/";
		String triggerType = "aeJtapiTrgDir";
		if (trType.equals("sip"))
			triggerType = "aeSipTrgDir";
		else if (trType.equals("http"))
			triggerType = "aeHttpTrgDir";
		try {
			saveStringAttr(dir, triggerType, "del", trName);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	/**
	 * Deletes from SIP and then JTAPI. If the SIP delete throws, the JTAPI delete is not
	 * attempted.
	 */
	public static void deleteTriggerConfig(String trName) throws AVMException {
		deleteTriggerConfig(trName, "sip");
		deleteTriggerConfig(trName, "jtapi");
	}
	
	public static String[] getAllCurrencies() throws AVMException {
		Trace.log(Trace.auto_ref, 2, 132 );
		try {
			String currencies = loadStringAttr("/sw/limits/",
					"global", "currencies");
			// StringTokenizer skips empty fields, so "a,,b" gives ["a", "b"] and an empty string
			// gives an empty array.
			StringTokenizer st = new StringTokenizer(currencies, ",");
			ArrayList ar = new ArrayList();
			while (st.hasMoreTokens())
				ar.add(st.nextToken());
			return (String[]) ar.toArray(new String[ar.size()]);
		} catch (nativeSysdbException e) {
			Trace.log_str(Trace.auto_ref, 2, 133, e.toString() );
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			Trace.log_str(Trace.auto_ref, 2, 133, e.toString() );
			throw getAVMException(e);		        
		}
	}

	public static String getJtapiProviderIPAddress() throws AVMException {
		try {
			// Reads the JTAPI provider address from the wfjtapi node.
			return loadStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "ciscoccnatcallmanager");
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static void setJtapiProviderIPAddress(String ip)
			throws AVMException {
		try {
			// Writes the address, then aeEnd=1 on the same wfjtapi node.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "ciscoccnatcallmanager", ip);
			saveIntAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "aeEnd", 1);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}
	
	/**
	 * A null argument leaves that field unchanged. aeEnd is written only when at least one field
	 * was saved, so all-null input writes nothing.
	 */
	static public void setJtapiProviderDetails(String ip,
			String user, String password) throws AVMException {
		try {
			if (ip!=null)
				saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
						"wfjtapi", "ciscoccnatcallmanager", ip);
			if (user!=null)
				saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
						"wfjtapi", "ciscoccnatusername", user);
			if (password!=null)
				saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
						"wfjtapi", "ciscoccnatpassword", password, false);
			if (ip!=null || user!=null || password!=null)
				saveIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
						"wfjtapi", "aeEnd", 1);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);		        
		}
	}

	public static String getJtapiProviderUsername() throws AVMException {
		try {
			// Reads the provider user name from the wfjtapi node.
			return loadStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "ciscoccnatusername");
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static void setJtapiProviderUsername(String name)
			throws AVMException {
		try {
			// Writes the user name, then aeEnd=1.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "ciscoccnatusername", name);
			saveIntAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "aeEnd", 1);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static String getJtapiProviderPassword() throws AVMException {
		try {
			// Uses the five-argument load with false, the counterpart of how the password is
			// saved.
			return loadStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "ciscoccnatpassword", false);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static void setJtapiProviderPassword(String password)
			throws AVMException {
		try {
			// Saved with the same false flag as in setJtapiProviderDetails, followed by aeEnd=1.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "ciscoccnatpassword", password, false);
			saveIntAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfjtapi", "aeEnd", 1);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static String getSipHostname() throws AVMException {
		try {
			// Reads the SIP proxy host from the wfsip node.
			return loadStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfsip", "proxyHost");
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static void setSipProviderHostname(String name)
			throws AVMException {
		try {
			// Writes proxyHost, then aeEnd=1 on wfsip.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfsip", "proxyHost", name);
			saveIntAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
					"wfsip", "aeEnd", 1);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static String getMwiOnDn() throws AVMException {
		try {
			// Reads the on-number from the cfgVars node of the ciscomwiapplication application.
			return loadStringAttr(
					"/sw/apps/wf/ccnapps/applications/craAesop/applications/ciscomwiapplication/",
					"cfgVars", "strMWI_ON_DN");
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	public static String getMwiOffDn() throws AVMException {
		try {
			// Reads the off-number from the same cfgVars node.
			return loadStringAttr(
					"/sw/apps/wf/ccnapps/applications/craAesop/applications/ciscomwiapplication/",
					"cfgVars", "strMWI_OFF_DN");
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	/**
	 * Each non-null number is cut at its first '.', so "1234.5" is stored as "1234" and "1234" is
	 * stored unchanged. A null argument leaves that number alone.
	 */
	public static void setMwiDns(String onDn, String offDn)
			throws AVMException {
		try {
			if (onDn != null) {
				int dot = onDn.indexOf(".");
				String clipped = (dot == -1) ? onDn : onDn.substring(0, dot);
				saveStringAttr(
						"/sw/apps/wf/ccnapps/applications/craAesop/applications/ciscomwiapplication/",
						"cfgVars", "strMWI_ON_DN", clipped);
			}
			if (offDn != null) {
				int dot = offDn.indexOf(".");
				String clipped = (dot == -1) ? offDn : offDn.substring(0, dot);
				saveStringAttr(
						"/sw/apps/wf/ccnapps/applications/craAesop/applications/ciscomwiapplication/",
						"cfgVars", "strMWI_OFF_DN", clipped);
			}
			// aeEnd goes to the application's "app" node rather than cfgVars, and only when
			// something was written.
			if (onDn!=null || offDn!=null)
				saveIntAttr("/sw/apps/wf/ccnapps/applications/craAesop/applications/ciscomwiapplication/",
						"app", "aeEnd", 1);
		} catch (nativeSysdbException e) {
			throw new AVMException(e.getLocalizedMessage());
		} catch (xactSysdbException e) {
			throw getAVMException(e);
		}
	}

	/**
	 * Splits the stored method string into flags by substring search: index 0 is sub-notify, 1 is
	 * unsolicited and 2 is outcall. For example, "unsolicited,outcall" gives {false, true, true}.
	 */
	public static boolean[] getSIPMWIMethods() throws sysdbException {
		String method = loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/", 
				"wfsip", "sipMWIMethod");
		boolean[] result = new boolean[3];
		result[0] = (method.indexOf("sub-notify") != -1);
		result[1] = (method.indexOf("unsolicited") != -1);
		result[2] = (method.indexOf("outcall") != -1);
		return result;
	}

	/**
	 * Builds the comma list in the order unsolicited, outcall, sub-notify, which differs from the
	 * getter's array order. For example, (true, false, true) gives "outcall,sub-notify", and all
	 * false gives an empty string.
	 */
	public static void setSIPMWIMethod(boolean sub_notify, boolean unsolicited,
			boolean outcall) throws sysdbException {
		String methodString = "";
		if (unsolicited == true)
			methodString += "unsolicited";
		if (outcall == true) {
			if (methodString.length() > 0)
				methodString += ",";
			methodString += "outcall";
		}
		if (sub_notify == true) {
			if (methodString.length() > 0)
				methodString += ",";
			methodString += "sub-notify";
		}
		setSIPMWIMethodString(methodString);
	}

	public static String getSIPMWIMethodString() throws sysdbException {
		return loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/",
				"wfsip", "sipMWIMethod");
	}

	public static void setSIPMWIMethodString(String methodString)
			throws sysdbException {
		// Stores the raw string unchecked, then writes aeEnd=1 on wfsip.
		saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/", "wfsip",
				"sipMWIMethod", methodString);
		saveIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/", "wfsip", "aeEnd", 1);
	}

	/**
	 * True only when the stored value is exactly 1; any other number reads as off.
	 */
	public static boolean getRichMWI() throws sysdbException {
		return loadIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/", "wfsip",
				"sipRichMwiOn") == 1;
	}

	public static void setRichMWI(boolean on) throws sysdbException {
		// Stored as 1 or 0 and followed by aeEnd=1.
		saveIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/", "wfsip",
				"sipRichMwiOn", on ? 1 : 0);
		saveIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/", "wfsip", "aeEnd", 1);
	}

	/**
	 * True when the application's directory exists. Any exception during the check reads as false.
	 */
	static public boolean isAppExists(String name) {
		try {
			return isDir("/sw/apps/wf/ccnapps/applications/craAesop/applications/" + name);
		} catch (Exception ex) {
			return false;
		}
	}
	
	static public boolean isTrigExists(String name, String type) {
		// An empty name returns false before any lookup. Non-HTTP names are encoded before they
		// are used as a directory name.
		if (name.length()==0) return false;
		if (!type.equals("http"))
			name = WFTriggerUtils.sysdbEncodeTrigger(name);
		try {
			return isDir("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + type + "/" + name);
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns the application bound to a trigger, or "" when the lookup fails or the type is not
	 * recognised. Every non-HTTP type encodes the name, including "sip_jtapi".
	 */
	public static String getTriggerAppName(String type, String name) {
		String node = "";
		String dir = "";
		if (type.equals("sip"))
			node = "sTrigger";
		else if (type.equals("jtapi"))
			node = "jTrigger";
		else if (type.equals("http"))
			node = "hTrigger";
		if (!type.equals("http")) 
			name = WFTriggerUtils.sysdbEncodeTrigger(name);
		try {
			if (type.equals("sip") || type.equals("jtapi")
					|| type.equals("http")) {
				dir = loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + type + "/" + name, node,
						"applicationName");
			} else if (type.equals("sip_jtapi")) {
				// For "sip_jtapi" the SIP trigger is tried first, and only a sysdbException from
				// it falls through to the JTAPI trigger.
				try {
					dir = loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip/" + name,
							"sTrigger", "applicationName");
				} catch (sysdbException ex) {
					dir = loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/jtapi/" + name,
							"jTrigger", "applicationName");
				}
			}
			return dir;
		} catch (sysdbException ex) {
			return "";
		}
	}

	public static void setTriggerAppName(String type, String name, String applicationName)
	throws nativeSysdbException, xactSysdbException {
		// The name is always encoded, and any type other than "sip" writes to the jTrigger node.
		name = WFTriggerUtils.sysdbEncodeTrigger(name);
		saveStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/"+type+"/"+name, 
				(type.equals("sip") ? "sTrigger" : "jTrigger"),
				"applicationName", applicationName);
		saveIntAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/"+type+"/"+name,
				(type.equals("sip") ? "sTrigger" : "jTrigger"),
				"aeEnd", 1);
	}
	
	/**
	 * Maps xact error codes to fixed messages: 3 and 5 both give "Read Failed", and 4 and 6 both
	 * give "Write Failed". Code 62 keeps its number with a "Warning: " prefix, which is what
	 * saveApplicationConfig checks to skip its rollback. Every other code, including 12, gives
	 * "Error: " followed by the original message.
	 */
	public static AVMException getAVMException(xactSysdbException e){ 
		AVMException ret=null;
		int errCode = e.errcode();
		if (errCode == 1)
			ret = new AVMException("Invalid Value");
		else if (errCode == 2)
			ret = new AVMException("Unknown Attribute");
		else if (errCode == 3)
			ret = new AVMException("Read Failed");
		else if (errCode == 4)
			ret = new AVMException("Write Failed");
		else if (errCode == 5)
			ret = new AVMException("Read Failed");
		else if (errCode == 6)
			ret = new AVMException("Write Failed");
		else if (errCode == 7)
			ret = new AVMException("Sysdb Creation Error");
		else if (errCode == 8)
			ret = new AVMException("RMI Notification to Engine Error");
		else if (errCode == 9)
			ret = new AVMException("Language not Supported"); 
		else if (errCode == 10)
			ret = new AVMException("Invalid Script"); 
		else if (errCode == 11)
			ret = new AVMException("Script Does not Exist"); 
		else if (errCode == 13)
			ret = new AVMException("Application already Exist"); 
		else if (errCode == 14)
			ret = new AVMException("Application Config Error");
		else if (errCode == 15)
			ret = new AVMException("Optional Parameters creation Error");
		else if (errCode == 16)
			ret = new AVMException("Trigger Config Error");	
		else if (errCode == 17)
			ret = new AVMException("SIP Trigger Config Error"); 
		else if (errCode == 62)
			ret = new AVMException(62, "Warning: " + e.getMessage());
		else 
			ret = new AVMException("Error: " + e.getMessage());
		return ret;
	}

	/**
	 * Maps each application name to the decoded name of a trigger of this type that points at it.
	 * When several triggers share an application, the last one listed wins. Sysdb errors are
	 * swallowed, so a partial map can be returned.
	 */
	public static HashMap getTriggerMap(String type, HashSet need2bCleared) {
		HashMap hm = new HashMap(6);
		sysdbAccess access = null;
		try {
			String node = type.equals("sip") ? "sTrigger" : "jTrigger";
			access = new sysdbAccess("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/"+type);
			Iterator it = access.dir_iterator();
			if (need2bCleared != null)
				need2bCleared = (HashSet) need2bCleared.clone();
			// With a set, the scan stops once every listed application has been seen. Without one,
			// the whole directory is scanned.
			while (it.hasNext() && (need2bCleared==null || !need2bCleared.isEmpty())) {
				sysdbDir item = (sysdbDir)it.next();
				String iName = item.name();
				String tAppName = loadStringAttr("/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/"+type+"/"+iName, 
						node, "applicationName");
				hm.put(tAppName, WFTriggerUtils.sysdbDecodeTrigger(iName));
				if (need2bCleared != null)
					need2bCleared.remove(tAppName);
			}
		} catch (sysdbException ex) {
		} finally {
			try {
				if (access != null)
					access.relse();
			} catch (sysdbException ex) {
			}
			// Applications in the set that no trigger matched are mapped to "". For example, set
			// {A, B} with only t1→A gives {A: t1, B: ""}.
			if (need2bCleared != null) {
				for (Object item : need2bCleared) {
					hm.put(item, "");
				}
			}
		}
		return hm;
	}

	/**
	 * Lists the encoded trigger directories and reads each one's applicationName from node. Every
	 * trigger bound to appName is deleted through the triggerType "del" request using its decoded
	 * name, and each delete is audited. The caller must pass node and triggerType values that
	 * match type.
	 */
	public static void deleteTriggersForApplication(CueAaaIntf intf, String type,
			String node, String triggerType, String appName)
	throws nativeSysdbException, xactSysdbException {
		String triggerDir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/"+type+"/";
		ArrayList list = CommonSysdbOperations.listDirNamesInArrayList(triggerDir, null);
		for (int i=0; i<list.size();i++) {
			String name = (String)list.get(i); 
			String tAppName = loadStringAttr(triggerDir+name, node, "applicationName");
			if (tAppName.equals(appName)) {
				String n2 = WFTriggerUtils.sysdbDecodeTrigger(name);
				saveStringAttr(triggerDir, triggerType, "del", n2);
				GUIAccounting.auditConfig(intf, "Delete Trigger "+type+" "+n2);
			}
		}
	}
	
	public static void deleteAndAddTrigger(String type, String appName, int maxSession, String renamed,
			String triggerNumber) throws AVMException {
		// Uses the fixed locale "en_US".
		deleteAndAddTrigger(type, appName, "en_US", maxSession, renamed, triggerNumber);
	}

	public static void deleteAndAddTrigger(String type, String appName, String locale, 
			int maxSession, String renamed, String triggerNumber) throws AVMException {
		// Any type other than "jtapi", compared case-insensitively, is checked as a SIP trigger.
		boolean trigExists = type.equalsIgnoreCase("jtapi") ? AppUtil.isJtapiTrigExists(triggerNumber) 
			: AppUtil.isSipTrigExists(triggerNumber);
		try {
			if (trigExists) {
				// For an existing trigger: an unbound one ("" or "noapp") is rebound to appName,
				// one already bound to appName is left as it is, and one bound elsewhere throws
				// before the renamed trigger is touched.
				String appName2 = getTriggerAppName(type, triggerNumber);
				if (appName2.length()==0 || appName2.equals("noapp"))
					setTriggerAppName(type, triggerNumber, appName);
				else if (!appName2.equals(appName)) {
					throw new AVMException("The number is in use by another application");
				}
			} else if (triggerNumber.length()>0) {
				String dir = "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/" + type;
				String attr = type.equalsIgnoreCase("sip")?
						"aeSipTrgDir" : "aeJtapiTrgDir";
				saveStringAttr(dir, attr, "add", triggerNumber);
				
				// The add request takes the plain number, while the trigger's own attributes live
				// under its encoded directory.
				dir += "/" + WFTriggerUtils.sysdbEncodeTrigger(triggerNumber);
				String node = type.equalsIgnoreCase("sip")?
						"sTrigger" : "jTrigger";
				saveStringAttr(dir, node, "applicationName", appName);
				saveStringAttr(dir, node, "locale", locale);
				// A negative maxSession leaves that attribute unwritten.
				if (maxSession>=0)
					saveIntAttr(dir, node, "maxSession", maxSession);
				saveIntAttr(dir, node, "aeEnd", 1);
			}
			try {
				// When a previous number is given, its trigger is deleted after the new one is in
				// place, and a failed delete is ignored.
				if (renamed.length()>0) {
					deleteTriggerConfig(renamed, type);
				}
			} catch (AVMException ex) {
			}
		} catch (sysdbException ex) {
			throw new AVMException(ex.getMessage());
		}
	}

	public static ArrayList getCTIPorts() throws AVMException {
		// Each comma-separated port becomes a CTIPort with an empty second value; empty fields are
		// skipped.
		StringTokenizer st = new StringTokenizer(getCTIPortString(), ",");
		ArrayList result = new ArrayList();
		while (st.hasMoreTokens())
			result.add(new CTIPort(st.nextToken(), ""));
		return result;
	}

	/**
	 * Reads the cti.ports list of call-control group 1. A null result is turned into an
	 * AVMException with code 1.
	 */
	public static String getCTIPortString() throws AVMException {
		try {
			String result = loadStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/callControl/1/",
					"callControl", "cti.ports");
			if (result == null)
				throw new AVMException(1, "Null returned by provider for CTI Ports of CCG 1");
			return result;
		} catch (sysdbException ex) {
			throw new AVMException(ex.getMessage());
		}
	}

	public static void setCTIPortString(String str) throws AVMException {
		try {
			// Writes the port list, then aeEnd=1 on the same callControl node.
			saveStringAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/callControl/1/",
					"callControl", "cti.ports", str);
			saveIntAttr(
					"/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/Group/callControl/1/",
					"callControl", "aeEnd", 1);			
		} catch (sysdbException ex) {
			throw new AVMException(ex.getMessage());
		}
	}

	public static int getMaximumPlatformPorts() {
		try {
			// Returns the stored max_ports plus one, so 24 gives 25. Any sysdb failure returns 0.
			return loadIntAttr("/sw/apps/platformCapabilities", "ccn", "max_ports") + 1;
		} catch (sysdbException e) {
			 return 0;
		}
	}
}

/*
 * Manages trigger configuration stored in sysdb, where each trigger is a directory named by its id
 * under a root directory chosen by its type, with its attributes kept under a per-type node name.
 * Create first registers the id in the root directory with an "add" on the type's ae node and then
 * writes the attributes, and it removes the id again with "del" if that write fails. Delete uses
 * the same "del". Reads fill a Trigger with only the requested fields. Create, get, update and
 * delete all check triggerExists first, and sysdb errors become RestException codes 6000 (create),
 * 6001 (list), 6002 (read), 6003 (write) and 6004 (delete).
 */
package com.cisco.aesop.rest.resource.trigger;

import com.cisco.aesop.rest.model.base.BaseElement;
import com.cisco.aesop.rest.model.trigger.Trigger;
import com.cisco.aesop.rest.model.trigger.TriggerType;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.CommonSysdbOperations;
import com.cisco.aesop.rest.wfcommon.SysdbCRSConstants;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.util.ArrayList;

/**
 * Calls the sysdb helpers (saveStringAttr, saveIntAttr, loadIntAttr, loadStringAttr, isDir,
 * listDirNamesInArrayList) without qualification; all members are static, so callers never build
 * an instance.
 */
public class TriggerHelper extends CommonSysdbOperations implements SysdbCRSConstants
{

    static VMResourcesTracer tracer = VMResourcesTracer.tracer;
    static final String trace_prefix = "rest.resource.trigger.TriggerHelper";

    public static void createTrigger(Trigger trig) throws RestException
    {
	String trigId = trig.getTriggerId();

	// A whitespace-only id passes this check, because only null and the exact empty string are
	// rejected.
	if(trigId == null || "".equalsIgnoreCase(trigId))
	    throw new RestException(997, "triggerId can not be null or empty");
	TriggerType tt = trig.getType();

	// A duplicate id of the same type is rejected with 998 before anything is written. The same id
	// under a different type is allowed, because each type has its own root directory.
	if(triggerExists(tt,trigId))
	{
		
	    String emsg = "triggerId " + trigId + " of type " + tt + " is already defined";
	    tracer.info(trace_prefix+".createTrigger(): "+emsg);
	    throw new RestException(998, emsg);
	
	}

	// A sysdbException from the "add" goes to the outer catch as 6000. A RestException from
	// writeTrigger skips that catch and is handled by the inner one.
	try
	{
	    // add the trigger directory to the trigger root dir
	    saveStringAttr(getTriggerRootDir(trig.getType()),getAeNodeName(trig.getType()) , "add", trig.getTriggerId());
	    // writeTrigger throws RestException with code 6003, which reaches the caller unchanged
	    // after the id is removed from the root directory again.
	    try {
		writeTrigger(trig);
	    } catch (RestException re) {
		try {
		    // If this removal fails it is only logged, so the caller still gets the write error,
		    // and the id can stay registered in the root directory.
		    saveStringAttr(getTriggerRootDir(tt), getAeNodeName(tt), "del", trigId);
		} catch (sysdbException de) {
		    tracer.exception(trace_prefix+".createTrigger(): Trigger removal failed for " + trigId, de);
		}
		throw re;
	    }
	}
	catch(sysdbException ex)
	{
	    String emsg = "Trigger creation failed for triggerId "+ trigId + " and type " + tt;
	    tracer.info(trace_prefix+".createTrigger(): "+emsg);
	    // For xactSysdbException the detail gets its error code appended. For example, errcode 12
	    // gives detail "<message> (errCode: 12)".
	    if(ex instanceof xactSysdbException) {
		int errcode = ((xactSysdbException)ex).errcode();
		String ecs = " (errCode: " + errcode+")";
		tracer.error(trace_prefix+".createTrigger(): "+ecs);
		throw new RestException(6000, emsg, ex.getMessage() + ecs);
	    } else
		throw new RestException(6000, emsg, ex.getMessage());
	}
	return;
    }

    public static ArrayList<BaseElement> getAllTriggers(String type, FieldsSet fields) throws RestException
    {
	// A non-null but unknown type string fails in getTriggerType with 997 rather than returning an
	// empty list.
	if(type != null)
	    return listTriggersByType(getTriggerType(type), fields);

	// With no type given, the result lists SIP triggers first, then JTAPI, then HTTP. addAll is
	// safe here because listTriggersByType always returns a new list.
	ArrayList<BaseElement> trigs = listTriggersByType(TriggerType.SIP, fields);
	trigs.addAll(listTriggersByType(TriggerType.JTAPI, fields));
	trigs.addAll(listTriggersByType(TriggerType.HTTP, fields));

	return trigs;
    }

    public static Trigger getTrigger(String type, String trigId, FieldsSet fields) throws RestException
    {
	// An invalid type gives 997, and an unknown id of a valid type gives 999.
	TriggerType tt = getTriggerType(type);
        if(triggerExists(tt,trigId)) {
	    Trigger trig =  readTrigger(tt, trigId, fields);
        
            return trig; 
        }
        else
        {
            String emsg = "Trigger " + trigId + " of type " + tt + " not found";
            tracer.info(trace_prefix+".getTrigger(): "+emsg);
	    throw new RestException(999, emsg);
        }
    }

    public static void updateTrigger(Trigger trig) throws RestException
    {
	// The trigger exists?
	String trigId = trig.getTriggerId();
	TriggerType tt = trig.getType();
	// An update never registers an id in the root directory, so it only applies to triggers that
	// were already created. writeTrigger skips null fields, which makes this a partial update.
	if(!triggerExists(tt, trigId)) {

	    String emsg = "Trigger " + trigId + " of type " + tt + " not found";
	    tracer.info(trace_prefix+".getTrigger(): "+emsg);
	    throw new RestException(999, emsg);
	}

	// Write the trigger
	writeTrigger(trig);
    }

    /**
     * Only the registration in the root directory is removed, through the "del" operation on the
     * type's ae node.
     */
    public static void deleteTrigger(TriggerType tt, String trigId) throws RestException
    {
	tracer.info(trace_prefix+".deleteTrigger(): " + trigId + " type " + tt);

	if(!triggerExists(tt,trigId)){
	    String emsg = "Trigger " + trigId + " of type " + tt + " not found";
	    tracer.info(trace_prefix+".getTrigger(): "+emsg);
	    throw new RestException(999, emsg);
	    
	}
	
	try
	{
	    // delete the trigger directory from the trigger root dir
	    saveStringAttr(getTriggerRootDir(tt), getAeNodeName(tt), "del", trigId);
	}
	catch(sysdbException ex)
	{
	    String emsg = "Trigger delete failed for " + trigId + " of type " + tt ;
	    tracer.exception(trace_prefix+".deleteTrigger(): "+emsg, ex);

	    if(ex instanceof xactSysdbException) {
		int errcode = ((xactSysdbException)ex).errcode();
		String ecs = " (errCode: " + errcode+")";
		tracer.error(trace_prefix+".deleteTrigger():"+ecs);
		throw new RestException(6004, emsg, ex.getMessage() + ecs);
	    } else
		throw new RestException(6004, emsg, ex.getMessage());
	}
	return;
    }

    /** Helper functions **/
    private static ArrayList<BaseElement> listTriggersByType(TriggerType tt, FieldsSet fields) throws RestException
    {
	// Any one trigger that fails to read stops the whole listing with 6002.
	ArrayList<String> names = listTriggerNamesByType(tt);

	if(names == null || names.size() == 0) {
	    return new ArrayList<BaseElement>(0);

	} else {
	    ArrayList<BaseElement> trigs = new ArrayList<BaseElement>(names.size());
	    for(String n : names)
		trigs.add(readTrigger(tt, n, fields));
	    
	    return trigs;
	}
    }

    /**
     * Does not check that the trigger exists; callers do that first. URI, type and id are set even
     * when no attributes are loaded.
     */
    private static Trigger readTrigger(TriggerType tt, String trigId, FieldsSet fields) throws RestException
    {
	Trigger trig = new Trigger();
	String k_triggerDir = getTriggerRootDir(tt)+"/"+trigId;
	String k_triggerNode = getNodeName(tt);
	try
	{	    
	    trig.setResourceURI(TriggerResource.getTriggerURI(tt, trigId));	   
	    trig.setType(tt);
	    trig.setTriggerId(trigId);
	    // A non-null empty field set returns only URI, type and id, while a null set loads every
	    // attribute.
	    if(fields != null && fields.isEmpty())
		return trig;
	    
	    if (fields == null || fields.contains("enabled")) {
		    // Only a stored value of 1 counts as enabled, so 0, 2 and -1 all read as false.
		    int k = loadIntAttr(k_triggerDir, k_triggerNode, "enabled");
		    if (k == 1) {
			    trig.setEnabled(true);
		    } else {
			    trig.setEnabled(false);
		    }
	    }

	    if(fields == null || fields.contains("idleTimeout"))
		trig.setIdleTimeout(new Integer(loadIntAttr(k_triggerDir, k_triggerNode, "idleTimeout")));
	    
	    // The request field name "maxSessions" maps to the stored attribute "maxSession", and
	    // below "appName" maps to "applicationName". writeTrigger uses the same stored names.
	    if(fields == null || fields.contains("maxSessions"))
		trig.setMaxSessions(new Integer(loadIntAttr(k_triggerDir, k_triggerNode, "maxSession")));
	    
	    if(fields == null || fields.contains("locale")) {
		trig.setLocale(loadStringAttr(k_triggerDir, k_triggerNode, "locale"));
		// The stored value "systemDefault" is reported to clients as a null locale.
		if (trig.getLocale().equals("systemDefault")) {
			trig.setLocale(null);
		}
	    }
	    
	    if(fields == null || fields.contains("appName"))
		trig.setAppName(loadStringAttr(k_triggerDir, k_triggerNode, "applicationName"));
	}
	catch(sysdbException ex)
	{
	    String emsg = "Trigger read failed for " + trigId + " of type " + tt ;
	    tracer.exception(trace_prefix+".readTrigger(): "+emsg, ex);
	    if(ex instanceof xactSysdbException) {
		int errcode = ((xactSysdbException)ex).errcode();
		String ecs = " (errCode: " + errcode+")";
		tracer.error(trace_prefix+".readTrigger():"+ecs);
		throw new RestException(6002,emsg, ex.getMessage() + ecs);
	    } else
		throw new RestException(6002, emsg, ex.getMessage());
	}

	return trig;
    }

    /**
     * Writes only the attributes whose values are non-null, so a Trigger with every field null
     * writes nothing and closes nothing.
     */
    private static void writeTrigger(Trigger trig) throws RestException 
    {
	String trigId = trig.getTriggerId();
	TriggerType tt = trig.getType();
	String k_triggerDir = getTriggerRootDir(tt)+"/"+trig.getTriggerId();
	String k_triggerNode = getNodeName(tt);
		
	// Becomes true once any attribute has been written, which means the batch needs its closing
	// "aeEnd" write.
	boolean inTx = false;
	try
	{	   	    
	    // App name
	    String v_appName = trig.getAppName();
	    if(v_appName != null) {
		saveStringAttr(k_triggerDir, k_triggerNode, "applicationName", v_appName);
		inTx = true;
	    }

	    // Enabled
	    Boolean v_enabled = trig.getEnabled();
	    if(v_enabled != null) {                
                saveIntAttr(k_triggerDir, k_triggerNode, "enabled", v_enabled ? 1 : 0);
                inTx = true;
            }

	    // Idle timeout
	    Integer v_idleTimeout = trig.getIdleTimeout();
	    // Idle timeouts of zero or below are skipped and leave the stored value unchanged.
	    if(v_idleTimeout != null && v_idleTimeout.intValue() > 0) {
		saveIntAttr(k_triggerDir, k_triggerNode, "idleTimeout", v_idleTimeout);
		inTx = true;
	    }

	    // Locale
	    String v_locale = trig.getLocale();
	    if(v_locale != null) {		
		saveStringAttr(k_triggerDir, k_triggerNode, "locale", v_locale);
		inTx = true;
	    }

	    // Max sessions
 	    Integer v_maxSessions = trig.getMaxSessions();
	    if(v_maxSessions != null) {
		saveIntAttr(k_triggerDir, k_triggerNode, "maxSession", v_maxSessions);
		inTx = true;
	    }
	    	    
	    // Complete the transaction
	    if(inTx) {
		// Cleared before the "aeEnd" write, so that if this write fails the catch block does not
		// try it a second time.
		inTx = false;
		saveIntAttr(k_triggerDir, k_triggerNode, "aeEnd", 1);
	    }
	}
        catch(sysdbException ex)
        {
	    // When some attributes were already written, "aeEnd" is still written so the partial batch
	    // is closed. A failure of that write is only logged, and the original error is the one
	    // thrown.
	    if(inTx) {
		try {
		    saveIntAttr(k_triggerDir, k_triggerNode, "aeEnd", 1);
		} catch (sysdbException ex2) {
		    tracer.exception(trace_prefix+".writeTriggerAttributes(): exception while committing ", ex2);
		}
	    }

            String emsg = "Failed to update trigger " + trigId + " of type " + tt;
            tracer.exception(trace_prefix+".writeTriggerAttributes(): "+emsg, ex);
	    if(ex instanceof xactSysdbException) {
		int errcode = ((xactSysdbException)ex).errcode();
		String ecs = " (errCode: " + errcode+")";
		tracer.error(trace_prefix+".writeTriggerAttributes():"+ecs);
		throw new RestException(6003, emsg, ex.getMessage() + ecs);
	    } else
		throw new RestException(6003, emsg, ex.getMessage());
        }
    }

    private static ArrayList<String> listTriggerNamesByType(TriggerType tt) throws RestException
    {   
	String k_triggerRootDir = getTriggerRootDir(tt);
	try
	{
	    // Only nativeSysdbException is turned into 6001 here. Every child directory name under the
	    // root counts as a trigger id.
	    return listDirNamesInArrayList(k_triggerRootDir, null);
	}
	catch (nativeSysdbException ex)
	{
	    String emsg = "Failed to read list of triggers of type " + tt;
	    tracer.exception(trace_prefix+".getTriggerTypeNameMap(): "+emsg, ex);
	    throw new RestException(6001, emsg, ex.getMessage());
	}
    }

    private static boolean triggerExists(TriggerType tt, String trigId)
    {
	try {
	    // Any exception is reported as false, so callers treat the trigger as absent and report
	    // 999, or in the case of create, go ahead with it.
	    return isDir(getTriggerRootDir(tt) + "/" + trigId);
	} catch (Exception ex) {
	    return false;
	}
    }

    /**
     * The root directory, the node name and the ae node name are all mapped from the type with the
     * same three branches, and each returns null for any other type.
     */
    private static String getTriggerRootDir(TriggerType tt)
    {
	if (tt == TriggerType.SIP)
	    return "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/sip";
	else if (tt == TriggerType.JTAPI)
	    return "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/jtapi";
	else if (tt == TriggerType.HTTP)
		return "/sw/apps/wf/ccnapps/configurations/craAesop/ccnwfapp/triggers/http";
	else
	    return null;
    }

    private static String getNodeName (TriggerType tt)
    {
	if(tt == TriggerType.SIP)
	    return "sTrigger";
	else if(tt == TriggerType.JTAPI)
	    return "jTrigger";
        else if(tt == TriggerType.HTTP)
	    return "hTrigger";
	else
	    return null;
    }
    
    private static String getAeNodeName(TriggerType tt)
    {
    	if(tt == TriggerType.SIP)
    	    return "aeSipTrgDir";
    	else if(tt == TriggerType.JTAPI)
    	    return "aeJtapiTrgDir";
        else if(tt == TriggerType.HTTP)
    	    return "aeHttpTrgDir";
    	else
    	    return null;    	
    }
    /**
     * The type string is trimmed and must then match a TriggerType constant name exactly,
     * including case. Null, blank and unmatched values all give 997.
     */
    static TriggerType getTriggerType(String triggerType) throws RestException
    {
	if(triggerType == null || triggerType.trim().length() <= 0)
	{
	    throw new RestException(997, "null or empty trigger type specified");
	}

	TriggerType tt;
	try {
	    tt = TriggerType.valueOf(triggerType.trim());
	} catch (IllegalArgumentException ex) {
	    throw new RestException(997, triggerType + " - Invalid trigger type");
	}

	return tt;
    }
}

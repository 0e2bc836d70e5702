/*
 * Exposes the voicemail system settings as an XML REST resource backed by the sysdb configuration
 * tree under /sw/apps/Voicemail. A GET builds a VMSettings object by reading one sysdb attribute
 * per requested field through getAttribute. The stored integers and strings are turned into
 * booleans, enums and linked Language, BusinessSchedule or RestrictionTable objects. A PUT first
 * runs validate, which range-checks values and resolves resource URIs into the names that are
 * stored, and then writes each non-null field through setAttribute. A second PUT writes one named
 * field back to the value rootAccess.def returns for its attribute, and every endpoint reports
 * success or failure through AcctHelper's audit calls.
 */
package com.cisco.aesop.voicemail.rest.resource.vmsettings;

import com.cisco.aesop.configapi.ConfigManagerException;
import com.cisco.aesop.entity.AesopEntityException;
import com.cisco.aesop.entity.user.UserHelper;
import com.cisco.aesop.rest.model.bschedule.BusinessSchedule;
import com.cisco.aesop.rest.model.language.Language;
import com.cisco.aesop.rest.model.restriction.RestrictionTable;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.bschedule.BusSchResource;
import com.cisco.aesop.rest.resource.language.LanguageResource;
import com.cisco.aesop.rest.resource.restriction.RestrictionResource;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.voicemail.rest.model.vmsettings.LiveReplyCallingNumberRule;
import com.cisco.aesop.voicemail.rest.model.vmsettings.LiveReplyNetworkPrecedence;
import com.cisco.aesop.voicemail.rest.model.vmsettings.MailboxSelection;
import com.cisco.aesop.voicemail.rest.model.vmsettings.VMSettings;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecord;
import com.cisco.aesop.voicemail.vmconfig.VMLiveRecordException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/voicemail/vmsettings")
public class VMSettingsResource extends BaseResource {

	/**
	 * Static and shared, so the static getAttribute and setAttribute helpers can log failures
	 * without needing a resource instance.
	 */
	static final VMResourcesTracer tracer = new VMResourcesTracer(
			"voicemail.rest.resource.vmsetings", true);
	/**
	 * Returned as the resource URI of every VMSettings that is read, and embedded in the success
	 * messages of both PUT endpoints.
	 */
	private final String vm_Settings_uri = "/voicemail/vmsettings";
	/**
	 * The sysdb directory that every attribute in this class is read from or written to. The group
	 * (usually defaults, once broadcast and once flag) and the attribute name are passed per call.
	 */
	private final String sw_apps_voicemail = "/sw/apps/Voicemail";
	/**
	 * Group name under sw_apps_voicemail that holds most settings. broadCastMsgMWI lives in the
	 * broadcast group instead, and the default-language flag lives in the flag group.
	 */
	private final String defaults = "defaults";

	/**
	 * Gets the VM settings. Accepts a set of fields to return. If fields are
	 * not specified returns all fields.
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	public Response read(
			@QueryParam("fields") FieldsSet fieldset)
			throws RestException {
		// Only a RestException is caught here; it is audited as a failed execution and rethrown
		// unchanged, so the caller still sees its code. The success audit runs only after
		// readVMSettings returns, so a read error on any single field produces a failure audit and
		// no response body.
		try {
			VMSettings settings = readVMSettings(fieldset);
			StreamingOutput output = buildStreamingOutput(settings);
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(output).build();
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}

	/**
	 * Modify VM settings.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_XML)
	public Response update(VMSettings settings) throws RestException {
		// Validation and all writes happen inside updateVMSettings. The configuration audit is
		// logged only when that call returns without a RestException; a RestException is audited
		// as a failed change and rethrown.
		try {
			updateVMSettings(settings);
			AcctHelper.auditConfig(servletReq);
			String responseMsg = "Updated - " + vm_Settings_uri;
			tracer.info("CallerCallflowResource.VMSettingsResource(): "
					+ responseMsg);
			// The body is a plain confirmation string, not the updated settings, so a client must
			// GET again to see the stored values.
			return Response.ok().entity(responseMsg).build();
		} catch (RestException re) {
			AcctHelper.auditConfigFail(servletReq, re.toString());
			throw re;
		}
	}

	/**
	 * Sets a field with the given name to a default value.
	 * 
	 * @param fieldName
	 *            Field name
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	@PUT
	@Path("/default/{fieldName}")
	public Response setDefaultValue(@PathParam("fieldName") String fieldName)
			throws RestException {
		// Declared outside the try so the finally block can release the handle even when def, set
		// or the field-name check throws.
		sysdbAccess rootAccess = null;
		try {
			// One access handle on the voicemail root serves both the def lookup and the set for
			// whichever field matches.
			rootAccess = new sysdbAccess(sw_apps_voicemail);
			String stringDefaultValue = null;

			// Names are matched case-sensitively against the VMSettings field names that
			// readVMSettings accepts. Each branch writes, to the same group and attribute that
			// readVMSettings reads for that field, the value rootAccess.def returns for that
			// group, name and type. defaultPromptLanguage resets only langId, not the
			// flag/langIdDefault attribute that readVMSettings checks first, and
			// remoteUserInfoCache changes nothing.
			if (fieldName.equals("broadCastMsgMWI")) {
				// change attribute
				rootAccess.set("broadcast", "mwi", rootAccess.def("broadcast", "mwi", attrType.INT32));
			} else if (fieldName.equals("broadcastMsgExpiry")) {
				// change attribute
				rootAccess.set(defaults, "broadcastExpiryTime", rootAccess.def(defaults, "broadcastExpiryTime", attrType.INT32));
			} else if (fieldName.equals("busScheduleForGreetings")) {
				// change attribute
				rootAccess.set(defaults, "currentBizSchedule",rootAccess.def(defaults, "currentBizSchedule", attrType.STR));
			} else if (fieldName.equals("callerCallflowRestriction")) {
				// change attribute
				rootAccess.set(defaults, "zeroOutRestrictionTable", rootAccess.def(defaults, "zeroOutRestrictionTable", attrType.STR));
			} else if (fieldName.equals("callerIdExternal")) {
				// change attribute
				rootAccess.set(defaults, "playCallerId", rootAccess.def(defaults, "playCallerId", attrType.INT32));
			} else if (fieldName.equals("defaultMailboxSize")) {
				// change attribute
				rootAccess.set(defaults, "mailboxSize", rootAccess.def(defaults, "mailboxSize", attrType.INT32));
			} else if (fieldName.equals("defaultMaxCallerMsgSize")) {
				// change attribute
				rootAccess.set(defaults, "messageSize", rootAccess.def(defaults, "messageSize", attrType.INT32));
			} else if (fieldName.equals("defaultMaxSubMsgSize")) {
				// change attribute
				rootAccess.set(defaults, "maxRecordingLength", rootAccess.def(defaults, "maxRecordingLength", attrType.INT32));
			} else if (fieldName.equals("defaultMsgExpiry")) {
				// change attribute
				rootAccess.set(defaults, "expiryTime", rootAccess.def(defaults, "expiryTime", attrType.INT32));
			} else if (fieldName.equals("defaultPromptLanguage")) {
				// change attribute
				rootAccess.set(defaults, "langId", rootAccess.def(defaults, "langId", attrType.STR));
			} else if (fieldName.equals("emailFromAddress")) {
				// change attribute
				rootAccess.set(defaults, "emailFromAddress", rootAccess.def(defaults, "emailFromAddress", attrType.STR));
			} else if (fieldName.equals("mailboxSelection")) {
				// change attribute
				rootAccess.set(defaults, "mailboxSelection", rootAccess.def(defaults, "mailboxSelection", attrType.STR));
			} else if (fieldName.equals("mandatoryMsgExpiry")) {
				// change attribute
				rootAccess.set(defaults, "mandatoryMsgExpiry", rootAccess.def(defaults, "mandatoryMsgExpiry", attrType.INT32));
			} else if (fieldName.equals("maxBroadcastMsgSize")) {
				// change attribute
				rootAccess.set(defaults, "maxBroadcastLength", rootAccess.def(defaults, "maxBroadcastLength", attrType.INT32));
			} else if (fieldName.equals("nonSubDeliveryRestriction")) {
				// change attribute
				rootAccess.set(defaults, "nonSubscriberRestrictionTable", rootAccess.def(defaults, "nonSubscriberRestrictionTable", attrType.STR));
			} else if (fieldName.equals("remoteUserInfoCache")) {
				// nothing to reset for this field
			} else if (fieldName.equals("systemVMCapacity")) {
				// change attribute
				rootAccess.set(defaults, "totalMessageTime", rootAccess.def(defaults, "totalMessageTime", attrType.INT32));
			} else if (fieldName.equals("liveRecordBeepDuration")) {
				// change attribute
				rootAccess.set(defaults, "liveRecordBeepDuration", rootAccess.def(defaults, "liveRecordBeepDuration", attrType.INT32));
			} else if (fieldName.equals("liveRecordBeepInterval")) {
				// change attribute
				rootAccess.set(defaults, "liveRecordBeepInterval", rootAccess.def(defaults, "liveRecordBeepInterval", attrType.INT32));
			} else if (fieldName.equals("liveRecordPilotNumber")) {
				// change attribute
				rootAccess.set(defaults, "liveRecordPilotNumber", rootAccess.def(defaults, "liveRecordPilotNumber", attrType.STR));
			} else if (fieldName.equals("liveReplyCallingNumberRule")) {
				// change attribute
				rootAccess.set(defaults, "liveReplyCallingNumberRule", rootAccess.def(defaults, "liveReplyCallingNumberRule", attrType.INT32));
			} else if (fieldName.equals("liveReplyEnabled")) {
				// change attribute
				rootAccess.set(defaults, "liveReplyEnabled", rootAccess.def(defaults, "liveReplyEnabled", attrType.INT32));
			} else if (fieldName.equals("liveReplyNetworkPrecedence")) {
				// change attribute
				rootAccess.set(defaults, "liveReplyNetworkPrecedence", rootAccess.def(defaults, "liveReplyNetworkPrecedence", attrType.INT32));
			} else if (fieldName.equals("liveReplyRestriction")) {
				// change attribute
				rootAccess.set(defaults, "liveReplyRestrictionTableName", rootAccess.def(defaults, "liveReplyRestrictionTableName", attrType.STR));
			} else {
				// An unknown name is reported as code 997. The catch below handles only
				// sysdbException, so this path skips the failure audit and reaches the caller
				// directly, while the finally block still releases rootAccess.
				throw new RestException(997, fieldName + " is not a valid field name");
			}
			// Reached for every recognised name, including remoteUserInfoCache, whose branch
			// writes nothing but still returns the same success message.
			AcctHelper.auditConfig(servletReq);
			// For example, PUT /voicemail/vmsettings/default/defaultMailboxSize answers "Updated -
			// /voicemail/vmsettings/default/defaultMailboxSize".
			String responseMsg = "Updated - " + vm_Settings_uri + "/default/" + fieldName;
			return Response.ok().entity(responseMsg).build();
		} catch (sysdbException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			String err = "Exception while setting " + fieldName
					+ " to default value";
			tracer.exception("VMSettingsResource.setDefaultValue() " + err, e);
			throw new RestException(5071, err, e.toString());
		} finally {
			// Release errors are swallowed so they cannot replace the response or an exception
			// that is already propagating.
			if (rootAccess != null) {
				try {
					rootAccess.relse();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Builds a VMSettings holding only the requested fields; with a null fieldset every field is
	 * filled. Each field is read by its own getAttribute call with its own sysdb handle, so values
	 * are read one after another rather than as one snapshot. The first read error aborts the
	 * whole method with code 5070, and a requested field whose stored value has no mapping gets no
	 * setter call.
	 */
	@SuppressWarnings("unchecked")
	public VMSettings readVMSettings(FieldsSet fieldset) throws RestException {

		VMSettings vmSettings = new VMSettings();
		// Set on every request, whatever fields are selected.
		vmSettings.setResourceURI(vm_Settings_uri);
		// Reused by the boolean-style fields. Each use overwrites it right after the read, so no
		// value carries over between fields.
		Object rawValue = null;
		
		if (fieldset == null || fieldset.contains("broadCastMsgMWI")) {
			// /sw/apps/Voicemail/broadcast/mwi
			rawValue = getAttribute(sw_apps_voicemail, "broadcast", "mwi", attrType.INT32, "broadCastMsgMWI");
			// Only 1 and 0 are mapped; any other stored integer leaves broadCastMsgMWI without a
			// setter call. This differs from callerIdExternal below, where anything but 1 means
			// false.
			if ((Integer) rawValue == 1) {
				vmSettings.setBroadCastMsgMWI(true);
			} else if ((Integer) rawValue == 0) {
				vmSettings.setBroadCastMsgMWI(false);
			}
		}

		if (fieldset == null || fieldset.contains("broadcastMsgExpiry")) {
			// /sw/apps/Voicemail/defaults/broadcastExpiryTime
			Integer broadcastMsgExpiry = (Integer) getAttribute(sw_apps_voicemail, defaults, "broadcastExpiryTime", attrType.INT32, "broadcastMsgExpiry");
			vmSettings.setBroadcastMsgExpiry(broadcastMsgExpiry);
		}

		if (fieldset == null || fieldset.contains("busScheduleForGreetings")) {
			// /sw/apps/Voicemail/defaults/currentBizSchedule
			String busScheduleName = (String) getAttribute(sw_apps_voicemail, defaults, "currentBizSchedule", attrType.STR, "busScheduleForGreetings");
			// The schedule is returned as a link: its URI is derived from the stored name, and
			// both are set so the client can follow it to the business schedule resource.
			String busScheduleURI = BusSchResource.getBusScheduleURI(busScheduleName);
			BusinessSchedule busSchedule = new BusinessSchedule();
			busSchedule.setResourceURI(busScheduleURI);
			busSchedule.setScheduleName(busScheduleName);
			vmSettings.setBusScheduleForGreetings(busSchedule);
		}

		if (fieldset == null || fieldset.contains("callerCallflowRestriction")) {
			// /sw/apps/Voicemail/defaults/zeroOutRestrictionTable
			String tableName = (String) getAttribute(sw_apps_voicemail, defaults, "zeroOutRestrictionTable", attrType.STR, "callerCallflowRestriction");
			// A null or blank name, for example "  ", means no restriction table is linked, and
			// the field is left unset rather than pointing at an empty name. The same rule applies
			// to nonSubDeliveryRestriction and liveReplyRestriction below.
			if (tableName != null && tableName.trim().length() > 0) {
				String tableURI = RestrictionResource.getRestrictionTableContext(tableName);
				RestrictionTable table = new RestrictionTable();
				table.setResourceURI(tableURI);
				table.setTableName(tableName);
				vmSettings.setCallerCallflowRestriction(table);
			}
		}

		if (fieldset == null || fieldset.contains("callerIdExternal")) {
			// /sw/apps/Voicemail/defaults/playCallerId
			rawValue = getAttribute(sw_apps_voicemail, defaults, "playCallerId", attrType.INT32, "callerIdExternal");
			// A stored 1 gives true and every other value, such as 0 or 2, gives false.
			// mandatoryMsgExpiry and liveReplyEnabled use the same mapping, which matches the 1
			// and 0 that updateVMSettings writes.
			boolean booleanVal = true;
			if ((Integer) rawValue == 1)
				booleanVal = true;
			else
				booleanVal = false;
			vmSettings.setCallerIdExternal(booleanVal);
		}

		if (fieldset == null || fieldset.contains("defaultMailboxSize")) {
			// /sw/apps/Voicemail/defaults/mailboxSize
			Integer mailboxSize = (Integer) getAttribute(sw_apps_voicemail, defaults, "mailboxSize", attrType.INT32, "defaultMailboxSize");
			vmSettings.setDefaultMailboxSize(mailboxSize);
		}

		if (fieldset == null || fieldset.contains("defaultMaxCallerMsgSize")) {
			// /sw/apps/Voicemail/defaults/messageSize
			Integer maxCallerMsgSize = (Integer) getAttribute(sw_apps_voicemail, defaults, "messageSize", attrType.INT32, "defaultMaxCallerMsgSize");
			vmSettings.setDefaultMaxCallerMsgSize(maxCallerMsgSize);
		}

		if (fieldset == null || fieldset.contains("defaultMaxSubMsgSize")) {
			// /sw/apps/Voicemail/defaults/maxRecordingLength
			Integer maxSubMsgSize = (Integer) getAttribute(sw_apps_voicemail, defaults, "maxRecordingLength", attrType.INT32, "defaultMaxSubMsgSize");
			vmSettings.setDefaultMaxSubMsgSize(maxSubMsgSize);
		}

		if (fieldset == null || fieldset.contains("defaultMsgExpiry")) {
			// /sw/apps/Voicemail/defaults/expiryTime
			Integer msgExpiry = (Integer) getAttribute(sw_apps_voicemail, defaults, "expiryTime", attrType.INT32, "defaultMsgExpiry");
			vmSettings.setDefaultMsgExpiry(msgExpiry);
		}

		if (fieldset == null || fieldset.contains("defaultPromptLanguage")) {
			// /sw/apps/Voicemail/defaults/langId
			String languageURI;
			String locale;
			// The flag attribute in the flag group, not langId itself, decides which branch runs,
			// and langId is read only when the flag is nonzero. This class never writes the flag,
			// so while it is 0 a stored langId is not reported.
			Integer langIdDefaultFlag = (Integer) getAttribute(sw_apps_voicemail, "flag", "langIdDefault", attrType.INT32, "defaultPromptLanguage");
			if(langIdDefaultFlag == 0) {  //using the default system language
				// Flag 0 yields the system default language URI paired with an empty locale.
				// validate turns that same URI back into an empty locale when a client PUTs it.
				languageURI = LanguageResource.getDefaultLanguageURI();
				locale = "";
			} else {
				// it is not default language, get language URI, response with it.
				locale = (String) getAttribute(sw_apps_voicemail, defaults, "langId", attrType.STR, "defaultPromptLanguage");
				// Any nonzero flag value takes this path, and the client receives both the stored
				// locale and the URI derived from it.
				languageURI = LanguageResource.getLanguageURI(locale);
			}
			Language promptLanguage = new Language();
			promptLanguage.setResourceURI(languageURI);
			promptLanguage.setLocale(locale);
			vmSettings.setDefaultPromptLanguage(promptLanguage);
		}

		if (fieldset == null || fieldset.contains("emailFromAddress")) {
			// /sw/apps/Voicemail/defaults/emailFromAddress
			String fromAddress = (String) getAttribute(sw_apps_voicemail, defaults, "emailFromAddress", attrType.STR, "emailFromAddress");
			vmSettings.setEmailFromAddress(fromAddress);
		}

		if (fieldset == null || fieldset.contains("mailboxSelection")) {
			// /sw/apps/Voicemail/defaults/mailboxSelection
			// "last-redirect" | "original-called"
			String selectionValue = (String) getAttribute(sw_apps_voicemail, defaults, "mailboxSelection", attrType.STR, "mailboxSelection");
			// Only these two stored strings map to enum values; anything else leaves
			// mailboxSelection unset. updateVMSettings writes exactly these two strings, so a
			// value saved through this resource reads back the same.
			if (selectionValue.equals("last-redirect")) {
				vmSettings.setMailboxSelection(MailboxSelection.LAST_REDIRECT);
			} else if (selectionValue.equals("original-called")) {
				vmSettings.setMailboxSelection(MailboxSelection.ORIGINAL_CALLED);
			}
		}

		if (fieldset == null || fieldset.contains("mandatoryMsgExpiry")) {
			// /sw/apps/Voicemail/defaults/mandatoryMsgExpiry
			rawValue = getAttribute(sw_apps_voicemail, defaults, "mandatoryMsgExpiry", attrType.INT32, "mandatoryMsgExpiry");
			boolean canChange = true;
			if ((Integer) rawValue == 1)
				canChange = true;
			else
				canChange = false;
			vmSettings.setMandatoryMsgExpiry(canChange);
		}

		if (fieldset == null || fieldset.contains("maxBroadcastMsgSize")) {
			// /sw/apps/Voicemail/defaults/maxBroadcastLength
			Integer maxBroadcastLength = (Integer) getAttribute(sw_apps_voicemail, defaults, "maxBroadcastLength", attrType.INT32, "maxBroadcastMsgSize");
			vmSettings.setMaxBroadcastMsgSize(maxBroadcastLength);
		}

		if (fieldset == null || fieldset.contains("nonSubDeliveryRestriction")) {
			// /sw/apps/Voicemail/defaults/nonSubscriberRestrictionTable
			String tableName = (String) getAttribute(sw_apps_voicemail, defaults, "nonSubscriberRestrictionTable", attrType.STR, "nonSubDeliveryRestriction");
			if(tableName != null && tableName.trim().length() > 0){
				String tableURI = RestrictionResource.getRestrictionTableContext(tableName);
				RestrictionTable table = new RestrictionTable();
				table.setResourceURI(tableURI);
				table.setTableName(tableName);
				vmSettings.setNonSubDeliveryRestriction(table);
			}
		}

		if (fieldset == null || fieldset.contains("remoteUserInfoCache")) {
			// This field is not stored under sw_apps_voicemail. It reflects the cache state held
			// by UserHelper, which updateVMSettings switches through enableCache and disableCache.
			boolean remoteUserInfoCache = UserHelper.isCacheEnabled();
			vmSettings.setRemoteUserInfoCache(remoteUserInfoCache);
		}

		if (fieldset == null || fieldset.contains("systemVMCapacity")) {
			// /sw/apps/Voicemail/defaults/totalMessageTime
			Integer totalCapacity = (Integer) getAttribute(sw_apps_voicemail, defaults, "totalMessageTime", attrType.INT32, "systemVMCapacity");
			vmSettings.setSystemVMCapacity(totalCapacity);
		}
		
		if (fieldset == null || fieldset.contains("liveRecordBeepDuration")) {
			Integer beepDur = (Integer) getAttribute(sw_apps_voicemail, defaults, "liveRecordBeepDuration", attrType.INT32, "liveRecordBeepDuration");
			vmSettings.setLiveRecordBeepDuration(beepDur);
		}
		
		if (fieldset == null || fieldset.contains("liveRecordBeepInterval")) {
			Integer beepInterval = (Integer) getAttribute(sw_apps_voicemail, defaults, "liveRecordBeepInterval", attrType.INT32, "liveRecordBeepInterval");
			vmSettings.setLiveRecordBeepInterval(beepInterval);
		}
		
		if (fieldset == null || fieldset.contains("liveRecordPilotNumber")) {
			String pilotNumber = (String) getAttribute(sw_apps_voicemail, defaults, "liveRecordPilotNumber", attrType.STR, "liveRecordPilotNumber");
			vmSettings.setLiveRecordPilotNumber(pilotNumber);
		}
		
		if (fieldset == null || fieldset.contains("liveReplyCallingNumberRule")) {
			Integer i = (Integer) getAttribute(sw_apps_voicemail, defaults, "liveReplyCallingNumberRule", attrType.INT32, "liveReplyCallingNumberRule");
			// Stored integers 0 to 4 map, in order, to the five rule constants, the inverse of the
			// table in updateVMSettings. For example, a stored 3 gives LOCATIION_PREFIX_EXTENSION,
			// and any other number leaves the field unset.
			if (i == 0) {
				vmSettings.setLiveReplyCallingNumberRule(LiveReplyCallingNumberRule.EXTENSION);
			} else if (i == 1) {
				vmSettings.setLiveReplyCallingNumberRule(LiveReplyCallingNumberRule.PREFIX_EXTENSION);
			} else if (i == 2) {
				vmSettings.setLiveReplyCallingNumberRule(LiveReplyCallingNumberRule.LOCATION_EXTENSION);
			} else if (i == 3) {
				vmSettings.setLiveReplyCallingNumberRule(LiveReplyCallingNumberRule.LOCATIION_PREFIX_EXTENSION);
			} else if (i == 4) {
				vmSettings.setLiveReplyCallingNumberRule(LiveReplyCallingNumberRule.PREFIX_LOCATION_EXTENSION);
			}
		}
		
		if (fieldset == null || fieldset.contains("liveReplyEnabled")) {
			rawValue = getAttribute(sw_apps_voicemail, defaults, "liveReplyEnabled", attrType.INT32, "liveReplyEnabled");
			boolean liveReplyEnabled = true;
			if ((Integer) rawValue == 1)
				liveReplyEnabled = true;
			else
				liveReplyEnabled = false;
			vmSettings.setLiveReplyEnabled(liveReplyEnabled);
		}
		
		if (fieldset == null || fieldset.contains("liveReplyNetworkPrecedence")) {
			Integer i =  (Integer) getAttribute(sw_apps_voicemail, defaults, "liveReplyNetworkPrecedence", attrType.INT32, "liveReplyNetworkPrecedence");
			// Stored integers 0 to 3 map to the four precedence constants in the order listed, the
			// inverse of updateVMSettings. For example, 2 reads back as E164_NUMBER, and other
			// values leave the field unset.
			if (i == 0) {
				vmSettings.setLiveReplyNetworkPrecedence(LiveReplyNetworkPrecedence.DISABLED);
			} else if (i == 1) {
				vmSettings.setLiveReplyNetworkPrecedence(LiveReplyNetworkPrecedence.CALLING_NUMBER);
			} else if (i == 2) {
				vmSettings.setLiveReplyNetworkPrecedence(LiveReplyNetworkPrecedence.E164_NUMBER);
			} else if (i == 3) {
				vmSettings.setLiveReplyNetworkPrecedence(LiveReplyNetworkPrecedence.E164_CALLING_NUMBER);
			} 
		}
		
		if (fieldset == null || fieldset.contains("liveReplyRestriction")) {
			// /sw/apps/Voicemail/defaults/liveReplyRestrictionTableName
			String tableName = (String) getAttribute(sw_apps_voicemail, defaults, "liveReplyRestrictionTableName", attrType.STR, "liveReplyRestriction");
			if(tableName != null && tableName.trim().length() > 0){
				String tableURI = RestrictionResource.getRestrictionTableContext(tableName);
				RestrictionTable table = new RestrictionTable();
				table.setResourceURI(tableURI);
				table.setTableName(tableName);
				vmSettings.setLiveReplyRestriction(table);
			}
		}

		return vmSettings;
	}

	/**
	 * Applies a partial update. validate runs first over the whole object and may rewrite names
	 * and locales in it, so a failed range or lookup check stops the method before any
	 * setAttribute call. After that, each non-null field is written in the order below by its own
	 * call, and the first RestException stops the remaining writes while earlier ones have already
	 * been issued.
	 */
	public void updateVMSettings(VMSettings vmSettings) throws RestException {

		// Do validation on all fields in the VM Settings object
		validate(vmSettings);

		// Write the supplied values
		if (vmSettings.getBroadCastMsgMWI() != null) {
			// Booleans are stored as integers, true as 1 and false as 0, which are the values
			// readVMSettings maps back. This field goes to the broadcast group rather than
			// defaults.
			if (vmSettings.getBroadCastMsgMWI()) {
				setAttribute(sw_apps_voicemail, "broadcast", "mwi", "broadCastMsgMWI", 1);
			} else {
				setAttribute(sw_apps_voicemail, "broadcast", "mwi", "broadCastMsgMWI", 0);
			}
		}
		if (vmSettings.getBroadcastMsgExpiry() != null)
			setAttribute(sw_apps_voicemail, defaults, "broadcastExpiryTime", "broadcastMsgExpiry", vmSettings.getBroadcastMsgExpiry());
		// The stored value is the schedule name. validate has just replaced it with the name
		// derived from the resource URI whenever the client supplied a URI.
		if (vmSettings.getBusScheduleForGreetings() != null)
			setAttribute(sw_apps_voicemail, defaults, "currentBizSchedule", "busScheduleForGreetings", vmSettings.getBusScheduleForGreetings().getScheduleName());			
		// Writes the table name resolved by validate, where a URI in the request wins over any
		// name sent beside it. A blank name is written as given, and readVMSettings later reports
		// it as no table.
		if (vmSettings.getCallerCallflowRestriction() != null)
			setAttribute(sw_apps_voicemail, defaults, "zeroOutRestrictionTable", "callerCallflowRestriction", vmSettings.getCallerCallflowRestriction().getTableName());			
		if (vmSettings.getCallerIdExternal() != null){
			if (vmSettings.getCallerIdExternal())
				setAttribute(sw_apps_voicemail, defaults, "playCallerId", "callerIdExternal", new Integer(1));
			else
				setAttribute(sw_apps_voicemail, defaults, "playCallerId", "callerIdExternal", new Integer(0));
		}
		if (vmSettings.getDefaultMailboxSize() != null)
			setAttribute(sw_apps_voicemail, defaults, "mailboxSize", "defaultMailboxSize", vmSettings.getDefaultMailboxSize());
		if (vmSettings.getDefaultMaxCallerMsgSize() != null)
			setAttribute(sw_apps_voicemail, defaults, "messageSize", "defaultMaxCallerMsgSize", vmSettings.getDefaultMaxCallerMsgSize());
		if (vmSettings.getDefaultMaxSubMsgSize() != null)
			setAttribute(sw_apps_voicemail, defaults, "maxRecordingLength", "defaultMaxSubMsgSize", vmSettings.getDefaultMaxSubMsgSize());
		if (vmSettings.getDefaultMsgExpiry() != null)
			setAttribute(sw_apps_voicemail, defaults, "expiryTime", "defaultMsgExpiry", vmSettings.getDefaultMsgExpiry());
		// Stores only the locale. validate has already set it from the resource URI, using an
		// empty locale for the default language URI.
		if (vmSettings.getDefaultPromptLanguage() != null)
			setAttribute(sw_apps_voicemail, defaults, "langId", "defaultPromptLanguage", vmSettings.getDefaultPromptLanguage().getLocale());
		if (vmSettings.getEmailFromAddress() != null)
			setAttribute(sw_apps_voicemail, defaults, "emailFromAddress", "emailFromAddress", vmSettings.getEmailFromAddress());
		if (vmSettings.getMailboxSelection() != null) {
			// Only the two listed constants are translated; any other constant writes nothing for
			// this field.
			if (vmSettings.getMailboxSelection() ==  MailboxSelection.LAST_REDIRECT ) 
				setAttribute(sw_apps_voicemail, defaults, "mailboxSelection", "mailboxSelection", "last-redirect");
			else if (vmSettings.getMailboxSelection() ==  MailboxSelection.ORIGINAL_CALLED)
				setAttribute(sw_apps_voicemail, defaults, "mailboxSelection", "mailboxSelection", "original-called");
		}	
		if (vmSettings.getMandatoryMsgExpiry() != null) {
			if (vmSettings.getMandatoryMsgExpiry())
				setAttribute(sw_apps_voicemail, defaults, "mandatoryMsgExpiry", "mandatoryMsgExpiry", new Integer(1));
			else
				setAttribute(sw_apps_voicemail, defaults, "mandatoryMsgExpiry", "mandatoryMsgExpiry", new Integer(0));
		}
		if (vmSettings.getMaxBroadcastMsgSize() != null)
			setAttribute(sw_apps_voicemail, defaults, "maxBroadcastLength", "maxBroadcastMsgSize", vmSettings.getMaxBroadcastMsgSize());
		if (vmSettings.getNonSubDeliveryRestriction() != null) 
			setAttribute(sw_apps_voicemail, defaults, "nonSubscriberRestrictionTable", "nonSubDeliveryRestriction", vmSettings.getNonSubDeliveryRestriction().getTableName());
		// Unlike the other fields, this one bypasses sysdb and switches UserHelper's cache
		// directly. An AesopEntityException becomes the same code 5071 that the sysdb writes use.
		if (vmSettings.getRemoteUserInfoCache() != null) {
			boolean remoteUserInfoCache = false;
			try{
				remoteUserInfoCache = vmSettings.getRemoteUserInfoCache();
				if (remoteUserInfoCache) {
					UserHelper.enableCache();
				} else {
					UserHelper.disableCache(); 
				}
			} catch(AesopEntityException ee){
				String err = "Error while updating attribute " + "remoteUserInfoCache";
				tracer.exception("VMSettingsResource.write() " + err, ee);
				throw new RestException(5071, "Error while updating attribute " + "remoteUserInfoCache", ee.toString());
			}
		}
		if (vmSettings.getSystemVMCapacity() != null)
			setAttribute(sw_apps_voicemail, defaults, "totalMessageTime", "systemVMCapacity", vmSettings.getSystemVMCapacity());
		if (vmSettings.getLiveRecordBeepDuration() != null)
			setAttribute(sw_apps_voicemail, defaults, "liveRecordBeepDuration", "liveRecordBeepDuration", vmSettings.getLiveRecordBeepDuration());
		if (vmSettings.getLiveRecordBeepInterval() != null)
			setAttribute(sw_apps_voicemail, defaults, "liveRecordBeepInterval", "liveRecordBeepInterval", vmSettings.getLiveRecordBeepInterval());
		if (vmSettings.getLiveRecordPilotNumber() != null)
			setAttribute(sw_apps_voicemail, defaults, "liveRecordPilotNumber", "liveRecordPilotNumber", vmSettings.getLiveRecordPilotNumber());
		
		if (vmSettings.getLiveReplyEnabled() != null) {
			if (vmSettings.getLiveReplyEnabled())
				setAttribute(sw_apps_voicemail, defaults, "liveReplyEnabled", "liveReplyEnabled", new Integer(1));
			else
				setAttribute(sw_apps_voicemail, defaults, "liveReplyEnabled", "liveReplyEnabled", new Integer(0));
		}
		
		if (vmSettings.getLiveReplyCallingNumberRule() != null) {
			// Starts at 0, so a constant not listed here is stored as 0, which readVMSettings
			// reads back as EXTENSION.
			Integer i = 0;
			if (vmSettings.getLiveReplyCallingNumberRule() ==  LiveReplyCallingNumberRule.EXTENSION ) { 
				i = 0;
			}
			else if (vmSettings.getLiveReplyCallingNumberRule() ==  LiveReplyCallingNumberRule.PREFIX_EXTENSION) {
				i = 1;
			} else if (vmSettings.getLiveReplyCallingNumberRule() ==  LiveReplyCallingNumberRule.LOCATION_EXTENSION) {
				i = 2;
			} else if (vmSettings.getLiveReplyCallingNumberRule() ==  LiveReplyCallingNumberRule.LOCATIION_PREFIX_EXTENSION) {
				i = 3;
			} else if (vmSettings.getLiveReplyCallingNumberRule() ==  LiveReplyCallingNumberRule.PREFIX_LOCATION_EXTENSION) {
				i = 4;
			}
			// For example, PREFIX_LOCATION_EXTENSION is stored as 4.
			setAttribute(sw_apps_voicemail, defaults, "liveReplyCallingNumberRule", "liveReplyCallingNumberRule", i);
		}
		
		if (vmSettings.getLiveReplyNetworkPrecedence() != null) {
			// Starts at 0, so an unlisted constant is stored as 0, which reads back as DISABLED.
			Integer i = 0;
			if (vmSettings.getLiveReplyNetworkPrecedence() ==  LiveReplyNetworkPrecedence.DISABLED ) { 
				i = 0;
			}
			else if (vmSettings.getLiveReplyNetworkPrecedence() ==  LiveReplyNetworkPrecedence.CALLING_NUMBER) {
				i = 1;
			} else if (vmSettings.getLiveReplyNetworkPrecedence() ==  LiveReplyNetworkPrecedence.E164_NUMBER) {
				i = 2;
			} else if (vmSettings.getLiveReplyNetworkPrecedence() ==  LiveReplyNetworkPrecedence.E164_CALLING_NUMBER) {
				i = 3;
			}
			// For example, E164_CALLING_NUMBER is stored as 3.
			setAttribute(sw_apps_voicemail, defaults, "liveReplyNetworkPrecedence", "liveReplyNetworkPrecedence", i);
		}
		
		// The table name was resolved by validate, using the same URI-over-name rule as the other
		// restriction tables.
		if (vmSettings.getLiveReplyRestriction() != null) 
			setAttribute(sw_apps_voicemail, defaults, "liveReplyRestrictionTableName", "liveReplyRestriction", vmSettings.getLiveReplyRestriction().getTableName());
	}

	/**
	 * Checks ranges and resolves linked resources in place, throwing code 997 on the first
	 * problem. It makes no setAttribute calls, but it mutates the passed object by setting
	 * schedule names, table names and locales derived from their resource URIs.
	 * defaultMailboxSize, systemVMCapacity and emailFromAddress get no checks here.
	 */
	private static void validate(VMSettings vmSettings) throws RestException {

		if (vmSettings.getBroadcastMsgExpiry() != null) {
			// Bounds are inclusive: 1 and 365 pass, while 0 and 366 are rejected.
			if (vmSettings.getBroadcastMsgExpiry() > 365 || vmSettings.getBroadcastMsgExpiry() < 1) {
				throw new RestException(997, "broadcastMsgExpiry value must be within range 1 - 365 days");
			}
		}
		if (vmSettings.getBusScheduleForGreetings() != null) {
			String busScheduleURI = vmSettings.getBusScheduleForGreetings().getResourceURI();
			// When no URI is given, the client's schedule name is kept and written without a
			// lookup here.
			if (busScheduleURI != null) {
				String busScheduleName = BusSchResource.getScheduleName(busScheduleURI);
				vmSettings.getBusScheduleForGreetings().setScheduleName(busScheduleName);
			}
		}
		if (vmSettings.getCallerCallflowRestriction() != null) {
			String tableName = null;
			// The resource URI takes precedence. When it is present, the table name is derived
			// from it and stored back into the object, replacing any client-supplied name;
			// otherwise the given name is used.
			String tableContext = vmSettings.getCallerCallflowRestriction().getResourceURI();
			if (tableContext != null) {
				tableName = RestrictionResource.getRestrictionTableName(vmSettings.getCallerCallflowRestriction().getResourceURI());
				vmSettings.getCallerCallflowRestriction().setTableName(tableName);
			} else {
				tableName = vmSettings.getCallerCallflowRestriction().getTableName();
			}
			try {
				// Null or blank names skip the existence check, so a blank name is accepted and
				// stored, and readVMSettings reports it as no table. A non-blank name must pass
				// RestrictionTable.isValidTable, and its ConfigManagerException becomes code 997.
				if(tableName != null && tableName.trim().length() > 0){
					com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
				}
			} catch (ConfigManagerException ce) {
				throw new RestException(997, "callerCallflowRestriction table name not vaild", ce.getMessage());
			}

		}
		if (vmSettings.getDefaultMaxCallerMsgSize() != null) {
			// Inclusive range of 10 to 3600 seconds: 9 is rejected and 3600 is accepted.
			// defaultMaxSubMsgSize and maxBroadcastMsgSize use the same bounds.
			if (vmSettings.getDefaultMaxCallerMsgSize() < 10 || vmSettings.getDefaultMaxCallerMsgSize() > 3600) {
				throw new RestException(997,	"defaultMaxCallerMsgSize value must be within range 10 - 3600 seconds");
			}
		}
		if (vmSettings.getDefaultMaxSubMsgSize() != null) {
			if (vmSettings.getDefaultMaxSubMsgSize() < 10 || vmSettings.getDefaultMaxSubMsgSize() > 3600) {
				throw new RestException(997,	"defaultMaxSubMsgSize value must be within range 10 - 3600 seconds");
			}
		}
		if (vmSettings.getDefaultMsgExpiry() != null) {
			if (vmSettings.getDefaultMsgExpiry() < 1 || vmSettings.getDefaultMsgExpiry() > 365) {
				throw new RestException(997, "defaultMsgExpiry value must be within range 1 - 365 days ");
			}
		}
		if (vmSettings.getDefaultPromptLanguage() != null) {
			String languageURI = vmSettings.getDefaultPromptLanguage().getResourceURI();
			String locale = null;
			// A URI equal to the default language URI becomes an empty locale, mirroring
			// readVMSettings. Any other URI is converted by LanguageResource.getLocale.
			if (languageURI != null) {
				if (languageURI.equals(LanguageResource.getDefaultLanguageURI()))
				{
					locale = ""; 
				} else {
					locale = LanguageResource.getLocale(languageURI);
				}
				vmSettings.getDefaultPromptLanguage().setLocale(locale);
			} else {
				// Without a URI, a supplied locale must pass the length check and be an installed
				// language before it is kept for writing.
				if (vmSettings.getDefaultPromptLanguage().getLocale() != null) {
					locale = vmSettings.getDefaultPromptLanguage().getLocale();					
					LanguageResource.validateLocaleLength(locale); 
					LanguageResource.checkLanguageInstalled(locale);
				}
			}
		}
		if (vmSettings.getNonSubDeliveryRestriction() != null) {
			String tableName = null;
			String tableContext = vmSettings.getNonSubDeliveryRestriction().getResourceURI();
			// Same URI-over-name resolution and blank-name rule as callerCallflowRestriction.
			if (tableContext != null) {
				tableName = RestrictionResource.getRestrictionTableName(vmSettings.getNonSubDeliveryRestriction().getResourceURI());
				vmSettings.getNonSubDeliveryRestriction().setTableName(tableName);
			} else {
				tableName = vmSettings.getNonSubDeliveryRestriction().getTableName();
			}
			try {
				if(tableName != null && tableName.trim().length() > 0){
					com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
				}
			} catch (ConfigManagerException ce) {
				throw new RestException(997, "nonSubDeliveryRestriction table name not vaild", ce.getMessage());
			}
		}
		if (vmSettings.getMaxBroadcastMsgSize() != null) {
			if (vmSettings.getMaxBroadcastMsgSize() < 10 || vmSettings.getMaxBroadcastMsgSize() > 3600) {
				throw new RestException(997,	"maxBroadcastMsgSize value must be within range 10 - 3600 seconds");
			}
		}
		
		if (vmSettings.getLiveRecordBeepDuration() != null) {
			// 0 is accepted as a separate value outside the range, so valid inputs are 0 or 50 to
			// 1000 milliseconds. For example, 30 is rejected while 0 and 50 pass.
			if (vmSettings.getLiveRecordBeepDuration() != 0 &&  // 0 is allowed
				(vmSettings.getLiveRecordBeepDuration() < 50 || vmSettings.getLiveRecordBeepDuration() > 1000)) {
				throw new RestException(997,	"liveRecordBeepDuration value must be within range 50 - 1000 milliseconds");
			}
		}
		
		if (vmSettings.getLiveRecordBeepInterval() != null) {
			// Inclusive range of 1 to 30 seconds; unlike the beep duration, 0 is not allowed.
			if ( (vmSettings.getLiveRecordBeepInterval() < 1) || (vmSettings.getLiveRecordBeepInterval() > 30) ) {
				throw new RestException(997,	"liveRecordBeepInterval value must be within range 1 - 30 seconds");
			}
		}
		
		if (vmSettings.getLiveRecordPilotNumber() != null) {
			try {
				// The number's format rules live in VMLiveRecord. Its VMLiveRecordException
				// message is passed on as the detail of the 997 error.
				VMLiveRecord.validatePilotNumber(vmSettings.getLiveRecordPilotNumber());
			} catch (VMLiveRecordException ve) {
				throw new RestException(997, "liveRecordPilotNumber value not vaild", ve.getMessage());
			}
		}
		
		if (vmSettings.getLiveReplyRestriction() != null) {
			String tableName = null;
			String tableContext = vmSettings.getLiveReplyRestriction().getResourceURI();
			// Resolved like the other two restriction tables: the URI wins, and the derived name
			// is written back into the request object.
			if (tableContext != null) {
				tableName = RestrictionResource.getRestrictionTableName(vmSettings.getLiveReplyRestriction().getResourceURI());
				vmSettings.getLiveReplyRestriction().setTableName(tableName);
			} else {
				tableName = vmSettings.getLiveReplyRestriction().getTableName();
			}
			try {
				if(tableName != null && tableName.trim().length() > 0){
					com.cisco.aesop.configapi.RestrictionTable.isValidTable(tableName);
				}
			} catch (ConfigManagerException ce) {
				throw new RestException(997, "liveReplyRestriction table name not vaild", ce.getMessage());
			}
		}
	}

	/**
	 * Reads one typed value from group and name under the context directory and boxes it: INT32
	 * gives an Integer and STR gives a String, which is why callers cast the result. Any other
	 * type returns null, after an assert that fails only when assertions are enabled. The field
	 * argument is used only in error messages, and every sysdb failure becomes code 5070.
	 */
	public static Object getAttribute(String context, String group, String name, attrType at, String field) throws RestException {
		sysdbAttr attr = null;
		try {
			attr = new sysdbAttr(new sysdbDir(context), group, name);
			Object value = null;
			if (at == attrType.INT32) {
				value = attr.get(attrType.INT32).int32();
			} else if (at == attrType.STR) {
				value = attr.get(at).str();
			} else {
				assert (false);
				return null;
			}
			return value;
		} catch (xactSysdbException ex) {
			String err = "Error while reading attribute " + field;
			tracer.exception("VMSettingsResource.getAttribute() " + err + " error code " + ex.errcode(), ex);
			throw new RestException(5070, err, "errcode " + ex.errcode() + " " + ex.getMessage());
		} catch (sysdbException e) {
			String err = "Error while reading attribute " + field;
			tracer.exception("VMSettingsResource.getAttribute() " + err, e);
			throw new RestException(5070, "Error while reading attribute " + field, e.toString());
		} finally {
			// Releasing in finally frees the handle on success and failure alike. Errors from
			// relse are ignored so they cannot hide the returned value or the exception.
			if (attr != null) {
				try {
					attr.relse();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes one value to group and name under context, choosing the attrValue constructor from
	 * the runtime type: an Integer is stored as an integer and a String as a string. Any other
	 * value, including null, matches neither branch and writes nothing when assertions are
	 * disabled. Errors become code 5071 with the field name in the message.
	 */
	public static <T> void setAttribute(String context, String group, String name, String field, T value) throws RestException {
		sysdbAttr attr = null;
		try {
			attr = new sysdbAttr(new sysdbDir(context), group, name);
			if (value instanceof Integer) {
				attr.set(new attrValue(((Integer) value).intValue()));
			} else if (value instanceof String) {
				attr.set(new attrValue((String) value));
			} else {
				assert (false);
			}
		} catch (xactSysdbException ex) {
			String err = "Error while updating attribute " + field;
			tracer.exception("VMSettingsResource.setAttribute() " + err + " error code " + ex.errcode(), ex);
			throw new RestException(5071, err, "errcode " + ex.errcode() + " " + ex.getMessage());
		} catch (sysdbException e) {
			String err = "Error while updating attribute " + field;
			tracer.exception("VMSettingsResource.setAttribute() " + err, e);
			throw new RestException(5071, "Error while updating attribute " + field, e.toString());
		} finally {
			if (attr != null) {
				try {
					attr.relse();
				} catch (Exception e) {
				}
			}
		}
	}

}

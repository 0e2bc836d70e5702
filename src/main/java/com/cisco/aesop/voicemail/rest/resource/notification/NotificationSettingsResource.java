/*
 * Exposes the device's voicemail notification settings as a REST resource at a fixed path: a PUT
 * applies changes and a GET returns them as XML. Each handler delegates to a private static
 * helper, then writes an audit record, or on a RestException writes a failure audit record and
 * rethrows. Most values go through MsgNotificationConfig, but the cascading flag and the
 * restriction table are read and written directly under the "defaults" key of a sysdbAccess handle
 * opened on the Voicemail path for each use. Failures from the config layer and from sysdb are
 * rethrown as RestExceptions with their own numeric codes.
 */
package com.cisco.aesop.voicemail.rest.resource.notification;

import com.cisco.aesop.rest.model.notification.NotificationPreference;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.voicemail.rest.model.notification.VmNotificationSettings;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfig;
import com.cisco.aesop.voicemail.vmconfig.MsgNotificationConfigException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * This class provides methods to configure and read the
 * notification settings of the device
 */

@Path(NotificationSettingsResource.notification_settings_context)
@Consumes(MediaType.APPLICATION_XML)
public class NotificationSettingsResource extends BaseResource {
    /**
     * Shared by all handlers and both static helpers, so every trace line from this resource goes
     * to the same category.
     */
    final static VMResourcesTracer tracer = new VMResourcesTracer("voicemail.rest.resource.notification", true);
	static final String notification_settings_context = "/voicemail/notification";

	public static String getNotificationSettingsURI() {
		return notification_settings_context;
	}

	/**
	 * Sets the global settings related to 
	 * notifications.
	 *  
	 * @param settings the settings to apply; null fields are left unchanged
	 * @return response carrying the update status message
	 */
    @PUT
	public Response update(VmNotificationSettings settings)
	                                               throws RestException {
    	// The success audit runs only after every requested field was stored. If a RestException
    	// is thrown partway, fields applied before it stay changed, because nothing here undoes
    	// them.
    	try {
            NotificationSettingsResource.setNotficationSettings(settings);
            AcctHelper.auditConfig(servletReq);
    	} catch (RestException ex) {
    		AcctHelper.auditConfigFail(servletReq, ex.toString());
    		throw ex;
    	}
		// For example, the reply body is "Updated - /voicemail/notification".
		String msg = "Updated - " + 
		        NotificationSettingsResource.getNotificationSettingsURI();
	    tracer.info("NotificationSettingsResource.update(): " + msg);

		return Response.ok().entity(msg).build();
	}

	/**
	 * Gets the notification settings of the device
	 * 
	 * @param fields the fields to return; null returns all of them
	 * @return response streaming the notification settings
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	public Response read(
 		                 @QueryParam("fields")FieldsSet fields)
 			             throws Exception {
	    // Auditing happens after the settings object is built. A RestException from the helper is
	    // audited as a failure, but other exceptions pass through with no audit record.
	    try {
        	StreamingOutput so = 
        	        buildStreamingOutput(
        	                getNotficationSettings(fields));
        	AcctHelper.auditExec(servletReq);
        	return Response.ok().entity(so).build();
	    } catch (RestException ex) {
	    	AcctHelper.auditExecFail(servletReq, ex.toString());
	    	throw ex;
	    }
	}

	/* (non-Javadoc)
	 * Sets the notification settings
	 */
	private static void setNotficationSettings(VmNotificationSettings info) 
	                                       throws RestException {
		// A null field in the request means leave it unchanged, and fields are applied in this
		// fixed order, so enabling notification comes last, after the other values are stored.
		try {
			if(info.getAllowLogin() != null) {
				MsgNotificationConfig.setMsgNotifAllowLogin(
				              								info.getAllowLogin());
			}
			
			if(info.getCascadingNotify() != null) {
    			sysdbAccess sysdb = 
    				new sysdbAccess("/sw/apps/Voicemail");
    			try {
    			// The boolean is stored as an integer: true becomes 1, false becomes 0. The read
    			// path turns it back into a boolean.
    			if (info.getCascadingNotify()) {
	               sysdb.set("defaults", "cascadingEnabled", new attrValue(1));
    			} else {
	               sysdb.set("defaults", "cascadingEnabled", new attrValue(0));
    			}
    			} finally {
            	sysdb.relse();
    			}
    		}
			
			if(info.getConnectTimeout() != null) {
			    int timeout = info.getConnectTimeout();
			    // Both bounds are inclusive, so 12 and 96 are accepted while 11 or 97 fail with
			    // code 997. That RestException is not caught by the catch clauses below and
			    // reaches the caller unchanged.
			    if (timeout < 12 || timeout > 96) { // seconds
					RestException rex =
					    new RestException(997, "Connection timeout value out of allowed range (12 - 96 seconds)");
					throw rex;
			    }
				MsgNotificationConfig.setMsgNotifConnectTimeout(info.getConnectTimeout());
			}
			if(info.getEmailAttachVM() != null) {
				MsgNotificationConfig.setMsgNotifAttachVM(info.getEmailAttachVM());
			}
			if(info.getLiveRecordNotify() != null) {
				MsgNotificationConfig.setLiveRecordNotifEnabled(info.getLiveRecordNotify());
			}
			if(info.getPreference() != null) {
				// Only AllMessages is stored as "A". Any other preference value is stored as "U",
				// which GET reads back as UrgentMessages.
				if (info.getPreference() == NotificationPreference.AllMessages) {
					MsgNotificationConfig.setMsgNotifPreference("A");
				} else {
					MsgNotificationConfig.setMsgNotifPreference("U");
				}
			}
			if(info.getRestrictionTable() != null) {
			    sysdbAccess sysdb = new sysdbAccess("/sw/apps/Voicemail");
			    try {
	        	sysdb.set("defaults", "msgNotifRestrictionTable", 
	        			  new attrValue(info.getRestrictionTable()));
			    } finally {
	            sysdb.relse();
			    }
			}
			if(info.getMsgPrecedingTxt() != null) {
				MsgNotificationConfig.setPreNotificationText(info.getMsgPrecedingTxt());
			}
			if(info.getMsgSignatureTxt() != null) {
				MsgNotificationConfig.setPostNotificationText(info.getMsgSignatureTxt());
			}
			if(info.getEnabled() != null) {
				MsgNotificationConfig.setMsgNotifEnabled(info.getEnabled());
			}
		} catch(MsgNotificationConfigException e) {
		    String errMsg;
		    // error code 8: failure while enabling notification systemwide
		    if (e.getErrCode() == 8) {
		        errMsg = "Warning while enabling notification systemwide";
		    } else {
		        errMsg = "Error while saving notification settings";
		    }
	        tracer.exception("NotificationSettingsResource.setNotficationSettings(): " + errMsg, 
	                              e);
	        throw new RestException(
	        		5011, 
	        		errMsg, 
	        		e.getMessage());
		} 
		catch(sysdbException e) {
		    // Any sysdb failure on either direct write, cascading flag or restriction table,
		    // surfaces as code 5012.
		    String errMsg = "Error while saving notification settings";
	        tracer.exception("NotificationSettingsResource.setNotficationSettings(): " + errMsg, 
	                             e);
	        throw new RestException(
	        		5012, 
	        		errMsg, 
	        		e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * Retrieves the notification settings
	 */
	private static VmNotificationSettings getNotficationSettings(FieldsSet fields) 
	        throws RestException {
		try {
			VmNotificationSettings settings = new VmNotificationSettings();
			settings.setResourceURI(NotificationSettingsResource.getNotificationSettingsURI());
			
			// A null fields set means return everything. An empty set returns only the resource
			// URI with no settings read.
			if(fields != null && fields.isEmpty()) {
				return settings;
			}
			
			if(fields==null || fields.contains("allowLogin"))
				settings.setAllowLogin(
				        MsgNotificationConfig.getMsgNotifAllowLogin());
			
	        if(fields==null || fields.contains("cascadingNotify"))
	            {
	                sysdbAccess sysdb;
	                sysdb = new sysdbAccess("/sw/apps/Voicemail");
	                int cascadingFlag;
	                try {
	                // The value is fetched as a 32-bit integer, matching the 1/0 written by the
	                // PUT path.
	                cascadingFlag = sysdb.get("defaults", "cascadingEnabled",
	                        attrType.INT32).int32();
	                } finally {
	                sysdb.relse();
	                }
	                // Only an exact 1 maps to true. Any other stored integer reads as false.
	                if (cascadingFlag == 1)
	                    settings.setCascadingNotify(true);
	                else
	                    settings.setCascadingNotify(false);       
	            }
			if(fields==null || fields.contains("connectTimeout"))
				settings.setConnectTimeout(
						MsgNotificationConfig.getMsgNotifConnectTimeout());
			if(fields==null || fields.contains("emailAttachVM"))
				settings.setEmailAttachVM(
						MsgNotificationConfig.getMsgNotifAttachVM());
			if(fields==null || fields.contains("enabled"))
				settings.setEnabled(
						MsgNotificationConfig.getMsgNotifEnabled());
			if(fields==null || fields.contains("liveRecordNotify"))
				settings.setLiveRecordNotify(
						MsgNotificationConfig.getLiveRecordNotifEnabled());
			if(fields==null || fields.contains("preference")) {
				// Only "A" maps to AllMessages. Any other stored value, including null, is
				// reported as UrgentMessages.
				if ("A".equals(MsgNotificationConfig.getMsgNotifPreference())) {
					settings.setPreference(NotificationPreference.AllMessages);
				} else {
					settings.setPreference(NotificationPreference.UrgentMessages);
				}
			}
			if(fields==null || fields.contains("msgPrecedingTxt"))
				settings.setMsgPrecedingTxt(
						MsgNotificationConfig.getPreNotificationText());
			if(fields==null || fields.contains("msgSignatureTxt"))
				settings.setMsgSignatureTxt(
						MsgNotificationConfig.getPostNotificationText());
			if(fields==null || fields.contains("restrictionTable")) {
			    sysdbAccess sysdb = new sysdbAccess("/sw/apps/Voicemail");
			    // The restriction table name is read as a string from the same "defaults" key the
			    // PUT path writes.
			    String tblName = sysdb.get("defaults", "msgNotifRestrictionTable", 
			     			  attrType.STR).str();
	            sysdb.relse();
	            settings.setRestrictionTable(tblName);
			}
			
			return settings;
		} catch(MsgNotificationConfigException e) {
		    String errMsg = "Error while reading notification settings";
	        tracer.exception("NotificationSettingsResource.getNotficationSettings(): " + errMsg, 
	                              e);
	        // Config failures and sysdb failures on read both become code 5010 with the same
	        // message, so the caller cannot tell which store failed.
	        throw new RestException(
	        		5010, 
	        		errMsg, 
	        		e.getMessage());
		} 
		catch(sysdbException e) {
		    String errMsg = "Error while reading notification settings";
	        tracer.exception("NotificationSettingsResource.getNotficationSettings(): " + errMsg, 
	                              e);
	        throw new RestException(
	        		5010, 
	        		errMsg, 
	        		e.getMessage());
		}
	}
}

package com.cisco.aesop.voicemail.rest.resource.notification;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.notification.DeviceName;
import com.cisco.aesop.rest.model.notification.NotificationDevice;
import com.cisco.aesop.rest.model.schedule.Schedule;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.voicemail.rest.model.notification.VmCascadeNotify;
import com.cisco.aesop.voicemail.rest.model.notification.VmCascadeNotifyTarget;
import com.cisco.aesop.voicemail.rest.model.notification.VmNotificationProfile;
import com.cisco.aesop.voicemail.rest.resource.mailbox.MailboxResource;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Resource container for notification related resource such as notification
 * device, cascade notify, notification profile
 */
 
@Path("/voicemail/mailboxes/{ownerId}" + SubscriberNotificationResource.notification)
@Consumes(MediaType.APPLICATION_XML)
public class SubscriberNotificationResource extends BaseResource {

    /**
     * Shares one tracer with NotificationSettingsResource, so its log-level settings govern both
     * resources.
     */
    static final VMResourcesTracer tracer = NotificationSettingsResource.tracer;
    static final String notification = "/notification";
    static final String cascade = "/cascade";
    static final String devices = "/devices/";
    static final String schedule = "/schedule";
    static final String token_device_name = "name";
    /**
     * getDeviceName parses URIs against this template. It must keep the layout that
     * getNotifyDeviceURI builds: the mailbox part, then "/notification", then "/devices/", then
     * the name. Because "devices" ends in a slash, the template has no extra "/" before the {name}
     * token.
     */
    static final String device_uri_template = 
        "/voicemail/mailboxes/{ownerId}" + notification + devices + 
        "{" + token_device_name + "}";

    /**
     * Returns the handle to the 'notification' sub-resource of the 'mailbox' resource
     * @param mailboxId
     * @return
     */
    public static String getSubscriberNotifyURI(String mailboxId) {
        // The result is the mailbox URI followed by "/notification". If getMailboxURI returns M,
        // this returns M + "/notification".
        StringBuilder buf = new StringBuilder();
        buf.append(MailboxResource.getMailboxURI(mailboxId));
        buf.append(notification);
        return buf.toString();        
    }

    /**
     * Returns the handle to the cascade notify resource
     * @param mailboxId
     * @return
     */
    public static String getCascadeNotifyURI(String mailboxId) {
        return getSubscriberNotifyURI(mailboxId) + cascade;
    }

    /**
     * Returns the handle to the cascade notification target resource
     * @param mailboxId owner identifier
     * @param target target identifier
     * @return
     */
    public static String getCascadeNotifyTragetURI(String mailboxId, String target) {
        // The target is appended as given, with no encoding. For target T the result is M +
        // "/notification/cascade/" + T.
        return getCascadeNotifyURI(mailboxId) + "/" + target;
    }

    /**
     * Returns the URI to the given notification device resources
     * @param mailboxId owner identifier
     * @param device notification device name
     * @return
     */
    public static String getNotifyDeviceURI(String mailboxId, DeviceName device) {
        // String concatenation uses the DeviceName's toString(), so the URI segment is whatever
        // that returns. A null device yields the literal segment "null".
        return getSubscriberNotifyURI(mailboxId) + devices + device;
    }

    /**
     * Returns the URI to the given notification device schedule
     * @param mailboxId owner identifier
     * @param device notification device name
     * @return
     */
    public static String getDeviceScheduleURI(String mailboxId, DeviceName device) {
        return getNotifyDeviceURI(mailboxId, device) + schedule;
    }

    /**
     * Returns the notification device name value from the given URI
     * @param uri
     * @return
     * @throws RestException
     */
    public static String getDeviceName(String uri) throws RestException {
        // Returns the raw {name} token as a String. SubscriberNotificationHelper.getDeviceName, by
        // contrast, returns a DeviceName.
        String val = BaseResource.parseURIString(uri, device_uri_template, token_device_name);
        return val;
    }

    /**
     * Returns the 'notification' profile for the given owner. The output is filtered based on the given fields
     * (query parameter) if specified.
     * @param mailboxId owner identifier
     * @param fields filters the output to the specified set of fields
     * @return
     * @throws RestException
     */
    @GET
    @Produces({MediaType.APPLICATION_XML})
    public Response readVoicemailNotificationProfile(
        @PathParam("ownerId") String mailboxId,
        @QueryParam("fields") FieldsSet fields) throws RestException {

        try {            
            VmNotificationProfile profile = SubscriberNotificationHelper.readNotificationProfile(mailboxId, fields);
            StreamingOutput output = buildStreamingOutput(profile);
            
            // The success audit runs only after the profile is read and its output is built. A
            // RestException from either step skips it and is audited as a failure below.
            AcctHelper.auditExec(servletReq);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.readVoicemailNotificationProfile(): Read - " + profile.getResourceURI());
            }
            
            return Response.ok().entity(output).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Returns the cascade notification configuration for the given owner. 
     * @param mailboxId owner identifier
     * @return
     * @throws RestException
     */
    @Path(cascade)
    @GET
    @Produces({MediaType.APPLICATION_XML})
    public Response readVoicemailCascade(@PathParam("ownerId") String mailboxId) throws RestException {

        try {            
            VmCascadeNotify cascade = SubscriberNotificationHelper.readSubscriberCascadeSettings(mailboxId);
            StreamingOutput output = buildStreamingOutput(cascade);
            
            AcctHelper.auditExec(servletReq);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.readVoicemailCascade(): Read - " + cascade.getResourceURI());
            }
            
            return Response.ok().entity(output).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Returns the list of notification devices for the given owner
     * @param mailboxId owner identifier
     * @param fields fields that are displayed as query result
     * @return
     * @throws RestException
     */
    @Path("/devices")
    @GET
    @Produces({MediaType.APPLICATION_XML})
    public Response readDeviceList(@PathParam("ownerId") String mailboxId, @QueryParam("fields") FieldsSet fields) throws RestException {
        
        try {            
            BaseElementList list = new BaseElementList();
            // The typed device list is copied into a raw list before being handed to
            // setBaseElement. When no devices are found, the response is an empty list with status
            // 200.
            ArrayList devices = new ArrayList<>();
            List<NotificationDevice> devs =
                SubscriberNotificationHelper.readNotificationDevices(mailboxId, fields);
            
            for (NotificationDevice dev : devs) {
                devices.add(dev);                
            }                
            list.setBaseElement(devices);

            StreamingOutput output = buildStreamingOutput(list);
            
            AcctHelper.auditExec(servletReq);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.readDeviceList(): Read - " + "Notification devices for " + mailboxId);
            }
            
            return Response.ok().entity(output).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }
    
    /**
     * Returns a notification device for the given owner and device identifier
     * @param mailboxId owner identifier
     * @param deviceId notification device identifier
     * @param fields fields that are displayed as query result
     * @return
     * @throws RestException
     */
    @Path("/devices/{devicename}")
    @GET
    @Produces({MediaType.APPLICATION_XML})
    public Response readDevice(
        @PathParam("ownerId") String mailboxId,
        @PathParam("devicename") String deviceId,
        @QueryParam("fields") FieldsSet fields) throws RestException {
        
        try {            
            NotificationDevice dev = 
                SubscriberNotificationHelper.readNotificationDevice(
                        mailboxId, SubscriberNotificationHelper.getDeviceName(deviceId), fields);
            StreamingOutput output = buildStreamingOutput(dev);
            
            AcctHelper.auditExec(servletReq);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.readDevice(): Read - " + dev.getResourceURI());
            }
            
            return Response.ok().entity(output).build();            
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Returns a notification device schedule for the given owner and device identifier
     * @param mailboxId owner identifier
     * @param deviceId notification device identifier
     * @param fields fields query parameter
     * @return
     * @throws RestException
     */
    @Path("/devices/{devicename}/schedule")
    @GET
    @Produces({MediaType.APPLICATION_XML})
    public Response readDeviceSchedule(
        @PathParam("ownerId") String mailboxId,
        @PathParam("devicename") String deviceId,
        @QueryParam("fields") FieldsSet fields) throws RestException {
        
        try {            
            Schedule sch = SubscriberNotificationHelper.readSchedule(mailboxId, SubscriberNotificationHelper.getDeviceName(deviceId));
            StreamingOutput output = buildStreamingOutput(sch);
            
            AcctHelper.auditExec(servletReq);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.readDeviceSchedule(): Read - " + sch.getResourceURI());
            }
            
            return Response.ok().entity(output).build();            
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Update the contents of the 'notification' resource for the given owner.
     * @param mailboxId owner identifier
     * @param is An XML input stream which defines the notification profile. Please refer to the Aesop Voicemail schema for the details
     * @return
     * @throws RestException
     * @throws JAXBException
     */
    @PUT
    public Response updateVoicemailNotificationProfile(@PathParam("ownerId") String mailboxId, InputStream is) throws RestException, JAXBException {

        try {            
            String msg = null;
            Unmarshaller unmarshaller = getJaxbUnmarshaller();
            // The body may unmarshal to any JAXB-bound type, so the result's type is checked
            // before it is treated as a profile. A JAXBException thrown here is outside the
            // RestException catch, so no failure audit is written for it.
            Object obj = unmarshaller.unmarshal(is); 
            if (obj instanceof VmNotificationProfile) {
                SubscriberNotificationHelper.updateNotificationProfile(mailboxId, (VmNotificationProfile)obj);

                AcctHelper.auditConfig(servletReq);
                // The message is built only after the update succeeds. It is returned as the
                // response body.
                msg = "Updated - " + getSubscriberNotifyURI(mailboxId);            
                if (tracer.isInfo()) {
                    tracer.info("SubscriberNotificationResource.updateVoicemailNotificationProfile(): " + msg);
                }
            } else {
                msg = "Class "
                    + obj.getClass().getName() + " is not supported for the context "
                    + getSubscriberNotifyURI(mailboxId);
                
                // Unlike the device update, this error is logged without an isError() check.
                tracer.error("SubscriberNotificationResource.updateVoicemailNotificationProfile(): " + msg);
                // This exception is caught just below, recorded with auditConfigFail, and rethrown
                // to the caller.
                throw new RestException(997, msg);                
            }
            
            return Response.ok().entity(msg).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Updates the cascade notification configuration for the given owner.
     * @param mailboxId owner identifier
     * @param cascade
     * @return
     * @throws RestException
     */
    @Path(SubscriberNotificationResource.cascade)
    @PUT
    public Response updateVoicemailCascade(@PathParam("ownerId") String mailboxId, VmCascadeNotify cascade) throws RestException {

        try {
            // The body is bound by the JAX-RS runtime rather than unmarshalled here. Only a
            // RestException from the helper reaches the failure audit.
            SubscriberNotificationHelper.updateCascadeNotify(mailboxId, cascade);
            
            AcctHelper.auditConfig(servletReq);
            String msg = "Updated - " + getCascadeNotifyURI(mailboxId);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.updateVoicemailCascade(): Updated - " + msg);
            }
            
            return Response.ok().entity(msg).build();            
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Updates a particular cascade notification destination configuration 
     * @param mailboxId owner identifier
     * @param targetMailboxId notification target value
     * @param cascade
     * @return
     * @throws RestException
     */
    @Path(SubscriberNotificationResource.cascade + "/{targetmailboxid}")
    @PUT
    public Response updateCascadeTarget(@PathParam("ownerId") String mailboxId, @PathParam("targetmailboxid") String targetMailboxId, VmCascadeNotifyTarget cascade) throws RestException {

        try {
            // The target comes from the path, not from the body. The response message reuses that
            // path value.
            SubscriberNotificationHelper.updateCascadeNotifyTarget(mailboxId, targetMailboxId, cascade);
            
            AcctHelper.auditConfig(servletReq);
            String msg = "Updated - " + getCascadeNotifyTragetURI(mailboxId, targetMailboxId);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.updateCascadeTarget(): Updated - " + msg);
            }
            
            return Response.ok().entity(msg).build();            
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    
    /**
     * Deletes a particular cascade notification configuration entry
     * @param mailboxId owner identifier
     * @param targetMailboxId notification target value
     * @return
     * @throws RestException
     */
    @Path(cascade + "/{targetmailboxid}")
    @DELETE
    public Response deleteCascadeTarget(@PathParam("ownerId") String mailboxId, @PathParam("targetmailboxid") String targetMailboxId) throws RestException {

        try {
            // The success audit and message run only after removal returns without a
            // RestException.
            SubscriberNotificationHelper.removeCascadeNotifyTarget(mailboxId, targetMailboxId);
            
            AcctHelper.auditConfig(servletReq);
            String msg = "Deleted - " + getCascadeNotifyTragetURI(mailboxId, targetMailboxId);
            if (tracer.isInfo()) {
                tracer.info("SubscriberNotificationResource.deleteCascadeTarget(): Deleted - " + msg);
            }
            
            return Response.ok().entity(msg).build();            
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Create/update the definition of a notification device
     * @param mailboxId owner identifier
     * @param deviceName notification device name
     * @param is An XML input stream which defines the notification device. Please refer to the Aesop Voicemail schema for the details
     * @return
     * @throws RestException
     * @throws JAXBException
     */
    @Path("/devices/{devicename}")
    @PUT
    public Response updateNotificationDevice(@PathParam("ownerId") String mailboxId, @PathParam("devicename") String deviceName, InputStream is) throws RestException, JAXBException {

        try {            
            String msg = null;
            // The device name is resolved before the body is read. A name the helper rejects
            // therefore fails before any unmarshalling happens.
            DeviceName name = SubscriberNotificationHelper.getDeviceName(deviceName);            
            Unmarshaller unmarshaller = getJaxbUnmarshaller();
            Object obj = unmarshaller.unmarshal(is); 
            if (obj instanceof NotificationDevice) {
                NotificationDevice dev = (NotificationDevice)obj;
                // The name from the URL always overrides any name carried in the body. The stored
                // device is therefore addressed by the path it was PUT to.
                dev.setName(name);
                SubscriberNotificationHelper.updateNotificationDevice(mailboxId, dev);
                
                AcctHelper.auditConfig(servletReq);
                msg = "Updated - " + getNotifyDeviceURI(mailboxId, name);
                if (tracer.isInfo()) {
                    tracer.info("SubscriberNotificationResource.updateNotificationDevice(): Updated - " + msg);
                }
            } else {
                msg = "Class "
                    + obj.getClass().getName() + " is not supported for the context "
                    + getNotifyDeviceURI(mailboxId, name);
                
                if (tracer.isError()) {
                    tracer.error("SubscriberNotificationResource.updateNotificationDevice(): " + msg);
                }
                throw new RestException(997, msg);                
            }
            
            return Response.ok().entity(msg).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Create/update a notification device schedule. An empty schedule is ignored.
     * @param mailboxId owner identifier
     * @param deviceName notification device name
     * @param sch the notification device schedule
     * @return
     * @throws RestException
     */
    @Path("/devices/{devicename}/schedule")
    @PUT
    public Response updateDeviceSchedule(@PathParam("ownerId") String mailboxId, @PathParam("devicename") String deviceName, Schedule sch) throws RestException {

        try {
            // A null or empty tuple list is treated as a no-op. It returns 200 with no body,
            // writes no audit record, and does not validate the device name. sch itself must be
            // non-null, because a NullPointerException here is not caught by the RestException
            // handler.
            if (sch.getScheduleTuples() != null && sch.getScheduleTuples().size() > 0) {
                DeviceName device = SubscriberNotificationHelper.getDeviceName(deviceName);
                SubscriberNotificationHelper.updateSchedule(mailboxId, device, sch);
                
                AcctHelper.auditConfig(servletReq);
                String msg = "Updated - " + getDeviceScheduleURI(mailboxId, device);
                if (tracer.isInfo()) {
                    tracer.info("SubscriberNotificationResource.updateDeviceSchedule(): Updated - " + msg);
                }
                // Only the non-empty path writes a success audit and returns a message body.
                return Response.ok().entity(msg).build();
            } else {
                tracer.info("SubscriberNotificationResource.updateDeviceSchedule(): Empty Schedule. Nothing to update");
                return Response.ok().build();
            }
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
}

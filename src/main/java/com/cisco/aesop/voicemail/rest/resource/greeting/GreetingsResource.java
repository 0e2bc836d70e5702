package com.cisco.aesop.voicemail.rest.resource.greeting;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.voicemail.Mailbox;
import com.cisco.aesop.voicemail.VMUser;
import com.cisco.aesop.voicemail.client.VMClient;
import com.cisco.aesop.voicemail.rest.model.greeting.GreetingStatus;
import com.cisco.aesop.voicemail.rest.model.greeting.GreetingType;
import com.cisco.aesop.voicemail.rest.model.greeting.RecordingType;
import com.cisco.aesop.voicemail.rest.model.greeting.UserRecording;
import com.cisco.aesop.voicemail.rest.resource.mailbox.MailboxResource;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;
import com.cisco.aesop.voicemail.vmconfig.Greeting;
import com.cisco.aesop.voicemail.vmconfig.GreetingsHelper;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * This class is responsible for handling the GREETINGS related REST requests
 *
 */
@Path("/voicemail/mailboxes/{mbxOwnerId}/greetings")
public class GreetingsResource extends BaseResource {

    // Tracer for the Resources package.
    static final VMResourcesTracer tracer = new VMResourcesTracer("voicemail.rest.resource.greeting", true);

    static final String greetings = "/greetings/";
    static final String recording = "/recording";

    /**
     * 
     * @param mbxOwnerId mailbox owner id
     * @param gType The Greeting Type
     * @return The greeting URI
     */
    public static String getGreetingURI(String mbxOwnerId, GreetingType gType) {
	    return MailboxResource.getMailboxURI(mbxOwnerId) + greetings + gType;
    }
    
    /**
     * 
     * @param mbxOwnerId mailbox owner id
     * @param gType The Greeting Type
     * @return The user recording URI
     */
    public static String getUserRecordingURI(String mbxOwnerId, GreetingType gType) {
	    return getGreetingURI(mbxOwnerId, gType) + recording;
    }
    
    /**
     * Retrieve all the greetings for the given mailbox
     * @param mbxOwnerId mailbox owner id
     * @param fields which fields do we care about
     * @return SUCCESS (200) All the greetings for this mailbox
     *         BAD_REQUEST (400) An attribute is malformed
     *         NOT_FOUND (404) Mailbox not found
     *         INTERNAL_SERVER_ERROR (500) Internal server error processing request
	 */
	@GET
	@Produces({"application/xml"})
    public Response readAllGreetings(
        @PathParam("mbxOwnerId")  String mbxOwnerId,
        @QueryParam("fields")     FieldsSet fields
        ) throws RestException {
	    try {
            // Get all the greetings for the mailbox then get the each of them individually and
            // translate them to REST.
            ArrayList<com.cisco.aesop.voicemail.rest.model.greeting.Greeting> vmRestGreetings = 
                new ArrayList<com.cisco.aesop.voicemail.rest.model.greeting.Greeting>(8);
            // We must call the VMconfg API that reads all the greetings the same way.
            Greeting[] vmconfGreetings  =
                GreetingsHelper.getGreetings(resolveMailboxId(mbxOwnerId), false, null);
            tracer.info("GreetingsResource.readAllGreetings(): Read " + vmconfGreetings.length +
                " Greetings");
            // Loop thru the possible Greeting types so we return them in a known order no matter what
            for (GreetingType gType : GreetingType.values()) {
                tracer.info("GreetingsResource.readAllGreetings(): " + gType +
                    " = " + getVmcnfGreetingType(gType));
                int gOffset = getGreetingOffset(gType);
                tracer.info("GreetingsResource.readAllGreetings(): offset = " + gOffset);
                com.cisco.aesop.voicemail.rest.model.greeting.Greeting vmRestGreeting =
                    translateVmconfGreeting(vmconfGreetings[gOffset], mbxOwnerId, gType, fields); 
        	    vmRestGreetings.add(vmRestGreeting);
            }
            // Build a temp list to put on the output
            BaseElementList outputList = new BaseElementList();
            outputList.setBaseElement(vmRestGreetings);
            StreamingOutput output = buildStreamingOutput(outputList);
            // Give the success to the auditing interceptor
        	AcctHelper.auditExec(servletReq);
            return Response.ok(output).build();
        }
        catch (RestException r) {
        	AcctHelper.auditExecFail(servletReq, r.toString());
            throw r;  // send it on up the stack
        }
        catch (Exception e) {  // most likely an errorcode on a VMconfig api call
        	AcctHelper.auditConfigFail(servletReq, e.toString());
            String msg = "Failed to Read Greetings for mailboxId " + mbxOwnerId;
            tracer.exception("GreetingsResource.readAllGreetings(): " + msg, e);
            throw new RestException(5030, msg);
        }
    }

	
    /**
     * Get the specified greeting configuration but not the greeting itself
     * @param mbxOwnerId mailbox owner id
     * @param greetingType the type of greeting
     * @return SUCCESS (200)Successfully retrieved greeting
     *         BAD_REQUEST (400) An attribute is malformed
     *         NOT_FOUND (404) Mailbox not found
     *         INTERNAL_SERVER_ERROR (500) Internal server error processing request
     */
    @Path("/{greetingType}")
    @GET
    @Produces({"application/xml"})
    public Response readGreeting(
        @PathParam("mbxOwnerId")     String mbxOwnerId,
        @PathParam("greetingType")   String greetingType,
        @QueryParam("fields")        FieldsSet fields
        ) throws RestException {
        try {
            GreetingType rType = getGreetingType(greetingType);
            Greeting vmconfGreeting =
                GreetingsHelper.getGreeting(resolveMailboxId(mbxOwnerId), getVmcnfGreetingType(rType));
            com.cisco.aesop.voicemail.rest.model.greeting.Greeting g =
                translateVmconfGreeting(vmconfGreeting, mbxOwnerId, rType, fields);
        	AcctHelper.auditExec(servletReq);
            return Response.ok(g).build();
        }
        catch (RestException r) {
        	AcctHelper.auditExecFail(servletReq, r.toString());
            throw r;  // send it on up the stack
        }
    }

    /**
     * Update the given type of greeting <br>
     * Only the fields that are present in the request are updated following business logic:
     * <li>If the GreetingStatus is specified, DISABLED disables the greeting, ENABLED enables it,
     *     and any other status enables it until the time given in the EnableUntil field.</li>
     * <li>If the RecordingType (None, System or User) is specified then update it as requested.</li>
     * @param mbxOwnerId mailbox owner id
     * @param greetingType the type of greeting
     * @param g the greeting fields to update
     * @return SUCCESS (200)Successful update of the greeting.<br>
     *         BAD_REQUEST (400) The sent data is malformed<br>
     *         NOT_FOUND (404) Mailbox or Greeting not found<br>
     *         INTERNAL_SERVER_ERROR (500) Internal server error processing request<br>
     */
    @Path("/{greetingType}")
    @Consumes({"application/xml"})
    @PUT
    public Response updateGreeting(
        @PathParam("mbxOwnerId")  String mbxOwnerId,
        @PathParam("greetingType") String greetingType,
        com.cisco.aesop.voicemail.rest.model.greeting.Greeting g
        ) throws RestException
    {
        try {
            GreetingType newGType = getGreetingType(greetingType);
            // If caller set a greetingType field in the payload (not required to), ensure that the
            // it matches the greetingType specified in the URL
            if (g.getGreetingType() != null) {
                if (newGType != g.getGreetingType()) {
                    String msg = "GreetingType in the context = " + newGType + " does not match " +
                                 "with the GreetingType = "+ g.getGreetingType() + " in the payload";
                    tracer.error("GreetingsResource.updateGreeting(): " + msg);
                    throw new RestException(996, msg);
                }
            }
            tracer.info("GreetingsResource.updateGreeting(): greetingType =  " + newGType);
            tracer.info("GreetingsResource.updateGreeting(): getVmcnfGreetingType = " + 
                       getVmcnfGreetingType(newGType));

            String id = resolveMailboxId(mbxOwnerId);
            int returnValue = -1;
            if (g.getGreetingStatus() != null) {
                tracer.info("GreetingsResource.updateGreeting(): GreetingStatus =  " + 
                    g.getGreetingStatus());
                if (g.getGreetingStatus() == GreetingStatus.DISABLED) {
                    returnValue = GreetingsHelper.updateEnabledTillTime(id,
                        getVmcnfGreetingType(newGType), -1L);
                }
                else if (g.getGreetingStatus() == GreetingStatus.ENABLED) {
                    returnValue = GreetingsHelper.updateEnabledTillTime(id,
                        getVmcnfGreetingType(newGType), 0L);
                }
                else {
                    // greeting enabled until Date/Time: Make sure it is set
                    if (g.getEnableUntil() != null) {
                        Calendar enableUntil = g.getEnableUntil();
                        tracer.info("GreetingsResource.updateGreeting(): timeToSet = " + 
                            enableUntil.getTime());
                        Calendar currentTime = Calendar.getInstance();
                        // Can't be in the past
                        if (enableUntil.before(currentTime)) {
                            String msg = "The value for EnableUntil time must be later than the current time";
                            tracer.error("GreetingsResource.updateGreeting(): " + msg);
                            throw new RestException(997, msg);
                        }
                        // May be up to a year in the future
                        currentTime.add(Calendar.DAY_OF_YEAR, 365);
                        if (enableUntil.after(currentTime)) {
                            String msg = "The value for EnableUntil time must be less than 365 days in the future";
                            tracer.error("GreetingsResource.updateGreeting(): " + msg);
                            throw new RestException(997, msg);
                        }
                        returnValue = GreetingsHelper.updateEnabledTillTime(id,
                            getVmcnfGreetingType(newGType), enableUntil.getTimeInMillis());
                    }
                    else {
                        String msg = "Must specify enableUntil time with GreetingType EnabledUntil";
                        tracer.error("GreetingsResource.updateGreeting(): " + msg);
                        throw new RestException(997, msg);
                    }
                }
                if (returnValue != 1) {
                    tracer.error("GreetingsResource.updateGreeting(): updateEnabledTillTime failed. " +
                                 "ReturnValue = " + returnValue);
                    throw new RestException(5031,
                        "Failed to update greeting " + newGType);
                }
            }
            // Deal with the Recording Type
            if (g.getRecordingType() != null) {
                int recordingType = convertRecordingType(g.getRecordingType());
                tracer.info("GreetingsResource.updateGreeting(): greeting.getRecordingType() =  " + 
                    g.getRecordingType());
                tracer.info("GreetingsResource.updateGreeting(): int recordingType = " + recordingType);
                returnValue = GreetingsHelper.updateRecordingType(id,
                    getVmcnfGreetingType(newGType), recordingType);
                if (returnValue != 1) {
                    tracer.error("GreetingsResource.updateGreeting(): updateRecordingType failed. " +
                                 "ReturnValue = " + returnValue);
                    throw new RestException(5031,
                        "Failed to update greeting " + g.getGreetingType());
                }
            }
            // Give the success to the auditing interceptor
        	AcctHelper.auditConfig(servletReq);
            // Could return the updated state of the greeting at some point or make it
            // configurable, but returing some text for now.
            String output = "Updated - " + getGreetingURI(mbxOwnerId, newGType);
            if (tracer.isInfo()) tracer.info("GreetingsResource.updateGreeting(): " + output);
            return Response.ok().entity(output).build();
        }
        catch (RestException r) {
        	AcctHelper.auditConfigFail(servletReq, r.toString());
            throw r;  // send it on up the stack
        }
        catch (Exception e) {  // most likely an errorcode on a VMconfig api call
        	AcctHelper.auditConfigFail(servletReq, e.toString());
            String msg = "Failed to update Greeting type " + greetingType + " for mailbox " +
                         mbxOwnerId + ". ";
            tracer.exception("GreetingsResource.updateGreeting(): " + msg, e);
            throw new RestException(5031, msg + e.getMessage());
        }
    }



    /**
     * This method resets greeting which means delete Recording and enabled till time. 
     * @param mbxOwnerId mailbox owner id
     * @param greetingType Identifies which greeting you are interested in
     * @return SUCCESS (200)Successful reset of the greeting.<br>
     *         BAD_REQUEST (400) If the mbxOwnerId is invalid.
     *         NOT_FOUND (404) Mailbox or Greeting not found<br>
     *         INTERNAL_SERVER_ERROR (500) Internal server error processing request
     */
    @Path("/{greetingType}/reset")
    @PUT
    public Response resetGreeting(
        @PathParam("mbxOwnerId")     String mbxOwnerId,
        @PathParam("greetingType")   String greetingType
        ) throws RestException
    {
        try {
            GreetingType newGType = getGreetingType(greetingType);
         	GreetingsHelper.deleteGreeting(resolveMailboxId(mbxOwnerId), getVmcnfGreetingType(newGType));            
                        
            // Could return the updated state of the greeting at some point or make it
            // configurable, but returing some text for now.
            String output = "Updated - " + getGreetingURI(mbxOwnerId, newGType);
            if (tracer.isInfo()) tracer.info("GreetingsResource.resetGreeting(): " + output);
            return Response.ok().entity(output).build();
        }
        catch (RestException r) {
        	AcctHelper.auditConfigFail(servletReq, r.toString());
            throw r;  // send it on up the stack
        }
        catch (Exception e) {  // most likely an errorcode on a VMconfig api call
        	AcctHelper.auditConfigFail(servletReq, e.toString());
            String msg = "Failed to reset Greeting type " + greetingType + " for mailbox " +
                mbxOwnerId + ". ";
            tracer.exception("GreetingsResource.resetGreeting(): " + msg, e);
            throw new RestException(5031, msg + e.getMessage());
        }
    }

    /**
    * Upload the given greeting to the VM server
    * @param mbxOwnerId mailbox owner id
    * @param greetingType Identifies which greeting you are interested in
    * @param recording A multimedia file containing the greeting
    * @return SUCCESS (200)Successful creation of the recording.<br>
    *         NOT_FOUND (404) Mailbox or Greeting not found<br>
    *         INTERNAL_SERVER_ERROR (500) Internal server error processing request
    */
    @Path("/{greetingType}/recording")
    @Consumes({"audio/x-wav"})
    @PUT
    public Response uploadCustomGreeting(
        @PathParam("mbxOwnerId")    String mbxOwnerId,
        @PathParam("greetingType")  String greetingType,
        InputStream                 recording
        ) throws RestException
    {
        try {
            String mailboxId = resolveMailboxId(mbxOwnerId);
            GreetingType newGType = getGreetingType(greetingType);
            VMUser rUser = VMUser.getUserByDN("/sw/local/users/" + mbxOwnerId);
            rUser.setAuthenticated();
            Mailbox mbx = rUser.getMailbox(mailboxId);
            tracer.info("GreetingsResource.uploadCustomGreeting: Uploading greeting type " +
                newGType + " for owner " + mbxOwnerId + " mailbox " + mailboxId);
            try {
                mbx.saveGreeting(new DataInputStream(recording), getVmcnfGreetingType(newGType));
            } finally {
                mbx.logout();
            }

            String output = "Uploaded - " + getUserRecordingURI(mbxOwnerId, newGType);
            tracer.info("GreetingsResource.uploadCustomGreeting(): " + output);
            return Response.ok().entity(output).build();
        } catch (RestException r) {
        	AcctHelper.auditConfigFail(servletReq, r.toString());
            throw r;  // send it on up the stack
        } catch (Exception e) {  // most likely an errorcode on a VMconfig api call
        	AcctHelper.auditConfigFail(servletReq, e.toString());
            String msg = "Failed to upload custome recording for Greeting type " + greetingType +
                " for mailbox " + mbxOwnerId + ". ";
            tracer.exception("GreetingsResource.uploadCustomGreeting(): " + msg, e);
            throw new RestException(5032, msg + e.getMessage());
        } finally {
            try {recording.close();} catch (Exception skip) {}
        }
    }

    /**
     * Delete the custom recording<br>
     * @param mbxOwnerId mailbox owner id
     * @param greetingType the type of greeting
     * @return SUCCESS (200) if the recording is successfully deleted<br>
     *         BAD_REQUEST (400) If the mbxOwnerId format is invalid<br>
     *         NOT_FOUND (404) if we couldn't find the mbx<br>
     *         INTERNAL_SERVER_ERROR (500) Internal server error processing request<br>
     */
    @Path("/{greetingType}/recording")
    @DELETE
    public Response deleteCustomGreeting(
        @PathParam("mbxOwnerId")   String mbxOwnerId,
        @PathParam("greetingType") String greetingType
        ) throws RestException
    {
        try {
            GreetingType newGType = getGreetingType(greetingType);
            resolveMailboxId(mbxOwnerId);
            GreetingsHelper.deleteRecording(mbxOwnerId, getVmcnfGreetingType(newGType));
            // Could return the updated state of the greeting at some point or make it
            // configurable, but returning some text for now.
            String output = "Deleted - " + getUserRecordingURI(mbxOwnerId, newGType);
            if (tracer.isInfo()) tracer.info("GreetingsResource.uploadCustomGreeting(): " + output);
            return Response.ok().entity(output).build();
        }
        catch (RestException r) {
        	AcctHelper.auditConfigFail(servletReq, r.toString());
            throw r;  // send it on up the stack
        }
        catch (Exception e) {  // most likely an errorcode on a VMconfig api call
        	AcctHelper.auditConfigFail(servletReq, e.toString());
            String msg = "Failed to delete custom recording for Greeting type " + greetingType +
                " for mailbox " + mbxOwnerId + ". ";
            tracer.exception("GreetingsResource.deleteCustomGreeting(): " + msg, e);
            throw new RestException(5033, msg + e.getMessage());
        }
    }


    // Convert the input to upper case then match it with a GreetingType
    private static GreetingType getGreetingType(final String greetingType)
        throws RestException
    {
        try {
            return GreetingType.valueOf(greetingType.toUpperCase());
        }
        catch (IllegalArgumentException iae) {
            String msg = greetingType + " is not a supported Greeting type. ";
            tracer.exception("GreetingsResource.getGreetingType():  " + msg + iae.toString(), iae);
            throw new RestException(997,
                msg);
        }
    }

    /**
     * Convert GreetingType to the makeups used internally to that API
     * @param gType the REST greeting type
     * @return the int used by the API
     */
    private static int getVmcnfGreetingType(GreetingType gType) {
        if (gType == GreetingType.ALTERNATE)             return 11;
        else if (gType == GreetingType.BUSY)             return 20;
        else if (gType == GreetingType.CLOSED)           return 21;
        else if (gType == GreetingType.EXTENDEDABSENCE)  return 14;
        else if (gType == GreetingType.INTERNAL)         return 22;
        else if (gType == GreetingType.MEETING)          return 12;
        else if (gType == GreetingType.VACATION)         return 13;
        else                                             return 10;  // GreetingType.STANDARD
    }

    /**
     * Convert Enabled Time to Greeting Status
     * @param enabledTime the enabled time returned from API
     * @return the proper REST greeting status
     */
    private static GreetingStatus getGreetingStatus(long enabledTime) {
        if (enabledTime == -1)
            return GreetingStatus.DISABLED;
        else if (enabledTime == 0)
            return GreetingStatus.ENABLED;
        else  // enable for some period of time specified by enabledTime
            return GreetingStatus.ENABLED_UNTIL;
    }

    private static RecordingType getRecordingType(int recordingType) {
        if (recordingType == 2)
            return RecordingType.SYSTEM;
        else if (recordingType == 1)
            return RecordingType.USER;
        else
            return RecordingType.NONE;
    }

    private static int convertRecordingType(RecordingType recType) {
        if (recType == RecordingType.NONE)
           return 0;
        else if (recType == RecordingType.USER)
            return 1;
        else
            return 2;
    }

    private static int getGreetingOffset(GreetingType gType) {
        // Index into the array returned by GreetingsHelper.getGreetings
        return getVmcnfGreetingType(gType) - 10;
    }

    private static com.cisco.aesop.voicemail.rest.model.greeting.Greeting translateVmconfGreeting(
        Greeting vmconfGreeting, String mbxOwnerId, GreetingType gType, FieldsSet fields
        )
    {
        com.cisco.aesop.voicemail.rest.model.greeting.Greeting result =
            new com.cisco.aesop.voicemail.rest.model.greeting.Greeting();
    	result.setResourceURI(getGreetingURI(mbxOwnerId, gType));
        if (fields != null && fields.isEmpty()) {
        	return result;
        }
        if (fields == null || fields.contains("greetingType")) {
            result.setGreetingType(gType);
        }
        if (fields == null || fields.contains("greetingStatus")) {
            long enabledTime = vmconfGreeting.getEnabledTillTime();
            tracer.info("GreetingsResource.translateVmconfGreeting():  enabledTillTime=" +
                       enabledTime);
            result.setGreetingStatus(getGreetingStatus(enabledTime));
            if (result.getGreetingStatus() == GreetingStatus.ENABLED_UNTIL) {
                Calendar enableUntilTime = Calendar.getInstance();
                enableUntilTime.setTimeInMillis(enabledTime);
                result.setEnableUntil(enableUntilTime);
            }
        }
        if (fields == null || fields.contains("recordingType")) {
            int recordingType = vmconfGreeting.getRecordingType();
            tracer.info("GreetingsResource.translateVmconfGreeting():  recordingType=" +
                        recordingType);
            result.setRecordingType(getRecordingType(recordingType));
        }
        if ((fields == null || fields.contains("userRecording")) &&
             vmconfGreeting.getOId() != 0) {  // If the OID value is 0, then there is no user rec
            UserRecording ur = new UserRecording();
    	    ur.setResourceURI(getUserRecordingURI(mbxOwnerId, gType));
            result.setUserRecording(ur);
        }
        return result;
    }


	// This method will use VMclient apis to find the correct mailboxId
	private static String resolveMailboxId(final String mbxOwnerId)
        throws RestException
	{
        tracer.info("GreetingsResource.resolveMailboxId(): mbxOwnerId = " + mbxOwnerId);
        String mailboxId = null;
	    mailboxId = VMClient.getOwnerMbxs(mbxOwnerId);
        tracer.info("GreetingsResource.resolveMailboxId(): mailboxId = " + mailboxId);
        if (mailboxId == null || mailboxId.trim().length() == 0) {
            String msg = "No mailbox found for ownerId " + mbxOwnerId;
            tracer.error("GreetingsResource.resolveMailboxId(): " + msg);
            throw new RestException(999, msg);
        }
        else {
            mailboxId = mailboxId.substring(0, mailboxId.indexOf(';'));
            tracer.info("GreetingsResource.resolveMailboxId(): return mailboxId = " + mailboxId);
            return mailboxId;
        }
	}
}

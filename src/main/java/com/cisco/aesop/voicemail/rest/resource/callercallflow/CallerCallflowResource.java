/*
 * Serves the caller call flow of a mailbox over REST: a GET returns the effective action for each
 * dial pad key as XML, and a PUT validates a list of key actions and writes them. Both methods
 * first turn the owner id into a mailbox id through VMClient, then work through a
 * CallerCallflowMailbox. The stored actions are bytes 1 to 7, which two converters map to and from
 * CallflowAction. Every outcome except an empty PUT is recorded through AcctHelper. A
 * CallerCallflowException is logged and rethrown as a RestException carrying the caller call flow
 * read or update code.
 */
package com.cisco.aesop.voicemail.rest.resource.callercallflow;

import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.voicemail.client.VMClient;
import com.cisco.aesop.voicemail.rest.model.callercallflow.CallerCallflow;
import com.cisco.aesop.voicemail.rest.model.callercallflow.CallflowAction;
import com.cisco.aesop.voicemail.rest.model.callercallflow.DialPadKey;
import com.cisco.aesop.voicemail.rest.model.callercallflow.KeyAction;
import com.cisco.aesop.voicemail.rest.resource.VoicemailErrorCodes;
import com.cisco.aesop.voicemail.rest.resource.mailbox.MailboxResource;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowEffective;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowException;
import com.cisco.aesop.voicemail.vmconfig.CallerCallflowMailbox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/voicemail/mailboxes/{ownerId}/callerflow")
public class CallerCallflowResource
    extends BaseResource
{
    /**
     * Shared by all methods, including the static helpers, for error, info and exception tracing.
     */
    final static VMResourcesTracer tracer = new VMResourcesTracer("voicemail.rest.resource.callercallflow", true);

    public static String getCallflowURI(String ownerId)
    {
        String result = MailboxResource.getMailboxURI(ownerId) + "/callerflow";
        return result;
    }

    public CallerCallflowResource()
    {
        super();
    }

    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response readCallerflow(@PathParam("ownerId") String ownerId) throws RestException
    {
        try {
            String mailboxId = resolveMailboxId(ownerId);

            // The mailbox configuration is read before it is wrapped, so the effective view below
            // works on stored data.
            final CallerCallflowMailbox cf = new CallerCallflowMailbox(mailboxId);
            cf.readObject();

            CallerCallflowEffective cfEffective = new CallerCallflowEffective(cf);
            ArrayList keyActions = new ArrayList();
            
            // Walks every DialPadKey value, so the response has one entry per key even when a key
            // was never configured.
            for (DialPadKey dialPadKey : DialPadKey.values()) {
                KeyAction keyAction = new KeyAction();

                char voiceClassKey = dialPadKey.getKey();
                byte voiceClassAction = cfEffective.getCallflowAction(voiceClassKey);

                keyAction.setKey(dialPadKey);
                keyAction.setCallflowAction(convertToCallflowAction(voiceClassAction));
                // A transfer number is looked up and set only for TRANSFER_TO; other actions leave
                // it unset.
                if (keyAction.getCallflowAction() == CallflowAction.TRANSFER_TO) {
                    String transferNumber = cfEffective.getTransferNumber(voiceClassKey);
                    keyAction.setTransferNumber(transferNumber);
                }
                keyActions.add(keyAction);
            }
            CallerCallflow resource = new CallerCallflow(keyActions);
            resource.setResourceURI(getCallflowURI(ownerId));
            StreamingOutput so = buildStreamingOutput(resource);
            // Success is audited only after the output has been built, so a failure while building
            // is reported through the catch blocks instead.
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(so).build();
        }
        catch (RestException re) {
            AcctHelper.auditExecFail(servletReq, re.toString());
            throw re;
        }
        catch (CallerCallflowException ccfe) {
            tracer.exception("CallerCallflowResource.CallerCallflowResource(): ", ccfe);

            AcctHelper.auditExecFail(servletReq, ccfe.toString());
            // Wraps the library failure with the read error code, keeping the underlying message
            // as the detail.
            RestException re = new RestException(VoicemailErrorCodes.vm_caller_callflow_read_error,
                                                 "Error while reading caller call flow information for mailbox " +
                                                 ownerId,
                                                 ccfe.getMessage());
            throw re;
        }
    }

    @PUT
    @Consumes(MediaType.APPLICATION_XML )
    public Response updateCallerflow(@PathParam("ownerId") String ownerId, CallerCallflow resourceIn) throws RestException
    {
        try {
            // A missing list is treated as empty and so falls into the early return below.
            ArrayList keyActions = resourceIn.getKeyAction() == null ? new ArrayList() : resourceIn.getKeyAction();

            // The count can be no larger than the number of dial pad keys; repeated keys within
            // that count are not rejected here.
            if (keyActions.size() > DialPadKey.values().length) {
                throw new RestException(997,
                                        "KeyAction list contain more elements than dial pad keys");
            }

            /*
             * Handle the no KeyAction case first
             */
            if (keyActions.size() == 0) {
                // Nothing is resolved, written or audited when no key actions are sent.
                return Response.ok().build();
            }

            String mailboxId = resolveMailboxId(ownerId);

            // This object is not read first, so only the keys named in the request get an action
            // set on it.
            final CallerCallflowMailbox cf = new CallerCallflowMailbox(mailboxId);

            // Validation and setting happen in the same pass. An invalid entry throws before
            // writeObject runs, so nothing from this request is written.
            for (Iterator it = keyActions.iterator(); it.hasNext();) {
                KeyAction ka = (KeyAction)it.next();

                // validations
                if (ka.getKey() == null) {
                    throw new RestException(997,
                                            "KeyAction must specify a valid dial pad key");
                }
                if (ka.getCallflowAction() == null) {
                    throw new RestException(997,
                                            ka.getKey() +
                                            " - KeyAction must specify a valid call flow action");
                }
                if (ka.getCallflowAction() == CallflowAction.TRANSFER_TO) {
                    // A transfer number that is missing or only whitespace is rejected with code
                    // 945 before the format check runs.
                    if (ka.getTransferNumber() == null || (ka.getTransferNumber().trim().length() == 0)) {
                        throw new RestException(945,
                                                "Must specify a valid transfer number for call flow action TRANSFER_TO");
                    }
                    validatePhoneNumber(ka.getTransferNumber());
                }

                // The transfer number is passed even for actions other than TRANSFER_TO and may be
                // null in that case.
                cf.setCallflowAction(ka.getKey().getKey(), 
                                     convertFromCallflowAction(ka.getCallflowAction()),
                                     ka.getTransferNumber());
                
            }
            // The write happens once, after every entry has passed validation.
            cf.writeObject();

            AcctHelper.auditConfig(servletReq);

            String text = "Updated - " + getCallflowURI(ownerId);
            tracer.info("CallerCallflowResource.updateCallerflow(): " + text);
            return Response.ok().entity(text).build();
        }
        catch (RestException re) {
            AcctHelper.auditConfigFail(servletReq, re.toString());
            throw re;
        }
        catch (CallerCallflowException ccfe) {
            tracer.exception("CallerCallflowResource.updateCallerflow(): ", ccfe);

            AcctHelper.auditConfigFail(servletReq, ccfe.toString());
            RestException re = new RestException(VoicemailErrorCodes.vm_caller_callflow_update_error,
                                                 "Error while updating caller call flow information for mailbox " +
                                                 ownerId,
                                                 ccfe.getMessage());
            throw re;
        }
    }
    
    /**
     * Maps a stored action byte to the API enum. Byte 7 and any unlisted value fall to the
     * default, so a stored 9 is reported as SUBSCRIBER_SIGNIN.
     */
    private static CallflowAction convertToCallflowAction(byte voiceClassActuion)
    {
        switch(voiceClassActuion) {
        case 1:
            return CallflowAction.IGNORE;
        case 2:
            return CallflowAction.SKIP_GREETING;
        case 3:
            return CallflowAction.REPEAT_GREETING;
        case 4:
            return CallflowAction.TRANSFER_TO;
        case 5:
            return CallflowAction.TRANSFER_OPERATOR;
        case 6:
            return CallflowAction.SAY_GOODBYE;
        case 7:
        default:
            return CallflowAction.SUBSCRIBER_SIGNIN;
        }
    }
    
    /**
     * Inverse of convertToCallflowAction, giving 1 to 7 for the known actions; it gives -1
     * otherwise.
     */
    private static byte convertFromCallflowAction(CallflowAction action)
    {
        if (action == CallflowAction.IGNORE) 
            return 1;
        else if (action == CallflowAction.SKIP_GREETING)
            return 2;
        else if (action == CallflowAction.REPEAT_GREETING)
            return 3;
        else if (action == CallflowAction.TRANSFER_TO)
            return 4;
        else if (action == CallflowAction.TRANSFER_OPERATOR)
            return 5;
        else if (action == CallflowAction.SKIP_GREETING)
            return 2;
        else if (action == CallflowAction.SAY_GOODBYE)
            return 6;
        else if (action == CallflowAction.SUBSCRIBER_SIGNIN)
            return 7;
        
        // updateCallerflow rejects a null action before calling this method, so a null action does
        // not reach this point from that path.
        return -1; 
    }
    
    /**
     * Looks up the owner's mailboxes as one semicolon-separated string and keeps the text before
     * the first ';'; for example "1001;1002;" gives "1001".
     */
    static String resolveMailboxId(String ownerId) throws RestException
    {
        String mbxStr = VMClient.getOwnerMbxs(ownerId);
        // A null or blank lookup result becomes a RestException with code 999, which both
        // endpoints audit as a failure.
        if ( (mbxStr == null) || (mbxStr.trim().length() == 0)) {
            String errStr = "No mailbox found for ownerId " + ownerId;
            tracer.error("MailboxHelper.resolveMailboxId(): " + errStr);
            throw new RestException(999, errStr);
        }
        return mbxStr.substring(0, mbxStr.indexOf(';'));
    }

    /**
     * Accepts from zero to fifteen ASCII digits and nothing else; "5551234" passes, while
     * "555-1234" and "5551234 " fail with code 997 and the pattern in the detail.
     */
    static void validatePhoneNumber(String transferNumber) throws RestException
    {
        String pattern = "[0-9]{0,15}+";
        if (! Pattern.compile(pattern).matcher(transferNumber).matches() ) {
            throw new RestException(997,
                                    transferNumber + " - Invalid value specified for transfer number",
                                    "Regular expression: " + pattern);
        }        
    }
    
}

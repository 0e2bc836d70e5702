/*
 * Exposes mailboxes as an XML REST resource under /voicemail/mailboxes and hands each create,
 * read, list, usage, update and delete request to MailboxHelper. Successful writes are audited
 * with auditConfig and successful reads with auditExec. A RestException records the matching
 * failure audit with its text and is then rethrown unchanged. The class also builds the mailbox
 * and usage URIs used by the helper and owns the shared tracer.
 */
package com.cisco.aesop.voicemail.rest.resource.mailbox;

import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.voicemail.rest.model.mailbox.Mailbox;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/voicemail/mailboxes")
@Consumes("application/xml")
public class MailboxResource extends BaseResource {

	/**
	 * mailboxes_context ends in '/', so getMailboxURI("u1") gives "/voicemail/mailboxes/u1" and
	 * getMailboxUsageURI("u1") gives "/voicemail/mailboxes/u1/usage".
	 */
	static final String 
	        mailboxes_context = "/voicemail/mailboxes/", 
		    usage = "/usage";
	
	static final VMResourcesTracer tracer = new VMResourcesTracer("voicemail.rest.resource.mailbox", true);

	/**
	 * A static field, so one validator is built on first use and then shared by every request.
	 */
	static Validate validator = null;
	
	public final static String 
	        token_ownerid = "ownerId", 
	        mailbox_uri_template = "/voicemail/mailboxes/{ownerId}";


	public static String getMailboxURI(String ownerId) {
		return mailboxes_context + ownerId;
	}
	
	public static String getMailboxUsageURI(String ownerId) {
		return mailboxes_context + ownerId + usage;
	}
	
	
	/**
	 * Validates the payload and requires an owner id (995). It then creates the mailbox and
	 * answers 201 with the mailbox URI as Location and "Created - <uri>" as the body. Only a
	 * RestException is audited as a failure; a URISyntaxException propagates without an audit
	 * entry.
	 */
	@POST
    public Response createMailbox(Mailbox mailbox) throws RestException, URISyntaxException {
		try {
			getValidator().doValidation(mailbox);
	        if (mailbox.getOwnerId() == null) {
	        	String message = "No Mailbox ownerId specified in the payload";
			    tracer.error("MailboxResource.createMailbox(): " + message);
	            throw new RestException(995, message);
	        }
	
	        
			String location = MailboxHelper.createMailbox(mailbox);
			// The audit is written only after the helper succeeds.
			AcctHelper.auditConfig(servletReq);
			String out = "Created - " + location;
			if(tracer.isInfo())
				tracer.info("MailboxResource.createMailbox(): " + out);
			return Response.created(new URI(location)).entity(out).build();
		} catch(RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw e;
		}
    }
	
	@GET
	@Produces("application/xml")
	public Response readAllMailbox(@QueryParam("fields") FieldsSet fields) throws RestException {
		try {
			// The helper builds the whole list before the streaming output is created.
			StreamingOutput outputStream = buildStreamingOutput(MailboxHelper.readAllMailbox(fields));
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(outputStream).build();
		} catch(RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	@Path("/{ownerId}")
	@GET
	@Produces("application/xml")
	public Response readMailbox(@PathParam(token_ownerid) String ownerId, @QueryParam("fields") FieldsSet fields) throws RestException {
		try {
			StreamingOutput outputStream = buildStreamingOutput(MailboxHelper.readMailbox(ownerId, null, fields));
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(outputStream).build();
		} catch(RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString());
			throw e;
		}
	}
	
	/**
	 * Serves /voicemail/mailboxes/{ownerId}/usage; the helper returns null for an
	 * announcement-only mailbox.
	 */
	@Path("/{ownerId}" + usage)
	@GET
	@Produces("application/xml")
	public Response readMailboxUsage(@PathParam(token_ownerid) String ownerId, @QueryParam("fields") FieldsSet fields) throws RestException {
	    try {
	    	StreamingOutput outputStream = buildStreamingOutput(MailboxHelper.readMailboxUsage(ownerId, fields));
			AcctHelper.auditExec(servletReq);
			return Response.ok().entity(outputStream).build();
	    } catch(RestException e) {
	    	AcctHelper.auditExecFail(servletReq, e.toString());
	    	throw e;
	    }
	}
	
	@Path("/{ownerId}")
	@PUT
	public Response updateMailbox(@PathParam(token_ownerid) String ownerId, Mailbox mailbox) throws RestException {
		try {
	        // An owner id in the payload is optional but must equal the one in the path (996).
	        // This check runs before validation.
	        if (mailbox.getOwnerId() != null && !ownerId.equals(mailbox.getOwnerId())) {
	        	String message = "Mailbox ownerId in the URI - " + ownerId + " does not match with the ownerId - " 
	        	                       + mailbox.getOwnerId() + " in the payload";
			    tracer.error("MailboxResource.updateMailbox(): " + message);
	            throw new RestException(996, message);
	        }
			getValidator().doValidation(mailbox);
			MailboxHelper.updateMailbox(ownerId, mailbox);
			AcctHelper.auditConfig(servletReq);
			String out = "Updated - " + getMailboxURI(ownerId);
			if(tracer.isInfo())
				tracer.info("MailboxResource.updateMailbox(): " + out);
			return Response.ok().entity(out).build();
		} catch(RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw e;
		}
	}
		
	@Path("/{ownerId}")
	@DELETE
	public Response deleteMailbox(@PathParam(token_ownerid) String ownerId, @QueryParam("fields") FieldsSet fields) throws RestException {
		try {
    		MailboxHelper.deleteMailbox(ownerId);
    		AcctHelper.auditConfig(servletReq);
    		String out = "Deleted - " + getMailboxURI(ownerId);
    		if(tracer.isInfo())
    			tracer.info("MailboxResource.deleteMailbox(): " + out);
    		return Response.ok().entity(out).build();
		} catch(RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString());
			throw e;
		}
	}

	/**
	 * Builds the validator from the mailbox validation XML on the first call and reuses it
	 * afterwards.
	 */
	private Validate getValidator() throws RestException {
		if (validator == null) {
			validator = new Validate("/com/cisco/aesop/voicemail/rest/model/mailbox/Mailbox_validation.xml", Mailbox.class);
		}
		return validator;
	}
}

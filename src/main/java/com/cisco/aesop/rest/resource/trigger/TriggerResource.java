/*
 * Serves trigger configuration over REST under /triggers. It accepts XML bodies for POST and PUT,
 * lists triggers with GET for all types, one type or one id, and removes them with DELETE. Each
 * handler passes the path type string to TriggerHelper.getTriggerType and then calls
 * TriggerHelper. On success it records an audit entry (auditConfig for writes, auditExec for
 * reads); on RestException it records the matching failure audit and rethrows. Create and update
 * run trigValidation before anything is written, and successful writes return a plain text message
 * that contains the trigger's URI.
 */
package com.cisco.aesop.rest.resource.trigger;

import com.cisco.aesop.rest.model.base.BaseElement;
import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.trigger.Trigger;
import com.cisco.aesop.rest.model.trigger.TriggerType;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/triggers")
@Consumes({MediaType.APPLICATION_XML})
public class TriggerResource extends BaseResource
{
	// Prefix for the URIs that getTriggerURI builds: the context, then the type's string form,
	// then "/" and the id.
	static final String triggers_context = "/triggers/";
        static Validate validator = null;
        static final String trace_prefix = "rest.resource.trigger.TriggerResource";
        static VMResourcesTracer tracer = VMResourcesTracer.tracer;

	public static String getTriggerURI(TriggerType ttype, String triggerId)
	{
	    return triggers_context + ttype + "/" + triggerId;
	}

	// The trigger type comes from the path and replaces any type in the body, but the id comes
	// from the body.
	@POST
	@Path("/{triggerType}")
	public Response createTrigger(@PathParam("triggerType") String triggerType, Trigger trigger) throws RestException, URISyntaxException
	{
	    try {

		TriggerType tt = TriggerHelper.getTriggerType(triggerType);
		trigger.setType(TriggerHelper.getTriggerType(triggerType));

                trigValidation(trigger);

		TriggerHelper.createTrigger(trigger);

		// The success audit is recorded only after the trigger is stored. Any RestException from
		// validation or creation is audited as a failure instead.
		AcctHelper.auditConfig(servletReq);

		String uri = getTriggerURI(tt,trigger.getTriggerId());

		String emsg = "Created - " + uri;
		tracer.info(trace_prefix+".createTrigger(): "+emsg);

		// Response.created answers 201 with a Location header set to the new trigger's URI.
		return Response.created(new URI(uri)).entity(emsg).build();

	    } catch (RestException ex) {
		AcctHelper.auditConfigFail(servletReq,ex.toString());
		throw ex;
	    }
	}

	@GET
	@Produces({MediaType.APPLICATION_XML})
	public Response getTriggers(@QueryParam("fields") FieldsSet fields) throws RestException
	{
	    try {

		// Passing a null type lists the triggers of every type.
		ArrayList<BaseElement> triggers = TriggerHelper.getAllTriggers(null, fields);

		StreamingOutput out = buildStreamingOutput(new BaseElementList(triggers));

		AcctHelper.auditExec(servletReq);
		return Response.ok(out).build();

	    } catch (RestException ex) {
		AcctHelper.auditExecFail(servletReq,ex.toString());
		throw ex;
	    }
	}

	@GET
	@Produces({MediaType.APPLICATION_XML})
	@Path("/{triggerType}")
	public Response getTriggersByType(@PathParam("triggerType") String triggerType, @QueryParam("fields") FieldsSet fields) throws RestException
	{
	    try {

		ArrayList<BaseElement> triggers = TriggerHelper.getAllTriggers(triggerType, fields);

		StreamingOutput out = buildStreamingOutput(new BaseElementList(triggers));

		AcctHelper.auditExec(servletReq);
		return Response.ok(out).build();

	    } catch (RestException ex) {
		AcctHelper.auditExecFail(servletReq,ex.toString());
		throw ex;
	    }
	}

	@GET
	@Path("/{triggerType}/{triggerId}")
	@Produces({MediaType.APPLICATION_XML})
	public Response getTrigger(@PathParam("triggerType") String triggerType, @PathParam("triggerId") String triggerId, @QueryParam("fields") FieldsSet fields) throws RestException
	{
	    try {

		Trigger trigger = TriggerHelper.getTrigger(triggerType, triggerId, fields);
                AcctHelper.auditExec(servletReq);
		return Response.ok(buildStreamingOutput(trigger)).build();

	    } catch (RestException ex) {
		AcctHelper.auditExecFail(servletReq,ex.toString());
		throw ex;
	    }
	}


	// Both the path type and the path id replace any values in the body, so an id in the body is
	// ignored.
	@PUT
        @Path("/{triggerType}/{triggerId}")
	public Response updateTrigger(@PathParam("triggerType") String triggerType, @PathParam("triggerId") String triggerId, Trigger trigger) throws RestException
	{
	    try {

		TriggerType tt = TriggerHelper.getTriggerType(triggerType);
		trigger.setType(tt);
                trigger.setTriggerId(triggerId);
                trigValidation(trigger);
                		
		TriggerHelper.updateTrigger(trigger);

		AcctHelper.auditConfig(servletReq);

		String uri = getTriggerURI(tt,triggerId);

		String emsg = "Updated - " + uri;
		tracer.info(trace_prefix+".updateTrigger(): "+emsg);

		return Response.ok().entity(emsg).build();

	    } catch (RestException ex) {
		AcctHelper.auditConfigFail(servletReq,ex.toString());
		throw ex;
	    }
	}


	@DELETE
	@Path("/{triggerType}/{triggerId}")
	public Response deleteTrigger(@PathParam("triggerType") String triggerType, @PathParam("triggerId") String triggerId) throws RestException
	{
	    try {

		// No format check is done on the id here, so a badly formed id simply ends up as 999 (not
		// found).
		TriggerType tt = TriggerHelper.getTriggerType(triggerType);

		TriggerHelper.deleteTrigger(tt,triggerId);

		AcctHelper.auditConfig(servletReq);

		String uri = getTriggerURI(tt,triggerId);

		String emsg = "Deleted - " + uri;
		tracer.info(trace_prefix+".deleteTrigger(): "+emsg);

		return Response.ok().entity(emsg).build();

	    } catch (RestException ex) {
		AcctHelper.auditConfigFail(servletReq,ex.toString());
		throw ex;
	    }
	}
       
	// The order of checks decides which error the client sees: schema validation runs first, then
	// a null type (945), then an empty id (997), then the id pattern (997).
	void trigValidation(Trigger trigger) throws RestException
        {
            getValidator().doValidation(trigger);            

	    TriggerType tt = trigger.getType();                

	    if(tt == null)
	    {
		String emsg = "Value for trigger type is null";
		tracer.info(trace_prefix+".trigValidation(): "+ emsg);
		throw new RestException(945, "Value for trigger type must be specified");
	    }

	    String trigId = trigger.getTriggerId();

	    if(trigId == null || "".equalsIgnoreCase(trigId))
		throw new RestException(997, "triggerId can not be null or empty");

	    if(tt == TriggerType.SIP || tt == TriggerType.JTAPI) {

		// Trigger Id must be numeric for SIP and JTAPI triggers
		Pattern idNumPat = Pattern.compile("[0-9]+");
		Matcher idNumMatcher = idNumPat.matcher(trigId);

		if(!idNumMatcher.matches())
		{
		    tracer.info(trace_prefix+".trigValidation(): trigId = " + trigId);
		    String emsg = "For trigger type " + tt + " trigger Id must be a numeric value";
		    tracer.info(trace_prefix+".trigValidation(): "+emsg);
		    throw new RestException(997, emsg);
		}

	    } else {
	    
		// Trigger Id must match regex
		String trigIdPattern = "[a-zA-Z0-9][-._a-zA-Z0-9]*";
		Pattern trigIdPat = Pattern.compile(trigIdPattern);
		Matcher trigIdMatcher = trigIdPat.matcher(trigId);
		if(!trigIdMatcher.matches())
		{
		    String emsg = "For trigger type " + tt + " trigger Id must match regex - " + trigIdPattern;
		    tracer.info(trace_prefix+".trigValidation(): "+ emsg);
		    throw new  RestException(997, emsg);
		}
	    }
        }

        // The Validate object is built from the Trigger.xml resource on first use and reused for
        // every later call.
        static Validate getValidator() throws RestException
        {
            if(validator == null)
                validator = new Validate("/com/cisco/aesop/rest/model/trigger/Trigger.xml", Trigger.class);
            return validator;
        }	
}

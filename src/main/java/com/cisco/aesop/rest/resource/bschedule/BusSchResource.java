/*
 * Exposes business schedules as an XML REST resource under /businessSchedules, with create, list,
 * read, update and delete handlers. Each handler hands validation and SysDB work to BusSchHelper.
 * It records success through AcctHelper only after the helper returns. On a RestException it
 * records the failure and rethrows it. Reads use the exec audit calls and writes use the config
 * audit calls.
 */
package com.cisco.aesop.rest.resource.bschedule;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.bschedule.BusinessSchedule;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.validation.Validate;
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

@Path("/businessSchedules")
@Consumes({"application/xml"})
public class BusSchResource extends BaseResource {
	// The trailing slash lets getBusScheduleURI build a URI by plain concatenation, so "Main"
	// becomes "/businessSchedules/Main".
	static final String busSchedule_context = "/businessSchedules/";
	// The {ScheduleName} placeholder must match the name that getScheduleName passes to
	// parseURIString, or extraction finds nothing.
	static final String busSchedule_uriTemplate = "/businessSchedules/{ScheduleName}";

	// Validation
	private static Validate busSch_validator = null;

	public static String getBusScheduleURI(String scheduleName) {
		return busSchedule_context + scheduleName;
	}

	public static String getScheduleName(String requestURI) throws RestException {
		return parseURIString(requestURI, busSchedule_uriTemplate, "ScheduleName");
	}

	@POST
	public Response createSchedule(BusinessSchedule busSchedule) throws RestException, URISyntaxException {
		try {
			// The helper validates the body, rejects an existing name with code 997, creates the
			// schedule node and then writes any tuples.
			BusSchHelper.createBusinessSchedule(busSchedule);
			// setup response
			String scheduleName = busSchedule.getScheduleName();
			String uriStr = getBusScheduleURI(scheduleName);
			AcctHelper.auditConfig(servletReq); // only if successful
			String okString = "Created - " + uriStr;
			VMResourcesTracer.tracer.info("rest.resource.bschedule.BusSchResource.createSchedule(): " + okString);

			// The 201 Created response carries the same URI string as its Location and in its body
			// text.
			return Response.created(new URI(uriStr)).entity(okString).build();

		} catch (RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString()); // only if unsuccessful
			throw e;
		}
	}

	@GET
	@Produces({"application/xml"})
	public Response getSchedules(@QueryParam("fields") FieldsSet fields) throws RestException {
		try {
			// A null fields set makes the helper include each schedule's tuples. Otherwise it
			// includes them only if "scheduleTuples" is listed.
			BaseElementList allSchedules = BusSchHelper.readAllBusinessSchedules(fields);

			AcctHelper.auditExec(servletReq);
			StreamingOutput so = buildStreamingOutput(allSchedules);
			return Response.ok().entity(so).build();
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString()); // only if unsuccessful
			throw e;
		}
	}

	@Path("/{ScheduleName}")
	@GET
	@Produces({"application/xml"})
	public Response getSchedule(
			@PathParam(value = "ScheduleName") String scheduleName,
			@QueryParam("fields") FieldsSet fields) throws RestException {
		try {
			BusinessSchedule busSchedule = BusSchHelper.readBusinessSchedule(scheduleName, fields);

			AcctHelper.auditExec(servletReq);
			StreamingOutput so = buildStreamingOutput(busSchedule);
			return Response.ok().entity(so).build();
		} catch (RestException e) {
			AcctHelper.auditExecFail(servletReq, e.toString()); // only if unsuccessful
			throw e;
		}
	}

	@Path("/{ScheduleName}")
	@PUT
	public Response updateSchedule(@PathParam("ScheduleName") String scheduleName, BusinessSchedule busSchedule)
					throws RestException {
		try {
			// The name in the path overwrites any name in the body, so the URL decides which
			// schedule is updated. A body with no tuples passes validation and leaves the stored
			// days unchanged.
			busSchedule.setScheduleName(scheduleName);
			BusSchHelper.updateBusinessSchedule(busSchedule);
			AcctHelper.auditConfig(servletReq); // only if successful
			String okString = "Updated - " + getBusScheduleURI(scheduleName);
			VMResourcesTracer.tracer.info("rest.resource.bschedule.updateSchedule(): " + okString);

			return Response.ok().entity(okString).build();
		} catch (RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString()); // only if unsuccessful
			throw e;
		}
	}

	@Path("/{ScheduleName}")
	@DELETE
	public Response deleteSchedule(@PathParam(value = "ScheduleName") String scheduleName) throws RestException {
		try {
			// The helper returns code 999 for an unknown name before it issues the SysDB delete.
			BusSchHelper.deleteBusinessSchedule(scheduleName);
			AcctHelper.auditConfig(servletReq); // only if successful
			String okString = "Deleted - " + getBusScheduleURI(scheduleName);
			VMResourcesTracer.tracer.info("rest.resource.bschedule.deleteSchedule(): " + okString);

			return Response.ok().entity(okString).build();
		} catch (RestException e) {
			AcctHelper.auditConfigFail(servletReq, e.toString()); // only if unsuccessful
			throw e;
		}
	}

	// The validator is built from the XML rule file on first use and then reused. BusSchHelper
	// calls this method for every schedule it validates.
	public static Validate getBusSchValidator() throws RestException {
		if (busSch_validator == null) {
			busSch_validator =
				new Validate("/com/cisco/aesop/rest/model/bschedule/BusinessSchedule.xml", BusinessSchedule.class);
		}

		return busSch_validator;
	}
}

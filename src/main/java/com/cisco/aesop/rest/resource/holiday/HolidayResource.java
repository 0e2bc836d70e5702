/*
 * Exposes holidays as a JAX-RS resource under /holidays, with /{year} for listing and creating and
 * /{year}/{mmdd} for a single holiday. Each handler delegates all validation and storage to
 * HolidayHelper, then records an audit entry with the inherited servletReq: auditExec or
 * auditConfig on success. When a RestException escapes, the matching Fail variant records the
 * exception text and the exception is rethrown unchanged. Reads render their results through
 * buildStreamingOutput, while writes answer with a short text entity naming the affected resource
 * URI.
 */
package com.cisco.aesop.rest.resource.holiday;

import com.cisco.aesop.rest.model.holiday.Holiday;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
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

@Path("/holidays")
@Consumes("application/xml")
public class HolidayResource extends BaseResource
{

	/**
	 * HolidayHelper uses this prefix to build the Location of a created holiday.
	 */
	final static String holidays_context = "/holidays/";

	/**
	 * For example ("fixed", "1225") gives "/holidays/fixed/1225"; the year is used as given, not
	 * in its sysdb form.
	 */
	public static String getHolidayResourceURI(String year, String mmdd)
	{
		return holidays_context + year + "/" + mmdd;
	}

	@GET
	@Produces("application/xml")
	public Response getAllHolidays(@QueryParam("fields") FieldsSet fields)
			throws RestException
	{
		try
		{
			// The list is built before auditing, so a failed read is audited only as a failure.
			StreamingOutput sout = buildStreamingOutput(HolidayHelper
					.getAllHolidays(fields));
			AcctHelper.auditExec(servletReq);
			return Response.ok(sout).build();
		} catch (RestException re)
		{
			AcctHelper.auditExecFail(servletReq, re.toString());
			throw re;
		}
	}

	@POST
	@Path("/{year}")
	public Response createHoliday(@PathParam("year") String year, Holiday holiday)
			throws RestException, URISyntaxException
	{
		try
		{
			// The path year overrides any year in the body, since create validation and the stored
			// command both use holiday.getYear().
			holiday.setYear(year);
			String responseString = HolidayHelper.createHoliday(holiday);
			AcctHelper.auditConfig(servletReq);

			String respentity = "Created - " + responseString;
			VMResourcesTracer.tracer.info(
					"rest.resource.holiday.HolidayResource.createHoliday(): "
							+ respentity);

			// Answers 201 Created with the new holiday's path as Location and a text entity
			// repeating it.
			return Response.created(new URI(responseString)).entity(respentity)
					.build();
		} catch (RestException re)
		{
			AcctHelper.auditConfigFail(servletReq, re.toString());
			throw re;
		}
	}

	@GET
	@Path("/{year}")
	@Produces("application/xml")
	public Response getHolidaysForYear(@PathParam("year") String year,
			@QueryParam("fields") FieldsSet fields) throws RestException
	{
		try
		{
			// The helper also appends the fixed holidays to the requested year's list.
			StreamingOutput sout = buildStreamingOutput(HolidayHelper
					.getHolidaysForYear(year, fields));
			AcctHelper.auditExec(servletReq);
			return Response.ok(sout).build();
		} catch (RestException re)
		{
			AcctHelper.auditExecFail(servletReq, re.toString());
			throw re;
		}
	}

	@GET
	@Path("/{year}/{mmdd}")
	@Produces("application/xml")
	public Response getHoliday(@PathParam("year") String year,
			@PathParam("mmdd") String mmdd, @QueryParam("fields") FieldsSet fields)
			throws RestException
	{
		try
		{
			StreamingOutput sout = buildStreamingOutput(HolidayHelper
					.getHoliday(year, mmdd, fields));
			AcctHelper.auditExec(servletReq);
			return Response.ok(sout).build();
		} catch (RestException re)
		{
			AcctHelper.auditExecFail(servletReq, re.toString());
			throw re;
		}
	}

	@PUT
	@Path("/{year}/{mmdd}")
	public Response updateHoliday(@PathParam("year") String year,
			@PathParam("mmdd") String mmdd, Holiday holiday) throws RestException
	{
		try
		{
			// Path values overwrite the body's year and mmdd, so the body supplies only the
			// description.
			holiday.setYear(year);
			holiday.setMmdd(mmdd);
			HolidayHelper.updateHoliday(holiday);
			AcctHelper.auditConfig(servletReq);
			String respentity = "Updated - "
					+ getHolidayResourceURI(year, mmdd);
			VMResourcesTracer.tracer.info(
					"rest.resource.holiday.HolidayResource.updateHoliday(): "
							+ respentity);
			return Response.ok().entity(respentity).build();
		} catch (RestException re)
		{
			AcctHelper.auditConfigFail(servletReq, re.toString());
			throw re;
		}
	}

	@DELETE
	@Path("/{year}/{mmdd}")
	public Response deleteHoliday(@PathParam("year") String year,
			@PathParam("mmdd") String mmdd) throws RestException
	{
		try
		{
			// The helper validates the date and requires the holiday to exist before sending the
			// delete command.
			HolidayHelper.deleteHoliday(year, mmdd);
			AcctHelper.auditConfig(servletReq);
			String respentity = "Deleted - "
					+ getHolidayResourceURI(year, mmdd);
			VMResourcesTracer.tracer.info(
					"rest.resource.holiday.HolidayResource.deleteHoliday(): "
							+ respentity);
			return Response.ok().entity(respentity).build();
		} catch (RestException re)
		{
			AcctHelper.auditConfigFail(servletReq, re.toString());
			throw re;
		}
	}
}

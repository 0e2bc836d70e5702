/*
 * Serves create, list, read, update and delete of applications over XML at /applications, passing
 * each request to ApplicationHelper for the storage work. Each handler records an audit entry
 * through AcctHelper when it succeeds. Writes use auditConfig and reads use auditExec. When a
 * RestException escapes, the handler records the matching fail audit and then rethrows it. Create
 * and update first run appValidation, which checks the whole Application and then each of its
 * parameters with validators that are built on first use and kept in static fields. Writes answer
 * with a plain "Created/Updated/Deleted - URI" text body, and reads stream the XML form.
 */
package com.cisco.aesop.rest.resource.application;

import com.cisco.aesop.rest.model.application.Application;
import com.cisco.aesop.rest.model.application.OptionalParameter;
import com.cisco.aesop.rest.model.base.BaseElement;
import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.voicemail.rest.util.VMResourcesTracer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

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

@Path("/applications")
@Consumes(MediaType.APPLICATION_XML)
public class AppResource extends BaseResource {
    /**
     * Built by getAppValidator on first use from the Application.xml rules, then reused for every
     * request.
     */
    private static Validate app_validator;
    private static Validate opt_param_validator;
    /**
     * Prefix joined to the raw name with no encoding, so "sales" gives "/applications/sales".
     */
    private static String applicationContext = "/applications/";
    private static String trace_prefix = "rest.resource.application.AppResource";
    
    /**
     * Also used by ApplicationHelper.readApplication to fill each returned resourceURI, so listed
     * and created URIs match.
     */
    public static String getApplicationURI(String name) {
        return (applicationContext + name);
    }
    
    @POST
    public Response createApplication(Application app) throws RestException, URISyntaxException {
        // Validation runs before anything is stored, so a rejected payload reaches auditConfigFail
        // without touching sysdb. URISyntaxException is not caught here, so it gets no fail audit.
        try {
            appValidation(app);
            com.cisco.aesop.rest.resource.application.ApplicationHelper.createApp(app);
            AcctHelper.auditConfig(servletReq);
            String applicationURI = getApplicationURI(app.getAppName());
            String retVal = "Created - " + applicationURI;
            VMResourcesTracer.tracer.info(trace_prefix + ".createApplication(): " + retVal);
            // Answers 201 with the new URI as the Location header and the same text in the body.
            return Response.created(new URI(applicationURI)).entity(retVal).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
    
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getApplications(@QueryParam("fields") FieldsSet fields, @QueryParam(value="appType") String appType) throws RestException {
        try {
            // appType is passed untrimmed. The helper trims it and treats blank as no filter. A
            // null fields value returns every attribute, and an empty set returns only the name
            // and URI.
            ArrayList<BaseElement> applications = com.cisco.aesop.rest.resource.application.ApplicationHelper.getApplications(fields, appType);
            BaseElementList appList = new BaseElementList(applications);
            StreamingOutput theApplications = buildStreamingOutput(appList);
            AcctHelper.auditExec(servletReq);
            return Response.ok(theApplications).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }
    
    @Path("/{ApplicationName}")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getApplication(@PathParam("ApplicationName")String appName, @QueryParam("fields") FieldsSet fields) throws RestException {
        try {
            Application theApp = com.cisco.aesop.rest.resource.application.ApplicationHelper.getApplication(appName, fields);
            // The success audit is written before the output is built, and it comes after the
            // helper has confirmed the application exists.
            AcctHelper.auditExec(servletReq);
            StreamingOutput theApplication = buildStreamingOutput(theApp);
            return Response.ok().entity(theApplication).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }
    
    @Path("/{ApplicationName}")
    @PUT
    public Response updateApplication(@PathParam("ApplicationName")String appName, Application updatedApp) throws RestException {
        try {
            // The name from the path replaces any name in the body, so validation and the write
            // both target the application named in the URL.
            updatedApp.setAppName(appName);
            appValidation(updatedApp);
            // Only the attributes set in the body are written. The application type is never
            // changed by an update.
            com.cisco.aesop.rest.resource.application.ApplicationHelper.updateApp(updatedApp);
            AcctHelper.auditConfig(servletReq);
            String applicationURI = getApplicationURI(appName);
            String retVal = "Updated - " + applicationURI;
            VMResourcesTracer.tracer.info(trace_prefix + ".updateApplication(): " + retVal);
            return Response.ok().entity(retVal).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
    
    @Path("/{ApplicationName}")
    @DELETE
    public Response deleteApplication(@PathParam("ApplicationName")String appName) throws RestException {
        try {
            // The helper answers 999 when the application is absent and picks the del or delivr
            // command from the stored type.
            com.cisco.aesop.rest.resource.application.ApplicationHelper.deleteApp(appName);
            AcctHelper.auditConfig(servletReq);
            String applicationURI = getApplicationURI(appName);
            String retVal = "Deleted - " + applicationURI;
            VMResourcesTracer.tracer.info(trace_prefix + ".deleteApplication(): " + retVal);
            return Response.ok().entity(retVal).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
    
    /**
     * A missing name or value is rejected with 997 before the parameter validator runs, so that
     * validator only sees complete pairs. A null or empty list skips the loop.
     */
    public void appValidation(Application app) throws RestException {
        getAppValidator().doValidation(app);
        ArrayList<OptionalParameter> cfgVars = app.getCfgVars();
        if (cfgVars != null && cfgVars.size() > 0) {
          for (int i = 0; i < cfgVars.size(); i ++) {
            OptionalParameter param = cfgVars.get(i);
            if (param.getName() == null || param.getValue() == null) {
                throw new RestException(997, "Both name and value must be specified for application parameter - name: " + param.getName() + " value: " + param.getValue());
            }
            getOptParamValidator().doValidation(param);
          }
        }
    }
    
    /**
     * Creates the validator the first time it is needed. Later calls return the cached instance.
     */
    private static Validate getAppValidator() throws RestException {
        if (app_validator == null) {
            app_validator = new Validate("/com/cisco/aesop/rest/model/application/Application.xml", Application.class);
        }
        
        return app_validator;
    }

    private static Validate getOptParamValidator() throws RestException {
        if (opt_param_validator == null) {
            opt_param_validator = new Validate("/com/cisco/aesop/rest/model/application/OptionalParameter.xml", OptionalParameter.class);
        }
        
        return opt_param_validator;
    }
}

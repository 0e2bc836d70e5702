/*
 * Exposes the login banner at /system/banner over XML. GET reads the stored banner, in plain or
 * expanded form, and wraps it in a model object with its resource URI. PUT stores the message it
 * is sent, subject to a size limit. Both handlers write a success audit only after the work
 * succeeds. On a RestException they write a failure audit with the exception text and rethrow it.
 */
package com.cisco.aesop.rest.resource.banner;

import com.cisco.aesop.rest.model.banner.LoginBanner;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerBase;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/system/banner")
@Consumes({"application/xml"})
@Produces({"application/xml"})
public class BannerResource extends BaseResource {

    static final String bannerContext = "/system/banner";
    static final RestTracerBase tracer = RestTracerBase.tracer;

    static final String trace_prefix = "rest.resource.banner.BannerResource";

    //---------------GET Method for Login Banner----------------//

    @GET
    public Response getBanner(@QueryParam("expand") boolean expand) throws RestException {
        try {
            // The banner is read before the audit call, so a read failure is audited as a failure
            // and never as a success.
            StreamingOutput soutput = buildStreamingOutput(readBanner(expand));
            AcctHelper.auditExec(servletReq);
            return Response.ok().entity(soutput).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    //---------------PUT Method for Login Banner----------------//

    @PUT
    public Response setBanner(LoginBanner banner) throws RestException {
        try {
            updateBanner(banner);
            AcctHelper.auditExec(servletReq);
            String resp = "Updated - " + bannerContext;
            tracer.info(trace_prefix + ".setBanner(): " + resp);
            // The response body is plain text, e.g. "Updated - /system/banner", not an XML
            // document.
            return Response.ok().entity(resp).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    //---------------HELPER Methods for Login Banner----------------//

    private static LoginBanner readBanner(boolean expand)
                throws RestException {
            LoginBanner loginBanner = null;
            // expand chooses between the expanded and the plain form of the stored banner. The
            // aesoputil LoginBanner shares its simple name with the REST model class, so it is
            // written fully qualified.
            String myLoginBanner = (expand) ? 
                com.cisco.aesop.aesoputil.LoginBanner.getBannerExpanded() : 
                com.cisco.aesop.aesoputil.LoginBanner.getBanner();
            loginBanner = new LoginBanner();
            loginBanner.setBannerMessage(myLoginBanner);
            loginBanner.setResourceURI(bannerContext);
            
            return loginBanner;
        }

    private static void updateBanner(LoginBanner banner) throws RestException {
        // A missing message clears the banner by storing an empty string instead of rejecting the
        // request.
        if(banner.getBannerMessage() != null) {
        	tracer.error(trace_prefix+".updateBanner(): Login banner length too long "+banner.getBannerMessage().length());
            // The limit is inclusive: a message whose length equals getMaxSize() is stored, and
            // one character more yields error 997.
            if(banner.getBannerMessage().length() > com.cisco.aesop.aesoputil.LoginBanner.getMaxSize()) {
                throw new RestException(997, "The login banner length must be less than "+ com.cisco.aesop.aesoputil.LoginBanner.getMaxSize());
            } else {
                com.cisco.aesop.aesoputil.LoginBanner.storeBanner(banner.getBannerMessage());
            }
        } else {
                com.cisco.aesop.aesoputil.LoginBanner.storeBanner("");
        }
    }
    
}

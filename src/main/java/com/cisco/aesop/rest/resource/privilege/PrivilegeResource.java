/*
 * Exposes privilege create, list, read, update and delete as XML under /privileges, delegating
 * each action to PrivHelper. Each handler writes a success audit after the helper returns. On a
 * RestException it writes a failure audit with the exception text and rethrows the exception.
 * Writes use the config audit calls and reads use the exec ones. The static URI helpers build the
 * /privileges/name form that PrivHelper puts in each returned privilege.
 */
package com.cisco.aesop.rest.resource.privilege;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.privilege.Privilege;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerCommon;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/privileges")
@Consumes("application/xml")
public class PrivilegeResource extends BaseResource {

   public static final String privileges_context = "/privileges/";
   public final static String token_privilege_name = "name";

   /**
    * getPrivilegeName parses against this template, so its {name} token must match
    * token_privilege_name.
    */
   public final static String privilege_uri_template = privileges_context + "{name}";

   public PrivilegeResource() {
   }

   public static String getPrivilegeURI(String name) {
      return privileges_context + name;
   }

   public static String getPrivilegeName(String resource_uri)
         throws RestException {

      return parseURIString(resource_uri, privilege_uri_template,
            token_privilege_name);
   }

   //
   // resource methods
   //

   @POST
   public Response createPrivilege(Privilege newPrivilege) throws RestException,
         URISyntaxException {
      try {
         PrivHelper.createPrivilege(newPrivilege);
         AcctHelper.auditConfig(servletReq);

         // The Location URI is built from the payload name after the privilege exists. new URI
         // throws URISyntaxException for names that are not valid in a URI, such as one containing
         // a space. That exception is declared rather than caught here, so it bypasses the failure
         // audit.
         String resourceURI = PrivilegeResource.getPrivilegeURI(newPrivilege
               .getName());
         String info = "Created - " + resourceURI;
         RestTracerCommon.tracer.info("rest.resource.privilege.PrivilegeResource.createPrivilege(): " + info);
         return Response.created(new URI(resourceURI)).entity(info).build();
      } catch (RestException re) {
         AcctHelper.auditConfigFail(servletReq, re.toString());
         throw re;
      }
   }

   @GET
   @Produces(MediaType.APPLICATION_XML)
   public Response getPrivileges(@QueryParam("fields") FieldsSet queryfields)
         throws RestException {
      try {
         BaseElementList privileges = PrivHelper.getAllPrivileges(queryfields);
         StreamingOutput stream = buildStreamingOutput(privileges);
         AcctHelper.auditExec(servletReq);
         return Response.ok(stream).build();
      } catch (RestException re) {
         AcctHelper.auditExecFail(servletReq, re.toString());
         throw re;
      }
   }

   @Path("/{privilege}")
   @GET
   @Produces(MediaType.APPLICATION_XML)
   public Response getPrivilege(@PathParam("privilege") String name,
         @QueryParam("fields") FieldsSet queryfield) throws RestException {
      try {
         Privilege result = PrivHelper.getPrivilege(name, queryfield);

         StreamingOutput stream = buildStreamingOutput(result);
         AcctHelper.auditExec(servletReq);
         return Response.ok().entity(stream).build();
      } catch (RestException re) {
         AcctHelper.auditExecFail(servletReq, re.toString());
         throw re;
      }
   }

   @Path("/{privilege}")
   @PUT
   public Response updatePrivilege(@PathParam("privilege") String name,
         Privilege privilege) throws RestException {
      try {
         // The path name governs. A payload without a name takes it, and a payload name that
         // differs is refused with 996 before PrivHelper is called. The comparison is
         // case-sensitive, so path Admin with payload admin is rejected.
         if (privilege.getName() == null) {
            privilege.setName(name);
         } else if (!privilege.getName().equals(name)) {
            throw new RestException(996, "Cannot modify privilege name", 
                  "Privilege name in the payload must match the privilege specified in the context path");
         }
         PrivHelper.updatePrivilege(privilege);
         AcctHelper.auditConfig(servletReq);

         String resourceURI = PrivilegeResource.getPrivilegeURI(
               name);
         String msg = "Updated - " + resourceURI;
         RestTracerCommon.tracer.info("rest.resource.privilege.PrivilegeResource.updatePrivilege(): " + msg);
         // The response body is a plain message built from the path name, not the updated
         // privilege.
         return Response.ok().entity(msg).build();
      } catch (RestException re) {
         AcctHelper.auditConfigFail(servletReq, re.toString());
         throw re;
      }
   }

   @Path("/{privilege}")
   @DELETE
   public Response deletePrivilege(@PathParam("privilege") String name)
         throws RestException {
      try {
         PrivHelper.deletePrivilege(name);
         // Here the success audit carries an explicit message naming the deleted privilege.
         AcctHelper.auditConfig(servletReq,
               "Privilege DELETE Successful for privilege name " + name);

         String resourceURI = PrivilegeResource.getPrivilegeURI(
               name);
         String msg = "Deleted - " + resourceURI;
         RestTracerCommon.tracer.info("rest.resource.privilege.PrivilegeResource.deletePrivilege(): " + msg);
         return Response.ok().entity(msg).build();

      } catch (RestException re) {
         AcctHelper.auditConfigFail(servletReq, re.toString());
         throw re;
      }
   }
}

/*
 * Serves read-only XML views of operations under /operations: one GET returns every operation,
 * another returns one by name, and both delegate lookup and model conversion to PrivHelper. The
 * static URI helpers build and parse operation resource URIs, so PrivHelper can link operations
 * and resolve operation references given in privilege payloads.
 */
package com.cisco.aesop.rest.resource.privilege;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.privilege.Operation;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/operations")
@Consumes("application/xml")
public class OperationResource extends BaseResource {

   static final String operations_context = "/operations/";
   public final static String token_operation_name = "name";

   /**
    * getOperationName parses against this template, and its {name} token must match
    * token_operation_name, so the two must change together.
    */
   public final static String operation_uri_template = operations_context + "{name}";

   public OperationResource() {
   }

   public static String getOperationURI(String name) {
      return operations_context + name;
   }

   /**
    * Inverse of getOperationURI: it passes the URI, the template and the token to the inherited
    * parseURIString and returns what that call extracts. PrivHelper uses it to resolve operation
    * references given by URI.
    */
   public static String getOperationName(String resource_uri)
         throws RestException {
      return parseURIString(resource_uri, operation_uri_template,
            token_operation_name);
   }

   //
   // Operation resource REST methods
   //

   @GET
   @Produces(MediaType.APPLICATION_XML)
   public Response getOperations(@QueryParam("fields") FieldsSet queryfields)
         throws RestException {
      try {
         BaseElementList operations = PrivHelper.getAllOperations(queryfields);
         // The success audit is written only after the list has been built and wrapped. A
         // RestException from either step lands in the catch, where it is audited as a failure and
         // rethrown unchanged.
         StreamingOutput stream = buildStreamingOutput(operations);
         AcctHelper.auditExec(servletReq);
         return Response.ok(stream).build();
      } catch (RestException re) {
         AcctHelper.auditExecFail(servletReq, re.toString());
         throw re;
      }
   }

   @Path("/{operation}")
   @GET
   @Produces(MediaType.APPLICATION_XML)
   public Response getOperation(@PathParam("operation") String name,
         @QueryParam("fields") FieldsSet queryfield) throws RestException {
      try {
         Operation result = PrivHelper.getOperation(name, queryfield);

         StreamingOutput stream = buildStreamingOutput(result);
         AcctHelper.auditExec(servletReq);
         return Response.ok().entity(stream).build();
      } catch (RestException re) {
         AcctHelper.auditExecFail(servletReq, re.toString());
         throw re;
      }
   }

}

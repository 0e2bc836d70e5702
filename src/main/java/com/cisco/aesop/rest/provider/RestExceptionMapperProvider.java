/*
 * Turns any RestException that escapes a JAX-RS resource into an HTTP response. The status comes
 * from the exception's error code, and the body is an ErrorResponse written as XML. Jersey keeps a
 * single shared instance, so toResponse must hold no per-request state.
 */
package com.cisco.aesop.rest.provider;

import com.cisco.aesop.rest.model.base.ErrorResponse;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.sun.jersey.spi.resource.Singleton;

import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
@Produces(MediaType.APPLICATION_XML)
@Singleton
public class RestExceptionMapperProvider implements ExceptionMapper<RestException> {

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.ws.rs.ext.ExceptionMapper#toResponse(java.lang.Throwable)
     */
    @Override
    public Response toResponse(RestException exception) {
        ResponseBuilder builder = null;

        int errCode = exception.getErrorCode();
        // Only 999 gives 404. Any other code below 1000 counts as a client error:
        // resource_uri_invalid (994) gives 406 Not Acceptable. Codes of 1000 and above, such as
        // user_read_user_error (1071), give 500.
        if (errCode == RestException.resoruce_not_found) {
            builder = Response.status(Status.NOT_FOUND);
        } else if (errCode < RestException.unknown_internal_error) {
            builder = Response.status(Status.NOT_ACCEPTABLE);
        } else { // internal server error
            builder = Response.status(Status.INTERNAL_SERVER_ERROR);
        }

        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorCode(exception.getErrorCode());
        errorResponse.setErrorMessage(exception.getMessage());
        errorResponse.setAdditionalInfo(exception.getAdditionalInfo());
        return builder.entity(BaseResource.buildStreamingOutput(errorResponse)).build();
    }

}

/*
 * Serves GET /schema, which sends the schema.tar.gz archive found on the classpath as
 * application/octet-stream. getSchemaTar looks up the resource first. A missing archive fails the
 * request with RestException 5071 and an audit-failure entry. Otherwise it records a successful
 * audit and returns a StreamingOutput whose write copies the bytes later, when JAX-RS writes the
 * response body.
 */
package com.cisco.aesop.rest.resource.schema;

import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestTracerBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/schema")
public class SchemaResource extends BaseResource {

    static final RestTracerBase tracer = RestTracerBase.tracer;
    static final String trace_prefix = "rest.resource.schema.SchemaResource";

    
    public SchemaResource() {
    }
    

    
    @GET
    @Produces("application/octet-stream")
    public Response getSchemaTar() throws RestException {
    	try {
	    	StreamingOutput so = getSchemaFileStreamingOutput();
	    	// The success audit is written when the handle is built, before any byte is sent, so
	    	// an error during the later copy does not change it.
	    	AcctHelper.auditExec(servletReq);
	    	return Response.ok().entity(so).build();
    	}
    	catch(RestException re) {
    		AcctHelper.auditExecFail(servletReq, re.toString());
    		throw re;
    	}
    }


        
    // Get a StreamingOutput object that streams the bundled schema archive
    private StreamingOutput getSchemaFileStreamingOutput() throws RestException {
    
        // Get the inputstream associated with the file using our classloader
    	InputStream inputStream = this.getClass().getResourceAsStream("/schema.tar.gz");
        if (inputStream == null) {
            String err = "Failed to locate resource for schema";
            tracer.error("rest.resource.schema.SchemaResource.getFileStreamingOutput: " + err);
            throw new RestException(5071, err);
        }
        
        // Now return the StreamingOutput handle which will do the appropriate IO on the file
        return new StreamingOutput() {
  
            public void write(OutputStream output) {
                try {
                    int bytesRead = 0;
                    int totalBytes = 0;
                    byte[] bufferBytes = new byte[4096];

                    // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte
                    // archive takes reads of 4096, 4096 and 1808 bytes, and totalBytes ends at
                    // 10000.
                    while ((bytesRead = inputStream.read(bufferBytes)) != -1) {
                        output.write(bufferBytes, 0, bytesRead);
                        totalBytes += bytesRead;
                    }
                    
                    tracer.info("rest.resource.schema.SchemaResource.getFileStreamingOutput.write(): Total Bytes downloaded "+totalBytes);
                    output.flush();
                    output.close();

                } catch (IOException e) {
                    // The IOException is only traced, not rethrown, because this write declares no
                    // checked exception. The client keeps whatever bytes were sent before the
                    // error.
                    tracer.exception("rest.resource.schema.SchemaResource.getFileStreamingOutput.write(): ", e);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close(); } catch (Exception e) { }
                    }
                }
            }
        };
    }
}

package com.cisco.aesop.voicemail.rest.resource.distributionList;

import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.voicemail.rest.model.distributionlist.DistributionList;
import com.cisco.aesop.voicemail.rest.model.distributionlist.ListElement;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * RESTful resource handling all the Distribution Lists administration. 
 */

@Path("/voicemail/publiclists")
@Consumes(MediaType.APPLICATION_XML)

public class DistributionListResource extends BaseResource {
	
    /**
     * Base path of this resource with a trailing slash, so a list name can be appended directly.
     */
    static final String publicListContext = "/voicemail/publiclists/";
    
    static final VMResourcesTracer tracer = new VMResourcesTracer(
            "voicemail.rest.resource.distributionList", true);
    
    /*
     * This method returns the URI for a PublicList.
     */
    static String getPublicListURI(String listName) {
        // For example, "sales" gives "/voicemail/publiclists/sales". The name is not encoded, so
        // characters such as spaces pass through unchanged.
        return publicListContext + listName;
    }
    
    /*
     * Create Public List with all the attributes of the List being specified in the request body, 
     * posted through a POST Method. 
     */
    @POST
    public Response createPublicList(DistributionList list) throws RestException, URISyntaxException {
        
        try {
            // A missing name or number is only traced here; whether the request goes on is decided
            // by the validator below.
            if ((list.getListName() == null) || (list.getListNumber() == null)) {
                String msg = new StringBuilder()
                .append("DistributionListResource.createPublicList(): ")
                .append("List name and number must be specified for creating a public distribution list")
                .toString();
                tracer.error(msg);
            }
            // Validation runs before the helper, so a body that fails the rules is never stored
            // but is still audited as a failed config change.
            getListValidator().doValidation(list);
            DistributionListHelper.createPublicList(list);
            // The success audit is recorded only after the helper returns without throwing.
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            // Only RestException is audited as a failure and rethrown unchanged; other exceptions
            // leave without an audit record.
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }
        URI uri = null;
        String listURI = getPublicListURI(list.getListName());
        // This runs after the list is stored and audited; characters that are not legal in a URI
        // path are quoted so that any list name gives a valid Location.
        uri = new URI(null, null, listURI, null);
        String successMsg = "Created - " + listURI;
        tracer.info("DistributionListResource.createPublicList(): " + successMsg);
        // A relative Location is resolved by JAX-RS against the application's base URI; the body
        // repeats the path as plain text.
        return Response.created(uri).entity(successMsg).build();
    }
    
    /*
     * Retrieves all the Public Lists that are available on the system. 
     * The option of filtering the list -> member information is 
     * provided through a query param on the request URL. 
     */
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response readAllPublicLists(
            @QueryParam(value = "fields")FieldsSet fieldsSet)
            throws RestException {
        StreamingOutput output = null;
        try {
            // The lists are fetched inside the try so lookup failures are audited; the entity
            // itself is written by the container after this method returns.
            output = buildStreamingOutput(DistributionListHelper.readAllPublicLists(fieldsSet));
            AcctHelper.auditExec(servletReq);
        } catch(RestException le) {
            AcctHelper.auditExecFail(servletReq, le.toString());
            throw le;
        }
        return Response.ok().entity(output).build();
    }
    
    /*
     * Retrieves a Public List by the specified name, if such a List exists on the system. 
     * The option of filtering the list -> member information is 
     * provided through a query param on the request URL.
     */
    @Path("/{listname}")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response readPublicList(@PathParam("listname") String listName,
            @QueryParam(value = "fields")FieldsSet fieldsSet)
            throws Exception {
        StreamingOutput output = null;

        try {
            // An unknown list name surfaces from the helper as a RestException and is audited as
            // an exec failure.
            output = buildStreamingOutput(DistributionListHelper.readPublicList(listName,fieldsSet));
            AcctHelper.auditExec(servletReq);
        } catch(RestException le) {
            AcctHelper.auditExecFail(servletReq, le.toString());
            throw le;
        }
        return Response.ok().entity(output).build();
    }
    
    /*
     * Updates all the attributes of a Public List specified through its name. 
     * The updated/new attribute values are provided in the request body, 
     * posted via a PUT method. 
     */
	@Path("/{listname}")
    @PUT
    public Response updatePublicList(@PathParam("listname") String listname,
    		DistributionList list) throws RestException {
        
        try {
        	// Only the body is validated; the list to change is chosen by the path name, which the
        	// helper receives separately from the body.
        	getListValidator().doValidation(list);
        	DistributionListHelper.updatePublicList(listname,list);
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }
        // The reported URI uses the path name, not any name carried in the body.
        String listURI = getPublicListURI(listname);
        
        String successMsg = "Updated - " + listURI;
        tracer.info("DistributionListResource.updatePublicList(): " + successMsg);
        return Response.ok().entity(successMsg).build();
    }
    
	/*
	 * Deletes a Public List specified through its name, if such a List exists on the system. 
	 */
    @Path("/{listname}")
    @DELETE
    public Response deletePublicList(@PathParam("listname") String listname)
            throws RestException {
        try {
        	// No body is read; the list is chosen by the path name alone.
        	DistributionListHelper.deletePublicList(listname);
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }
        String listURI = getPublicListURI(listname);

        String successMsg = "Deleted - " + listURI;
        tracer.info("DistributionListResource.deletePublicList(): " + successMsg);
        return Response.ok().entity(successMsg).build();
    }
    
    /*
     * Retrieves the list of members of a Public List. The 'fields' 
     * query param is accepted but not applied. 
     */
    @Path("/{listname}/members")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response readPublicListMembers(@PathParam("listname") String listname,
            @QueryParam(value = "fields")FieldsSet fieldsSet)
            throws RestException {
        StreamingOutput output = null;

        try {
            // fieldsSet is not passed on, so members always come back unfiltered.
            output = buildStreamingOutput(DistributionListHelper.readListMembers(listname));
            AcctHelper.auditExec(servletReq);
        } catch(RestException le) {
            AcctHelper.auditExecFail(servletReq, le.toString());
            throw le;
        }
        return Response.ok().entity(output).build();
    }
    
    /*
     * Add a member to a Public List specified through the named 'add'.
     * The information for the List Member to be added is provided in 
     * the body of the request, as being posted through a PUT method.  
     */
    @Path("/{listname}/members/add")
    @PUT
    public Response addPublicListMember(@PathParam("listname") String listname,
    		ListElement member) throws Exception {
        
        try {
        	// Members are checked against the ListElement rules before being added.
        	getListElementValidator().doValidation(member);
        	DistributionListHelper.addListMember(listname,member);
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }        
        String successMsg = "Added List Member to public list " + listname;
        tracer.info("DistributionListResource.addPublicListMember(): " + successMsg);
        return Response.ok().entity(successMsg).build();
    }
    
    /*
     * Deletes a member from a Public List specified through the named 'delete'.
     * The information for the List Member to be deleted is provided in 
     * the body of the request, as being posted through a PUT method.
     */
    @Path("/{listname}/members/delete")
    @PUT
    public Response deletePublicListMember(@PathParam("listname") String listname,
    		ListElement member) throws Exception {
        
        try {
        	// The member body goes to the helper without validation, unlike the add path.
        	DistributionListHelper.removeListMember(listname,member);
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }
        String successMsg = "Deleted List Member from public list " + listname;

        tracer.info("DistributionListResource.deletePublicListMember(): " + successMsg);
        return Response.ok().entity(successMsg).build();
    }
    
    /*
     * Retrieves the list of owners of a Public List. The 'fields' 
     * query param is accepted but not applied. 
     */
    @Path("/{listname}/owners")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response readPublicListOwners(@PathParam("listname") String listname,
            @QueryParam(value = "fields")FieldsSet fieldsSet)
            throws Exception {
        StreamingOutput output = null;

        try {
        	// fieldsSet is not passed on, so owners always come back unfiltered.
        	output = buildStreamingOutput(DistributionListHelper.readListOwners(listname));
            AcctHelper.auditExec(servletReq);
        } catch(RestException le) {
            AcctHelper.auditExecFail(servletReq, le.toString());
            throw le;
        }
        return Response.ok().entity(output).build();
    }
    
    /*
     * Add a owner to a Public List specified through the named 'add'.
     * The information for the List Owner to be added is provided in 
     * the body of the request, as being posted through a PUT method. 
     */
    @Path("/{listname}/owners/add")
    @PUT
    public Response addPublicListOwner(@PathParam("listname") String listname,
    		ListElement owner) throws RestException {
        
        try {
        	// Owners are checked against the same ListElement rules as members.
        	getListElementValidator().doValidation(owner);
        	DistributionListHelper.addListOwner(listname,owner);
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }
        String successMsg = "Added List Owner to public list " + listname;
        tracer.info("DistributionListResource.addPublicListOwner(): " + successMsg);
        return Response.ok().entity(successMsg).build();
    }
    
    /*
     * Deletes a owner from a Public List specified through the named 'delete'.
     * The information for the List Owner to be deleted is provided in 
     * the body of the request, as being posted through a PUT method. 
     */
    @Path("/{listname}/owners/delete")
    @PUT
    public Response deletePublicListOwner(@PathParam("listname") String listname,
    		ListElement owner) throws RestException {
        
        try {
        	// The owner body goes to the helper without validation, unlike the add path.
        	DistributionListHelper.removeListOwner(listname,owner);
            AcctHelper.auditConfig(servletReq);
        } catch(RestException le) {
            AcctHelper.auditConfigFail(servletReq, le.toString());
            throw le;
        }
        String successMsg = "Deleted List Owner from public list " + listname;

        tracer.info("DistributionListResource.deletePublicListOwner(): " + successMsg);
        return Response.ok().entity(successMsg).build();
    }
    
    /**
     * Shared by all requests; each validator is built on first use and then reused.
     */
    private static Validate  list_validator = null;
    private static Validate listElement_validator = null;
    
    private static Validate getListValidator() throws RestException {
        if (list_validator == null) {
            // Both validators load the same rules file but bind it to different classes, so list
            // and element rules can differ within one file.
            list_validator = new Validate(
                    "/com/cisco/aesop/voicemail/rest/model/distributionlist/DistributionList_validate.xml",
                    DistributionList.class);
        }
        return list_validator;
    }
    
    private static Validate getListElementValidator() throws RestException {
        if (listElement_validator == null) {
            // A failure to load the rules leaves the field null, so the next request tries again.
            listElement_validator = new Validate(
                    "/com/cisco/aesop/voicemail/rest/model/distributionlist/DistributionList_validate.xml",
                    ListElement.class);
        }
        return listElement_validator;
    }
    
}

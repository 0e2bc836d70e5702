/*
 * Exposes JAX-RS endpoints under /voicemail/users for user create, read, update and delete,
 * spoken-name audio, and the groups a user belongs to or owns. Each handler forwards its arguments
 * and the inherited servletReq to one static UserSubResource. The static initializer wires that
 * sub-resource with its own cross-linked voicemail GroupHelper and UserHelper, separate from the
 * pair GroupResource creates. UserHelper builds its user links from the URI helpers and the
 * template defined here.
 */
package com.cisco.aesop.voicemail.rest.resource.user;

import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.user.UserSubResource;
import com.cisco.aesop.voicemail.rest.model.user.VmGroup;
import com.cisco.aesop.voicemail.rest.model.user.VmUser;

import java.io.InputStream;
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

@Path("/voicemail/users")
public class UserResource extends BaseResource {

    /**
     * The trailing slash lets getUserURI append the id directly; for example, u100 gives
     * /voicemail/users/u100.
     */
    static final String vmUsersContext = "/voicemail/users/";
    static final String spokenName = "/spokenname";

    /**
     * Returned by UserHelper.getUserURITemplate; its {userId} variable matches the path parameter
     * of the handlers below.
     */
    static final String user_uri_template = "/voicemail/users/{userId}";

    /**
     * Static, so one sub-resource and one helper pair serve every request to this class.
     */
    private static UserSubResource userSubResource = new UserSubResource();

    // Wire the voicemail helpers to each other and to the shared sub-resource
    static {
        // These resolve to the voicemail helpers in this package, so the sub-resource receives a
        // GroupHelper whose constructor binds it to the CUE group manager.
        GroupHelper groupHelper = new GroupHelper();
        UserHelper userHelper = new UserHelper();
        // The helpers are cross-linked before they are handed over, matching the wiring in
        // GroupResource.
        groupHelper.setUserHelper(userHelper);
        userHelper.setGroupHelper(groupHelper);
        
        userSubResource.setGroupHelper(groupHelper);
        userSubResource.setUserHelper(userHelper);
    }

    public static String getUserURI(String userId) {
        return vmUsersContext + userId;
    }

    public static String getUserSpokenNameURI(String userId) {
        // Example: u100 gives /voicemail/users/u100/spokenname.
        return getUserURI(userId) + spokenName;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response createUser(VmUser user) throws RestException, URISyntaxException {
        // The XML body is bound to VmUser, the same model that UserHelper.transformToRestUser
        // produces for reads.
        return userSubResource.createUser(user, servletReq);
    }

    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getUsers(@QueryParam("fields") FieldsSet fields, @QueryParam("userId") String userId) {
        return userSubResource.getUsers(fields, userId, servletReq);
    }

    @Path("/{userId}")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getUser(@PathParam("userId") String userId, @QueryParam("fields") FieldsSet fields)
            throws RestException {
        return userSubResource.getUser(userId, fields, servletReq);
    }

    @Path("/{userId}")
    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    public Response updateUser(@PathParam("userId") String userId, VmUser user) throws RestException {
        return userSubResource.updateUser(userId, user, servletReq);
    }

    @Path("/{userId}")
    @DELETE
    public Response deleteUser(@PathParam("userId") String userId) throws RestException {
        return userSubResource.deleteUser(userId, servletReq);
    }

    @Path("/{userId}/spokenname")
    @GET
    @Produces("audio/x-wav")
    public Response downloadSpokenName(@PathParam("userId") String userId) throws RestException {
        return userSubResource.downloadSpokenName(userId, servletReq);
    }

    @Path("/{userId}/spokenname")
    @PUT
    @Consumes("audio/x-wav")
    public Response uploadSpokenName(@PathParam("userId") String userId, InputStream spokenName)
            throws RestException {
        // The WAV stream is passed on unread; the sub-resource consumes it.
        return userSubResource.uploadSpokenName(userId, spokenName, servletReq);
    }

    @Path("/{userId}/groupmemberships")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupMemberships(@PathParam("userId") String ownerId,
            @QueryParam("fields") FieldsSet fields) throws RestException {
        // The path variable is named userId, but its value is passed on as the owner's id.
        return userSubResource.getGroupMemberships(ownerId, fields, servletReq);
    }

    @Path("/{userId}/groupmemberships")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupMembership(@PathParam("userId") String ownerId, VmGroup group)
            throws RestException {
        // The body is a VmGroup, so it can carry the voicemail number fields as well as the group
        // identity.
        return userSubResource.addGroupMembership(ownerId, group, servletReq);
    }

    @Path("/{userId}/groupmemberships/{groupId}")
    @DELETE
    public Response removeGroupMembership(@PathParam("userId") String ownerId,
            @PathParam("groupId") String groupId)
            throws RestException {
        return userSubResource.removeGroupMembership(ownerId, groupId, servletReq);
    }

    @Path("/{userId}/groupownerships")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupOwnerships(@PathParam("userId") String ownerId,
            @QueryParam("fields") FieldsSet fields) throws RestException {
        return userSubResource.getGroupOwnerships(ownerId, fields, servletReq);
    }

    @Path("/{userId}/groupownerships")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupOwnership(@PathParam("userId") String ownerId, VmGroup group)
            throws Exception {
        // Unlike the other handlers, this one declares Exception, so any checked exception from
        // the sub-resource call passes through unchanged.
        return userSubResource.addGroupOwnership(ownerId, group, servletReq);
    }

    @Path("/{userId}/groupownerships/{groupId}")
    @DELETE
    public Response removeGroupOwnership(@PathParam("userId") String ownerId,
            @PathParam("groupId") String groupId)
            throws RestException {
        return userSubResource.removeGroupOwnership(ownerId, groupId, servletReq);
    }
}

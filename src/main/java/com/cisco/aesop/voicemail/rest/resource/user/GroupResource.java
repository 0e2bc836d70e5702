/*
 * Exposes JAX-RS endpoints under /voicemail/groups. They cover group create, read, update and
 * delete, spoken-name audio, memberships, ownerships, members, owners and privileges. Every
 * handler forwards its path, query and body arguments, plus the inherited servletReq, to one
 * static GroupSubResource, which does the work and returns the Response. The static initializer
 * gives that sub-resource voicemail group and user helpers that reference each other, so groups
 * come back as VmGroup and users as VmUser. GroupHelper builds its links with the static URI
 * builders and the template defined here.
 */
package com.cisco.aesop.voicemail.rest.resource.user;

import com.cisco.aesop.rest.model.privilege.Privilege;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.user.GroupSubResource;
import com.cisco.aesop.voicemail.rest.model.user.VmGroup;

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
import javax.xml.bind.JAXBException;

@Path("/voicemail/groups")
public class GroupResource extends BaseResource {

    /**
     * The trailing slash lets getGroupURI append the id with no separator of its own.
     */
    static final String vmGroupsContext = "/voicemail/groups/";
    static final String spokenName = "/spokenname";
    /**
     * Slashes on both sides let getPrivilegeRelationURI join the id, this segment and the
     * privilege name directly.
     */
    static final String privileges = "/privileges/";
    /**
     * Returned by GroupHelper.getGroupURITemplate; its {groupId} variable matches the path
     * parameter used by the handlers below.
     */
    static final String group_uri_template = "/voicemail/groups/{groupId}"; 

    /**
     * Static, so one sub-resource and one helper pair serve every request to this class.
     */
    private static GroupSubResource groupSubResource = new GroupSubResource();

    // Wire the voicemail helpers to each other and to the shared sub-resource
    static {
        // The fully qualified name resolves to the voicemail GroupHelper in this package rather
        // than to its base class of the same simple name.
        com.cisco.aesop.voicemail.rest.resource.user.GroupHelper groupHelper = new com.cisco.aesop.voicemail.rest.resource.user.GroupHelper();
        UserHelper userHelper = new UserHelper();
        // The helpers are cross-linked before the sub-resource receives them, so it never holds a
        // helper without its partner.
        groupHelper.setUserHelper(userHelper);
        userHelper.setGroupHelper(groupHelper);
        
        // This pair is separate from the one UserResource builds, so the two resource classes
        // share no helper instances.
        groupSubResource.setGroupHelper(groupHelper);
        groupSubResource.setUserHelper(userHelper);
    }

    public static String getGroupURI(String groupId) {
        // The id is not encoded, so it appears in the link exactly as given; for example, sales
        // gives /voicemail/groups/sales.
        return vmGroupsContext + groupId;
    }

    public static String getGroupSpokenNameURI(String groupId) {
        // Example: sales gives /voicemail/groups/sales/spokenname.
        return getGroupURI(groupId) + spokenName;
    }

    public static String getPrivilegeRelationURI(String groupId, String privilegeName) {
        // Example: sales and broadcast give /voicemail/groups/sales/privileges/broadcast.
        return getGroupURI(groupId) + privileges + privilegeName;
    }

    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response createGroup(VmGroup group) throws RestException, URISyntaxException {
        // The XML body is bound to VmGroup, so the voicemail phone, E.164 and fax numbers can be
        // supplied when a group is created.
        return groupSubResource.createGroup(group, servletReq);
    }

    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroups(@QueryParam("fields") FieldsSet fields,
            @QueryParam("groupId") String groupId) {
        // Both query parameters are optional and arrive as null when absent; a null fields value
        // is what GroupHelper.transformToRestGroup reads as a request for every number field.
        return groupSubResource.getGroups(fields, groupId, servletReq);
    }

    @Path("/{groupId}")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroup(@PathParam("groupId") String groupId,
            @QueryParam("fields") FieldsSet fields) throws RestException {
        return groupSubResource.getGroup(groupId, fields, servletReq);
    }

    @Path("/{groupId}")
    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    public Response updateGroup(@PathParam("groupId") String groupId, VmGroup group)
            throws RestException {
        // The path id and the body are passed separately; the sub-resource decides how the two
        // relate.
        return groupSubResource.updateGroup(groupId, group, servletReq);
    }

    @Path("/{groupId}")
    @DELETE
    public Response deleteGroup(@PathParam("groupId") String groupId) throws RestException {
        return groupSubResource.deleteGroup(groupId, servletReq);
    }

    @Path("/{groupId}/spokenname")
    @GET
    @Produces("audio/x-wav")
    public Response downloadSpokenName(@PathParam("groupId") String groupId)
            throws RestException {
        // Audio is exchanged as WAV rather than XML; the upload handler below passes its stream on
        // unread.
        return groupSubResource.downloadSpokenName(groupId, servletReq);
    }

    @Path("/{groupId}/spokenname")
    @PUT
    @Consumes("audio/x-wav")
    public Response uploadSpokenName(@PathParam("groupId") String groupId,
            InputStream spokenName) throws RestException {
        return groupSubResource.uploadSpokenName(groupId, spokenName, servletReq);
    }

    @Path("/{groupId}/groupmemberships")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupMemberships(@PathParam("groupId") String groupId,
            @QueryParam("fields") FieldsSet fields) throws RestException {
        return groupSubResource.getGroupMemberships(groupId, fields, servletReq);
    }

    @Path("/{groupId}/groupmemberships")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupMembership(@PathParam("groupId") String groupId, VmGroup group)
            throws RestException {
        // The membership and ownership endpoints take a VmGroup body, while the members and owners
        // endpoints further down take raw XML streams.
        return groupSubResource.addGroupMembership(groupId, group, servletReq);
    }

    @Path("/{groupId}/groupmemberships/{membershipGroupId}")
    @DELETE
    public Response removeGroupMembership(@PathParam("groupId") String groupId, 
            @PathParam("membershipGroupId") String memberGroupId)
            throws RestException {
        return groupSubResource.removeGroupMembership(groupId, memberGroupId, servletReq);
    }

    @Path("/{groupId}/groupownerships")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupOwnerships(@PathParam("groupId") String ownerId,
            @QueryParam("fields") FieldsSet fields) throws RestException {
        // The path variable is still named groupId, but its value is passed on as the owner's id.
        return groupSubResource.getGroupOwnerships(ownerId, fields, servletReq);
    }

    @Path("/{groupId}/groupownerships")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupOwnership(@PathParam("groupId") String ownerId, VmGroup group)
            throws RestException {
        return groupSubResource.addGroupOwnership(ownerId, group, servletReq);
    }

    @Path("/{groupId}/groupownerships/{ownedGroupId}")
    @DELETE
    public Response removeGroupOwnership(@PathParam("groupId") String ownerId,
            @PathParam("ownedGroupId") String ownedGroupId)
            throws RestException {
        return groupSubResource.removeGroupOwnership(ownerId, ownedGroupId, servletReq);
    }

    @Path("/{groupId}/members")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupMembers(@PathParam("groupId") String groupId,
                                    @QueryParam("fields") FieldsSet fields)
        throws RestException {
        return groupSubResource.getGroupMembers(groupId, fields, servletReq);
    }

    @Path("/{groupId}/members")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupMember(@PathParam("groupId") String groupId, 
            InputStream xmlInput)
        throws RestException, JAXBException {
        // The XML stream is handed over unparsed; JAXBException is declared so it can pass through
        // from the sub-resource call.
        return groupSubResource.addGroupMember(groupId, xmlInput, servletReq);
    }

    @Path("/{groupId}/members/{memberId}")
    @DELETE
    public Response removeGroupMember(@PathParam("groupId") String groupId,
                                      @PathParam("memberId") String memberId)
        throws RestException {
        return groupSubResource.removeGroupMember(groupId, memberId, servletReq);
    }

    @Path("/{groupId}/owners")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupOwners(@PathParam("groupId") String groupId,
                                    @QueryParam("fields") FieldsSet fields)
        throws RestException { 
     
        return groupSubResource.getGroupOwners(groupId, fields, servletReq); 
    }

    @Path("/{groupId}/owners")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupOwner(@PathParam("groupId") String groupId, 
            InputStream xmlInput)
        throws RestException, JAXBException {
  
        // Same shape as addGroupMember: the raw XML stream goes to the sub-resource unread.
        return groupSubResource.addGroupOwner(groupId, xmlInput, servletReq); 
    }

    @Path("/{groupId}/owners/{ownerId}")
    @DELETE
    public Response removeGroupOwner(@PathParam("groupId") String groupId,
                                      @PathParam("ownerId") String ownerId)
        throws RestException {

        return groupSubResource.removeGroupOwner(groupId, ownerId, servletReq);
    }

    @Path("/{groupId}/privileges")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupPrivileges(@PathParam("groupId") String groupId,
                                    @QueryParam("fields") FieldsSet fields)
        throws RestException { 
        return groupSubResource.getGroupPrivileges(groupId, fields, servletReq); 
    }

    @Path("/{groupId}/privileges")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupPrivilege(@PathParam("groupId") String groupId, 
            Privilege groupPrivilege)
        throws RestException, URISyntaxException {
        // The body is bound to the shared Privilege model, not to a voicemail type.
        return groupSubResource.addGroupPrivilege(groupId, groupPrivilege, servletReq); 
    }

    @Path("/{groupId}/privileges/{privilegeName}")
    @DELETE
    public Response addGroupPrivileges(@PathParam("groupId") String groupId,
                                      @PathParam("privilegeName") String groupPrivilegeName)
        throws RestException {

        // This DELETE handler removes the named privilege from the group through
        // removeGroupPrivilege.
        return groupSubResource.removeGroupPrivilege(groupId, groupPrivilegeName, servletReq);
    }
}

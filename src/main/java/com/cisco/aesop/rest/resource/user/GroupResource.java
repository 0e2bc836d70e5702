package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.privilege.Privilege;
import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;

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

/**
 * Allows access to groups
 */
@Path("/groups")
public class GroupResource extends BaseResource {
    static final String baseGroupsContext = "/groups/";
    static final String spokenName = "/spokenname";
    static final String privileges = "/privileges/";

    static final String group_uri_template = "/groups/{groupId}";

    private static GroupSubResource groupSubResource;

    public static String getGroupURI(String groupId) {
        // The groupId is concatenated unencoded: "g1" gives "/groups/g1", a groupId containing "/"
        // adds path segments, and a null groupId gives "/groups/null".
        return baseGroupsContext + groupId;
    }
    public static String getGroupSpokenNameURI(String groupId) {
        // The spokenName constant has no trailing slash, so "g1" gives "/groups/g1/spokenname",
        // matching the download and upload routes.
        return getGroupURI(groupId) + spokenName;
    }
    public static String getPrivilegeRelationURI(String groupId, String privilegeName) {
        // The privileges constant carries both slashes, so ("g1", "admin") gives
        // "/groups/g1/privileges/admin". That is the same shape the DELETE privilege route below
        // matches.
        return getGroupURI(groupId) + privileges + privilegeName;
    }

    static {
        // The two helpers hold references to each other, so both must exist before either setter
        // runs. This block runs once per class load, so every request shares one GroupSubResource
        // and one helper pair.
        GroupHelper groupHelper = new GroupHelper();
        UserHelper userHelper = new UserHelper();
        groupHelper.setUserHelper(userHelper);
        userHelper.setGroupHelper(groupHelper);

        // Wire the helpers in before any request can reach groupSubResource. Every endpoint below
        // delegates to it without a null check.
        groupSubResource = new GroupSubResource();
        groupSubResource.setGroupHelper(groupHelper);
        groupSubResource.setUserHelper(userHelper);
    }

    /**
     * Creates a group
     * @param group
     * @return
     * @throws RestException
     */
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response createGroup(Group group)
            throws RestException, URISyntaxException {
        // URISyntaxException from the delegate is not caught here and propagates unchanged.
        return groupSubResource.createGroup(group, servletReq);
    }

    /**
     * Gets a list of groups
     * @param urlFieldsSet
     * @param subscriberUri
     * @return
     */
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroups(@QueryParam("fields") FieldsSet urlFieldsSet,
            @QueryParam("groupId") String subscriberUri) {
        // The query parameter is "groupId", not "subscriberUri", so renaming the Java parameter
        // leaves clients unaffected. If the parameter is absent, null is passed through.
        return groupSubResource.getGroups(urlFieldsSet, subscriberUri, servletReq);
    }

    /**
     * Gets a specific group by groupId
     * @param groupId
     * @param urlFieldsSet
     * @return
     * @throws RestException
     */
    @Path("/{groupId}")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroup(@PathParam("groupId") String groupId, @QueryParam("fields") FieldsSet urlFieldsSet) throws RestException {
        return groupSubResource.getGroup(groupId, urlFieldsSet, servletReq);
    }

    /**
     * Updates a group
     * @param groupId
     * @param group
     * @return
     * @throws RestException
     */
    @Path("/{groupId}")
    @PUT
    @Consumes(MediaType.APPLICATION_XML)
    public Response updateGroup(@PathParam("groupId") String groupId, Group group) throws RestException {
        return groupSubResource.updateGroup(groupId, group, servletReq);
    }

    /**
     * Deletes a group
     * @param groupId
     * @return
     * @throws RestException
     */
    @Path("/{groupId}")
    @DELETE
    public Response deleteGroup(@PathParam("groupId") String groupId) throws RestException {
        return groupSubResource.deleteGroup(groupId, servletReq);
    }

    /**
     * Downloads the spoken name
     * @param groupId
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/spokenname")
    @GET
    @Produces("audio/x-wav")
    public Response downloadSpokenName(@PathParam("groupId") String groupId) throws RestException {
        return groupSubResource.downloadSpokenName(groupId, servletReq);
    }

    /**
     * Uploads the spoken name
     * @param groupId
     * @param inputStream
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/spokenname")
    @PUT
    @Consumes("audio/x-wav")
    public Response uploadSpokenName(@PathParam("groupId") String groupId, InputStream inputStream) throws RestException {
        // Only requests whose content type is audio/x-wav are routed here. The stream belongs to
        // this request, so it must be consumed within the delegate call.
        return groupSubResource.uploadSpokenName(groupId, inputStream, servletReq);
    }

    /**
     * Gets a list of group memberships
     * @param groupId
     * @param urlFieldsSet
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/groupmemberships")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupMemberships(@PathParam("groupId") String groupId, @QueryParam("fields") FieldsSet urlFieldsSet) throws RestException {
        return groupSubResource.getGroupMemberships(groupId, urlFieldsSet, servletReq);
    }

    /**
     * Adds a group membership
     * @param groupId
     * @param group
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/groupmemberships")
    @POST
   @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupMembership(@PathParam("groupId") String groupId, Group group) throws RestException {
        return groupSubResource.addGroupMembership(groupId, group, servletReq);
    }

    /**
     * Removes a group membership
     * @param groupId
     * @param membershipGroupId
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/groupmemberships/{membershipGroupId}")
    @DELETE
    public Response removeGroupMembership(@PathParam("groupId") String groupId, @PathParam("membershipGroupId") String membershipGroupId) throws RestException {
        // The first id is the group the path addresses, and the second is the membership being
        // removed. Swapping them changes which relation is targeted.
        return groupSubResource.removeGroupMembership(groupId, membershipGroupId, servletReq);

    }

    /**
     * Gets a list of group ownerships
     * @param groupId
     * @param urlFieldsSet
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/groupownerships")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupOwnerships(@PathParam("groupId") String groupId, @QueryParam("fields") FieldsSet urlFieldsSet) throws RestException {
        return groupSubResource.getGroupOwnerships(groupId, urlFieldsSet, servletReq);
    }

    /**
     * Adds a group ownership
     * @param groupId
     * @param group
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/groupownerships")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupOwnership(@PathParam("groupId") String groupId, Group group) throws RestException {
        return groupSubResource.addGroupOwnership(groupId, group, servletReq);
    }

    /**
     * Removes a group ownership
     * @param groupId
     * @param ownedGroupId
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/groupownerships/{ownedGroupId}")
    @DELETE
    public Response removeGroupOwnership(@PathParam("groupId") String groupId, @PathParam("ownedGroupId") String ownedGroupId) throws RestException {
        // Argument order matters: the owning group comes first, then the owned group.
        return groupSubResource.removeGroupOwnership(groupId, ownedGroupId, servletReq);

    }

    /**
     * Gets a list of group members (users)
     * @param groupId
     * @param urlFieldsSet
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/members")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupMembers(@PathParam("groupId") String groupId, @QueryParam("fields") FieldsSet urlFieldsSet) throws RestException {
        return groupSubResource.getGroupMembers(groupId, urlFieldsSet, servletReq);
    }

    /**
     * Adds a group member
     * @param groupId
     * @param inputStream
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/members")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupMember(@PathParam("groupId") String groupId, InputStream inputStream) throws RestException, JAXBException {
        // The body arrives as a raw stream rather than a bound Group, unlike the groupmemberships
        // POST. JAXBException is declared so a failure from the delegate propagates to the caller.
        return groupSubResource.addGroupMember(groupId, inputStream, servletReq);
    }

    /**
     * Deletes a group member
     * @param groupId
     * @param memberId
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/members/{memberId}")
    @DELETE
    public Response removeGroupMember(@PathParam("groupId") String groupId, @PathParam("memberId") String memberId) throws RestException {
        return groupSubResource.removeGroupMember(groupId, memberId, servletReq);

    }

    /**
     * Gets a list of group owners(groups)
     * @param groupId
     * @param urlFieldsSet
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/owners")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupOwners(@PathParam("groupId") String groupId, @QueryParam("fields") FieldsSet urlFieldsSet) throws RestException {
        return groupSubResource.getGroupOwners(groupId, urlFieldsSet, servletReq);
    }

    /**
     * Adds a group owner(group)
     * @param groupId
     * @param inputStream
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/owners")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupOwner(@PathParam("groupId") String groupId, InputStream inputStream) throws RestException, JAXBException {
        // Like addGroupMember, this reads the body as a raw stream. By contrast, the
        // groupownerships POST receives an already bound Group.
        return groupSubResource.addGroupOwner(groupId, inputStream, servletReq);
    }

    /**
     * Removes a group owner(group)
     * @param groupId
     * @param ownerId
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/owners/{ownerId}")
    @DELETE
    public Response removeGroupOwner(@PathParam("groupId") String groupId, @PathParam("ownerId") String ownerId) throws RestException {
        return groupSubResource.removeGroupOwner(groupId, ownerId, servletReq);

    }

    /**
     * Gets group privileges
     * @param groupId
     * @param urlFieldsSet
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/privileges")
    @GET
    @Produces(MediaType.APPLICATION_XML)
    public Response getGroupPrivileges(@PathParam("groupId") String groupId, @QueryParam("fields") FieldsSet urlFieldsSet) throws RestException {
        return groupSubResource.getGroupPrivileges(groupId, urlFieldsSet, servletReq);
    }

    /**
     * Adds a privilege to a group
     * @param groupId
     * @param privilege
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/privileges")
    @POST
    @Consumes(MediaType.APPLICATION_XML)
    public Response addGroupPrivilege(@PathParam("groupId") String groupId, Privilege privilege) throws RestException, URISyntaxException {
        // URISyntaxException is declared here, as in createGroup, and passes through uncaught.
        return groupSubResource.addGroupPrivilege(groupId, privilege, servletReq);
    }

    /**
     * Removes a group privilege/s
     * @param groupId
     * @param privilegeName
     * @return
     * @throws RestException
     */
    @Path("/{groupId}/privileges/{privilegeName}")
    @DELETE
    public Response addGroupPrivileges(@PathParam("groupId") String groupId, @PathParam("privilegeName") String privilegeName) throws RestException {
        // The route and verb come from the annotations, not the Java method name, so this DELETE
        // removes one privilege named by the path.
        return groupSubResource.removeGroupPrivilege(groupId, privilegeName, servletReq);
    }
}

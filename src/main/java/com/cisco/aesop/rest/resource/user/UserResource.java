/*
 * Exposes user management over HTTP at /users as a JAX-RS resource. Each endpoint passes its path,
 * query and body values, plus the inherited servletReq, straight to one shared UserSubResource,
 * which does the work and builds the Response. That sub-resource and its two helpers are created
 * once, in the static initializer, so every request uses the same objects whichever resource
 * instance serves it. The static URI builders produce paths that match the @Path templates
 * declared here.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.model.user.User;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.RestTracerBase;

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

@Path ("/users")
public class UserResource extends BaseResource {

	static final RestTracerBase tracer = new RestTracerBase("rest.resource.user", true);

	static final String baseUsersContext = "/users/";
	// Template form of a single user's path; getUserURI fills it by plain concatenation, so an id
	// of "jdoe" gives "/users/jdoe".
	static final String user_uri_template = baseUsersContext + "{userId}";
	static final String spokenName = "/spokenname";

	// Static, so one instance serves every request; the static block wires it when the class is
	// initialized, before any endpoint can run.
	private static UserSubResource userSubResource;

	public static String getUserURI(String userId) {
		// The id is inserted exactly as given, with no encoding, and a null id yields
		// "/users/null".
		return baseUsersContext + userId;
	}

	public static String getUserSpokenNameURI(String userId) {
		// For example, "jdoe" gives "/users/jdoe/spokenname", the path that downloadSpokenName and
		// uploadSpokenName are mapped to.
		return getUserURI(userId) + spokenName;
	}

	static {
		userSubResource = new UserSubResource();
		// The two helpers refer to each other, so both are constructed first and only then linked
		// through setters; the sub-resource receives the same pair, so all three share one object
		// graph.
		GroupHelper groupHelper = new GroupHelper();
		UserHelper userHelper = new UserHelper();
		groupHelper.setUserHelper(userHelper);
		userHelper.setGroupHelper(groupHelper);
		userSubResource.setGroupHelper(groupHelper);
		userSubResource.setUserHelper(userHelper);
	}

	@POST
	@Consumes (MediaType.APPLICATION_XML)
	public Response createUser(User user) throws RestException, URISyntaxException {
		// The XML body arrives already unmarshalled into a User, and the request context travels
		// with it.
		return userSubResource.createUser(user, servletReq);
	}

	@GET
	@Produces (MediaType.APPLICATION_XML)
	public Response getUsers(@QueryParam("fields") FieldsSet fields, @QueryParam("userId") String username) {
		// Under JAX-RS rules an absent fields or userId query parameter arrives as null, and the
		// sub-resource decides what that means; the query name userId binds to the parameter named
		// username.
		return userSubResource.getUsers(fields, username, servletReq);
	}

	@Path ("/{userId}")
	@GET
	@Produces (MediaType.APPLICATION_XML)
	public Response getUser(@PathParam("userId") String userId, @QueryParam("fields") FieldsSet fields) throws RestException {
		return userSubResource.getUser(userId, fields, servletReq);

	}

	@Path ("/{userId}")
	@PUT
	@Consumes (MediaType.APPLICATION_XML)
	public Response updateUser(@PathParam("userId") String userId, User user) throws RestException {
		return userSubResource.updateUser(userId, user, servletReq);
	}

	@Path ("/{userId}")
	@DELETE
	public Response deleteUser(@PathParam("userId") String userId) throws RestException {
		return userSubResource.deleteUser(userId, servletReq);
	}

	@Path ("/{userId}/spokenname")
	@GET
	@Produces ("audio/x-wav")
	public Response downloadSpokenName(@PathParam("userId") String userId) throws RestException {
		// Answers with raw WAV audio rather than XML, as the @Produces type declares.
		return userSubResource.downloadSpokenName(userId, servletReq);

	}

	@Path ("/{userId}/spokenname")
	@PUT
	@Consumes ("audio/x-wav")
	public Response uploadSpokenName(@PathParam("userId") String userId, InputStream input) throws RestException {
		// The request body is passed on as an unread stream.
		return userSubResource.uploadSpokenName(userId, input, servletReq);
	}

	@Path ("/{userId}/groupmemberships")
	@GET
	@Produces (MediaType.APPLICATION_XML)
	public Response getGroupMemberships(@PathParam("userId") String userId, @QueryParam("fields") FieldsSet fields) throws RestException {
		return userSubResource.getGroupMemberships(userId, fields, servletReq);
	}

	@Path ("/{userId}/groupmemberships")
	@POST
	@Consumes (MediaType.APPLICATION_XML)
	public Response addGroupMembership(@PathParam("userId") String userId, Group group) throws RestException {
		// The group to join comes as an XML body, whereas removal names the group in the path.
		return userSubResource.addGroupMembership(userId, group, servletReq);
	}

	@Path ("/{userId}/groupmemberships/{groupId}")
	@DELETE
	public Response removeGroupMembership(@PathParam("userId") String userId, @PathParam("groupId") String groupId) throws RestException {
		return userSubResource.removeGroupMembership(userId, groupId, servletReq);
	}

	@Path ("/{userId}/groupownerships")
	@GET
	@Produces (MediaType.APPLICATION_XML)
	public Response getGroupOwnerships(@PathParam("userId") String userId, @QueryParam("fields") FieldsSet fields) throws RestException {
		// Same shape as getGroupMemberships, but it lists the groups the user owns rather than
		// belongs to.
		return userSubResource.getGroupOwnerships(userId, fields, servletReq);
	}

	@Path ("/{userId}/groupownerships")
	@POST
	@Consumes (MediaType.APPLICATION_XML)
	public Response addGroupOwnership(@PathParam("userId") String userId, Group group) throws Exception {
		return userSubResource.addGroupOwnership(userId, group, servletReq);
	}

	@Path ("/{userId}/groupownerships/{groupId}")
	@DELETE
	public Response removeGroupOwnership(@PathParam("userId") String userId, @PathParam("groupId") String groupId) throws RestException {
		// Like removeGroupMembership, the group is identified only by its id in the path, with no
		// request body.
		return userSubResource.removeGroupOwnership(userId, groupId, servletReq);
	}

}

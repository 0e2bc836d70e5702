/*
 * Serves REST requests on user groups: creating, reading, updating and deleting groups, their
 * spoken-name audio, group-to-group memberships and ownerships, mixed user and group members and
 * owners, and privileges. Each method hands the work to GroupHelper, or to UserHelper for links
 * made from the user side, then writes an audit record through AcctHelper. Reads use auditExec and
 * auditExecFail, while changes use auditConfig and auditConfigFail. When a RestException is
 * caught, the method records the failure and rethrows it unchanged, so the caller still sees the
 * original error code. Both helpers start out null and must be set through their setters before
 * any request arrives.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.privilege.Privilege;
import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.model.user.User;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.privilege.PrivilegeResource;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestLogger;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.rest.validation.Validate;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.xml.bind.JAXBException;

public class GroupSubResource extends BaseResource {

	/**
	 * Shares the tracer of UserResource, so trace output from both resources goes through one
	 * tracer and one set of level checks.
	 */
	static final RestTracerBase tracer = UserResource.tracer;

	/**
	 * Supplies the validator, the URI templates and builders, and every group storage operation
	 * used here. It stays null until setGroupHelper is called.
	 */
	private GroupHelper groupHelper;
	/**
	 * Used only to get the user URI template and to make links from the user side, when the
	 * unmarshalled body in addGroupMember or addGroupOwner is a User.
	 */
	private UserHelper userHelper;

	public GroupHelper getGroupHelper() {
		return groupHelper;
	}

	public void setGroupHelper(GroupHelper groupHelper) {
		this.groupHelper = groupHelper;
	}

	public UserHelper getUserHelper() {
		return userHelper;
	}

	public void setUserHelper(UserHelper userHelper) {
		this.userHelper = userHelper;
	}

	/**
	 * Comes from groupHelper on each call, so it throws if groupHelper is unset. A null result is
	 * allowed: callers then skip validation and only log a warning.
	 */
	private Validate getValidator() {
		return groupHelper.getValidator();
	}

	/**
	 * Validation runs before the groupId check, so a payload that fails validation is rejected
	 * before the missing-id error can occur. The group is created and audited before the URI
	 * object is built, so a URISyntaxException is thrown after the group already exists. That
	 * exception is not a RestException, so it skips the failure audit.
	 */
	public Response createGroup(Group userGroup, HttpServletRequest httpRequest) throws RestException,
			URISyntaxException {
		try {
			if (getValidator() != null) {
				getValidator().doValidation(userGroup);
			} else {
				if (tracer.isWarn())
					tracer.warn(
							"GroupResource.createGroup(): Validator not available. Proceeding without validation.");

			}
			// Creation needs an explicit id because the response Location is built from it.
			// Without an id the request fails with code 995 before anything is stored.
			if (userGroup.getGroupId() == null) {
				String errorMsg = "No groupId specified in the payload";
				tracer.error("GroupResource.createGroup(): " + errorMsg);
				throw new RestException(995, errorMsg);
			}
			getGroupHelper().createGroup(userGroup);
			AcctHelper.auditConfig(httpRequest);
			String groupURI = groupHelper.getGroupURI(userGroup.getGroupId());
			String msg = "Created - " + groupURI;
			if (tracer.isInfo())
				tracer.info("GroupResource.createGroup(): " + msg);

			// Returns 201 Created. The Location header and the plain-text body both carry the new
			// group's URI.
			return Response.created(new URI(groupURI)).entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Has no try/catch, so an exception from the helper propagates without any failure audit. A
	 * null prefix, an empty prefix, or one made only of whitespace lists every group. For example,
	 * " " trims to "", so readAllGroups is used. Any other prefix is passed untrimmed to
	 * getGroupsMatchingPrefix.
	 */
	public Response getGroups(FieldsSet fieldsSet, String groupIdPrefix, HttpServletRequest httpRequest) {
		GroupListIterator groups = null;
		if (groupIdPrefix == null || groupIdPrefix.trim().length() == 0)
			groups = getGroupHelper().readAllGroups(fieldsSet);
		else
			groups = getGroupHelper().getGroupsMatchingPrefix(fieldsSet, groupIdPrefix);

		// Drains the iterator into memory before streaming starts. The element list is untyped, so
		// the same builder can serve mixed user and group lists elsewhere.
		Vector<Object> vector = new Vector<Object>();
		for (Group group : groups) {
			vector.add(group);
		}

		BaseElementList elements = new BaseElementList(vector);
		StreamingOutput stream = buildStreamingOutput(elements);

		AcctHelper.auditExec(httpRequest);

		return Response.ok(stream).build();
	}

	/**
	 * Unlike the list methods, returns the Group entity directly rather than through
	 * buildStreamingOutput.
	 */
	public Response getGroup(String groupId, FieldsSet fieldsSet, HttpServletRequest httpRequest)
			throws RestException {
		try {
			Group group = getGroupHelper().readGroup(groupId, fieldsSet);
			AcctHelper.auditExec(httpRequest);
			return Response.ok().entity(group).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The id in the path is authoritative. A payload with no id takes the path id, and a payload
	 * with a different id is rejected with code 996. For example, with path "sales", a payload id
	 * of null becomes "sales", while a payload id of "hr" fails. The id is filled in before
	 * validation, so the validator sees a complete group.
	 */
	public Response updateGroup(String groupId, Group userGroup, HttpServletRequest httpRequest)
			throws RestException {
		try {
			if (userGroup.getGroupId() == null) {
				userGroup.setGroupId(groupId);
			} else if (!groupId.equals(userGroup.getGroupId())) {
				String errorMsg = "groupId in the context = " + groupId + " does not match with the groupId = " + userGroup.getGroupId() + " in the payload";
				tracer.error("GroupResource.updateGroup(): " + errorMsg);
				// Unlike the other errors in this class, this mismatch is also written to
				// RestLogger under "Update_Group", besides the tracer.
				RestLogger.logger().logError("Update_Group", errorMsg);
				throw new RestException(996, errorMsg);
			}

			if (getValidator() != null) {
				getValidator().doValidation(userGroup);
			} else {
				if (tracer.isWarn())
					tracer.warn(
							"UserResource.updateUser(): Validator not available. Proceeding without validation.");

			}
			getGroupHelper().updateGroup(userGroup);
			AcctHelper.auditConfig(httpRequest);
			// The message URI is built from the path id, which now equals the payload id.
			String msg = "Updated - " + groupHelper.getGroupURI(groupId);
			if (tracer.isInfo())
				tracer.info("GroupResource.updateGroup(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The audit and the message are produced only after the helper's delete returns without
	 * throwing.
	 */
	public Response deleteGroup(String groupId, HttpServletRequest httpRequest) throws RestException {
		try {
			getGroupHelper().deleteGroup(groupId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Deleted - " + groupHelper.getGroupURI(groupId);
			if (tracer.isInfo())
				tracer.info("GroupResource.deleteGroup(): " + msg);
			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}

	}

	/**
	 * The helper returns a StreamingOutput that is written only after this method returns. The
	 * success audit is therefore recorded before the audio is sent, and errors raised while
	 * writing are not caught here.
	 */
	public Response downloadSpokenName(String groupId, HttpServletRequest httpRequest) throws RestException {
		try {
			StreamingOutput stream = getGroupHelper().getGroupSpokenName(groupId);

			AcctHelper.auditExec(httpRequest);

			return Response.ok(stream).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The request stream is passed straight to the helper. The reply reports the spoken-name URI,
	 * not the group URI.
	 */
	public Response uploadSpokenName(String groupId, InputStream wavStream, HttpServletRequest httpRequest)
			throws RestException {
		try {
			getGroupHelper().setSpokenName(groupId, wavStream);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Uploaded - " + groupHelper.getSpokenNameURI(groupId);
			if (tracer.isInfo())
				tracer.info("GroupResource.uploadSpokenName(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The list holds only Group objects, gathered from the helper's membership iterator for
	 * groupId and streamed as one element list.
	 */
	public Response getGroupMemberships(String groupId, FieldsSet fieldsSet, HttpServletRequest httpRequest)
			throws RestException {
		try {
			GroupListIterator memberships = getGroupHelper().getGroupMemberships(groupId, fieldsSet);
			Vector<Object> vector = new Vector<Object>();
			for (Group userGroup : memberships) {
				vector.add(userGroup);
			}

			BaseElementList elements = new BaseElementList(vector);
			StreamingOutput stream = buildStreamingOutput(elements);
			AcctHelper.auditExec(httpRequest);
			return Response.ok(stream).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * A resourceURI takes precedence over groupId. It is matched against the group URI template
	 * and its "groupId" variable is extracted. A parse that yields null and a body with neither
	 * field both end in code 945. groupId is passed first to the helper, the same position
	 * addGroupMember uses for the group that joins.
	 */
	public Response addGroupMembership(String groupId, Group group, HttpServletRequest httpRequest)
			throws RestException {
		try {
			String memberGroupId = null;
			if (group.getResourceURI() != null) {
				memberGroupId = parseURIString(group.getResourceURI(), groupHelper.getGroupURITemplate(),
						"groupId");
			} else {
				memberGroupId = group.getGroupId();
			}

			if (memberGroupId == null)
				throw new RestException(945,
						"Resource URI or groupId of the membership group must be specified");

			getGroupHelper().addGroupMembership(groupId, memberGroupId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Added Group - " + groupId + " as member to Group - " + memberGroupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.addGroupMembership(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	public Response removeGroupMembership(String groupId, String memberGroupId, HttpServletRequest httpRequest)
			throws RestException {
		try {
			getGroupHelper().removeGroupMembership(groupId, memberGroupId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Removed Group - " + groupId + " as member from Group - " + memberGroupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.removeGroupMembership(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Mirrors getGroupMemberships but reads the helper's ownership iterator for groupId. The
	 * result again holds only Group objects.
	 */
	public Response getGroupOwnerships(String groupId, FieldsSet fieldsSet, HttpServletRequest httpRequest)
			throws RestException {
		try {
			GroupListIterator ownerships = getGroupHelper().getGroupOwnerships(groupId, fieldsSet);
			Vector<Object> vector = new Vector<Object>();
			for (Group userGroup : ownerships) {
				vector.add(userGroup);
			}

			BaseElementList elements = new BaseElementList(vector);
			StreamingOutput stream = buildStreamingOutput(elements);
			AcctHelper.auditExec(httpRequest);
			return Response.ok(stream).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Resolves the target group the same way addGroupMembership does. The else branch rejects a
	 * body with neither field, and the later null check catches a resourceURI whose template parse
	 * yields no id. Both cases use code 945.
	 */
	public Response addGroupOwnership(String groupId, Group group, HttpServletRequest httpRequest)
			throws RestException {
		try {
			String ownedGroupId = null;
			if (group.getResourceURI() != null) {
				ownedGroupId = parseURIString(group.getResourceURI(), groupHelper.getGroupURITemplate(),
						"groupId");
			} else if (group.getGroupId() != null) {
				ownedGroupId = group.getGroupId();
			} else
				throw new RestException(945,
						"Resource URI or groupId of the group to be owned must be specified");

			if (ownedGroupId == null)
				throw new RestException(945,
						"Resource URI or groupId of the group to be owned must be specified");

			getGroupHelper().addGroupOwnership(groupId, ownedGroupId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Added Group - " + groupId + " as owner to Group - " + ownedGroupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.addGroupOwnership(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The pair is passed to the helper in the order received from the caller, with no lookup or
	 * parsing here.
	 */
	public Response removeGroupOwnership(String groupId, String ownedGroupId, HttpServletRequest httpRequest)
			throws RestException {
		try {
			getGroupHelper().removeGroupOwnership(groupId, ownedGroupId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Removed Group - " + groupId + " as owner to Group - " + ownedGroupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.removeGroupOwnership(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Builds one mixed list: group members are added first, then user members. This is why the
	 * list is typed as Object.
	 */
	public Response getGroupMembers(String groupId, FieldsSet fieldsSet, HttpServletRequest httpRequest)
			throws RestException {
		try {
			Vector<Object> vector = new Vector<Object>();

			GroupListIterator groupMembers = getGroupHelper().getGroupMembers(groupId, fieldsSet);
			for (Group userGroup : groupMembers) {
				vector.add(userGroup);
			}

			for (User user : getGroupHelper().getUserMembers(groupId, fieldsSet)) {
				vector.add(user);
			}

			BaseElementList elements = new BaseElementList(vector);
			StreamingOutput stream = buildStreamingOutput(elements);
			AcctHelper.auditExec(httpRequest);
			return Response.ok(stream).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Reads the raw body and lets its unmarshalled type decide the path. A User is linked through
	 * UserHelper, a Group through GroupHelper, and any other type fails with code 997 naming its
	 * class. In both link calls the member id comes first and groupId second. A JAXBException from
	 * unmarshalling is not caught, so it skips the failure audit.
	 */
	public Response addGroupMember(String groupId, InputStream is, HttpServletRequest httpRequest)
			throws RestException, JAXBException {
		try {
			Object object = getJaxbUnmarshaller().unmarshal(is);
			String reqURI = null;
			if (object instanceof User) {
				User user = (User) object;
				String userId = null;
				if (user.getResourceURI() != null) {
					userId = parseURIString(user.getResourceURI(), userHelper.getUserURITemplate(), "userId");
				} else if (user.getUserId() != null) {
					userId = user.getUserId();
				} else
					throw new RestException(945,
							"ResourceURI or userId of the User to be added as member must be specified");

				getUserHelper().addGroupMembership(userId, groupId);
				// Holds the resolved id rather than a URI; it is used only in the log and reply
				// message.
				reqURI = userId;
			} else if (object instanceof Group) {
				Group memberGroup = (Group) object;
				String memberGroupId = null;
				if (memberGroup.getResourceURI() != null) {
					memberGroupId = parseURIString(memberGroup.getResourceURI(),
							groupHelper.getGroupURITemplate(), "groupId");
				} else if (memberGroup.getGroupId() != null) {
					memberGroupId = memberGroup.getGroupId();
				} else
					throw new RestException(945,
							"ResourceURI or groupId of the Group to be added as member must be specified");

				getGroupHelper().addGroupMembership(memberGroupId, groupId);
				reqURI = memberGroupId;
			} else
				throw new RestException(997, object.getClass().getName()
						+ " is not supported for this context");

			AcctHelper.auditConfig(httpRequest);
			String msg = "Added " + reqURI + " as member to Group - " + groupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.addGroupMember(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * memberId is passed unchanged, so this method never decides whether it names a user or a
	 * group.
	 */
	public Response removeGroupMember(String groupId, String memberId, HttpServletRequest httpRequest)
			throws RestException {
		try {
			getGroupHelper().removeGroupMember(groupId, memberId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Removed " + memberId + " as member of Group - " + groupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.removeGroupMember(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Same order as getGroupMembers: group owners first, then user owners, in one streamed list.
	 */
	public Response getGroupOwners(String groupId, FieldsSet fieldsSet, HttpServletRequest httpRequest)
			throws RestException {
		try {
			Vector<Object> vector = new Vector<Object>();

			GroupListIterator groupMembers = getGroupHelper().getGroupOwners(groupId, fieldsSet);
			for (Group userGroup : groupMembers) {
				vector.add(userGroup);
			}

			for (User user : getGroupHelper().getUserOwners(groupId, fieldsSet)) {
				vector.add(user);
			}

			BaseElementList elements = new BaseElementList(vector);
			StreamingOutput stream = buildStreamingOutput(elements);
			AcctHelper.auditExec(httpRequest);
			return Response.ok(stream).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * Differs from addGroupMember in the missing-field check. Each branch takes either the parsed
	 * URI or the plain id, and a single null check afterwards rejects both a missing field and an
	 * unparsable URI with code 945. The owner id is passed first and groupId second.
	 */
	public Response addGroupOwner(String groupId, InputStream is, HttpServletRequest httpRequest)
			throws RestException, JAXBException {
		try {
			Object object = getJaxbUnmarshaller().unmarshal(is);
			String reqURI = null;
			if (object instanceof User) {
				User user = (User) object;
				String userId = null;
				if (user.getResourceURI() != null) {
					userId = parseURIString(user.getResourceURI(), userHelper.getUserURITemplate(), "userId");
				} else {
					userId = user.getUserId();
				}
				if (userId == null)
					throw new RestException(945,
							"ResourceURI or userId of the User to be added as owner must be specified");

				getUserHelper().addGroupOwnership(userId, groupId);
				reqURI = userId;
			} else if (object instanceof Group) {
				Group groupOwner = (Group) object;
				String groupOwnerId = null;
				if (groupOwner.getResourceURI() != null) {
					groupOwnerId = parseURIString(groupOwner.getResourceURI(),
							groupHelper.getGroupURITemplate(), "groupId");
				} else {
					groupOwnerId = groupOwner.getGroupId();
				}
				if (groupOwnerId == null)
					throw new RestException(945,
							"ResourceURI or groupId of the Group to be added as owner must be specified");

				getGroupHelper().addGroupOwnership(groupOwnerId, groupId);
				reqURI = groupOwnerId;
			} else
				throw new RestException(997, object.getClass().getName()
						+ " is not supported for this context");

			AcctHelper.auditConfig(httpRequest);
			String msg = "Added " + reqURI + " as owner to Group - " + groupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.addGroupOwner(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	public Response removeGroupOwner(String groupId, String ownerId, HttpServletRequest httpRequest)
			throws RestException {
		try {
			getGroupHelper().removeGroupOwner(groupId, ownerId);
			AcctHelper.auditConfig(httpRequest);
			String msg = "Removed " + ownerId + " as owner to Group - " + groupId;
			if (tracer.isInfo())
				tracer.info("GroupResource.removeGroupOwner(): " + msg);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The helper already returns a BaseElementList, so no Vector is built here.
	 */
	public Response getGroupPrivileges(String groupId, FieldsSet fieldsSet, HttpServletRequest httpRequest)
			throws RestException {
		try {
			BaseElementList elements = getGroupHelper().getGroupPrivileges(groupId, fieldsSet);

			StreamingOutput stream = buildStreamingOutput(elements);
			AcctHelper.auditExec(httpRequest);
			return Response.ok().entity(stream).build();
		} catch (RestException restEx) {
			AcctHelper.auditExecFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * A resourceURI is reduced to a privilege name through PrivilegeResource.getPrivilegeName.
	 * Otherwise the name field is used, and if neither is present the request fails with code 945.
	 * Returns 201 with the URI of the new group-privilege relation. Unlike the other changes,
	 * nothing is logged to the tracer.
	 */
	public Response addGroupPrivilege(String groupId, Privilege userPrivilege, HttpServletRequest httpRequest)
			throws RestException, URISyntaxException {
		try {
			String name = null;
			if (userPrivilege.getResourceURI() != null)
				name = PrivilegeResource.getPrivilegeName(userPrivilege.getResourceURI());
			else if (userPrivilege.getName() != null)
				name = userPrivilege.getName();
			else
				throw new RestException(945,
						"ResourceURI or name of the privilege to be added to the group must be specified");

			getGroupHelper().addGroupPrivilege(groupId, name);

			AcctHelper.auditConfig(httpRequest);

			String uri = getGroupHelper().getPrivilegeRelationURI(groupId, name);
			String msg = "Created - " + uri;
			return Response.created(new URI(uri)).entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

	/**
	 * The same uriString is passed to the helper's remove call and as the name argument when the
	 * relation URI is built for the reply.
	 */
	public Response removeGroupPrivilege(String groupId, String uriString, HttpServletRequest httpRequest)
			throws RestException {
		try {
			getGroupHelper().removeGroupPrivilege(groupId, uriString);

			AcctHelper.auditConfig(httpRequest);

			String msg = "Deleted - " + getGroupHelper().getPrivilegeRelationURI(groupId, uriString);

			return Response.ok().entity(msg).build();
		} catch (RestException restEx) {
			AcctHelper.auditConfigFail(httpRequest, restEx.toString());
			throw restEx;
		}
	}

}

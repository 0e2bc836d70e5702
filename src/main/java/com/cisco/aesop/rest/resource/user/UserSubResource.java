/*
 * Handles user operations on behalf of UserResource: create, list, read, update and delete users,
 * upload and download a user's spoken name, and add, list or remove the user's group memberships
 * and ownerships. Each method hands the work to the injected UserHelper and then writes an
 * accounting record through AcctHelper. Changes are recorded with auditConfig and reads with
 * auditExec. In every method except getUsers, a RestException is first recorded as a failed audit
 * and then rethrown. Both helpers must be set through their setters before any request method
 * runs; GroupHelper is used only to get the group URI template.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.model.user.User;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.AcctHelper;
import com.cisco.aesop.rest.util.RestLogger;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.rest.validation.Validate;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

public class UserSubResource extends BaseResource {
    /**
     * Reuses UserResource's tracer, so these messages go to the same trace output and carry the
     * "UserResource." prefix.
     */
    static final RestTracerBase tracer = UserResource.tracer;
    /**
     * Used only in addGroupMembership and addGroupOwnership, to turn a group resource URI back
     * into a groupId.
     */
    private GroupHelper groupHelper;
    /**
     * Does every user operation and supplies the validator; getValidator dereferences it, so it
     * must be set first.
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
     * Fetched from userHelper on each call and may be null; callers check for null and skip
     * validation with a warning.
     */
    private Validate getValidator() {
        return userHelper.getValidator();
    }

    /**
     * Validates the payload, requires a userId, creates the user, then answers 201 Created with a
     * Location header set to the user's URI and a "Created - <uri>" body.
     */
    public Response createUser(User userConfig, HttpServletRequest servletReq) throws RestException, URISyntaxException {
        try {
            if (getValidator() != null) {
                getValidator().doValidation(userConfig);
            } else {
                if (tracer.isWarn()) {
                    tracer.warn("UserResource.createUser(): Validator not available. Proceeding without validation.");
                }
            }
            // This check runs after validation, so a validator error is reported before a missing
            // userId (code 995).
            if (userConfig.getUserId() == null) {
                String s = "No userId specified in the payload";
                tracer.error("UserResource.createUser(): " + s);
                throw new RestException(995, s);
            }
            getUserHelper().createUser(userConfig);
            // The URI is built from the payload's userId, not from anything the helper returns.
            String userURI = userHelper.getUserURI(userConfig.getUserId());
            AcctHelper.auditConfig(servletReq);
            String message = "Created - " + userURI;
            if (tracer.isInfo()) {
                tracer.info("UserResource.createUser(): " + message);
            }
            return Response.created(new URI(userURI)).entity(message).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * A null, empty or whitespace-only prefix (for example "  ", which trims to "") lists every
     * user; any other prefix is passed unchanged to the prefix search.
     */
    public Response getUsers(FieldsSet fields, String userIdPrefix, HttpServletRequest servletReq) {
        UserListIterator it = null;
        if (userIdPrefix == null || userIdPrefix.trim().length() == 0) {
            it = getUserHelper().readAllUsers(fields);
        } else {
            it = getUserHelper().getUsersMatchingPrefix(fields, userIdPrefix);
        }
        // Drains the iterator into a list before streaming, so the audit and response happen only
        // after every user has been read.
        ArrayList baseElementList = new ArrayList<>();
        for (User u : it) {
            baseElementList.add(u);
        }
        StreamingOutput so = buildStreamingOutput(new BaseElementList(baseElementList));
        AcctHelper.auditExec(servletReq);
        return Response.ok(so).build();
    }

    /**
     * Reads one user with the requested fields and returns it as the entity; an unknown user or a
     * read failure arrives as a RestException.
     */
    public Response getUser(String userId, FieldsSet fields, HttpServletRequest servletReq) throws RestException {
        try {
            User userConfig = getUserHelper().readUser(userId, fields);
            AcctHelper.auditExec(servletReq);
            if (tracer.isInfo()) {
                tracer.info("UserResource.getUser(): Read - " + userConfig.getResourceURI());
            }
            return Response.ok().entity(userConfig).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * The userId from the path is authoritative. A payload without a userId takes the path value,
     * and a differing one is rejected with code 996. For example, path "alice" with payload "bob"
     * fails.
     */
    public Response updateUser(String userId, User userConfig, HttpServletRequest servletReq) throws RestException {
        try {
            if (userConfig.getUserId() == null) {
                userConfig.setUserId(userId);
            } else if (!userId.equals(userConfig.getUserId())) {
                String s = "userId in the context = " + userId + " does not match with the userId = " + userConfig.getUserId() + " in the payload";
                tracer.error("UserResource.updateUser(): " + s);
                RestLogger.logger().logError("Update_User", s);
                throw new RestException(996, s);
            }
            // Validation runs after the userId is reconciled, so the validator always sees a
            // non-null userId.
            if (getValidator() != null) {
                getValidator().doValidation(userConfig);
            } else {
                if (tracer.isWarn()) {
                    tracer.warn("UserResource.updateUser(): Validator not available. Proceeding without validation.");
                }
            }
            getUserHelper().updateUser(userConfig);
            AcctHelper.auditConfig(servletReq);
            if (tracer.isInfo()) {
                tracer.info("UserResource.updateUser(): Updated - " + userConfig.getUserId());
            }
            return Response.ok().entity("User Updated " + userConfig.getUserId()).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * The URI in the message is built from the id after deletion, so it does not depend on the
     * user still existing.
     */
    public Response deleteUser(String userId, HttpServletRequest servletReq) throws RestException {
        try {
            getUserHelper().deleteUser(userId);
            AcctHelper.auditConfig(servletReq);
            String message = "Deleted - " + userHelper.getUserURI(userId);
            if (tracer.isInfo()) {
                tracer.info("UserResource.deleteUser(): " + message);
            }
            return Response.ok().entity(message).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * The helper returns the audio as a StreamingOutput. The success audit is written before the
     * JAX-RS runtime writes the bytes, so an error while streaming is not audited here.
     */
    public Response downloadSpokenName(String userId, HttpServletRequest servletReq) throws RestException {
        try {
            StreamingOutput os = getUserHelper().getUserSpokenName(userId);
            AcctHelper.auditExec(servletReq);
            return Response.ok(os).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * The raw request stream goes straight to the helper, which reads it; the reply names the
     * spoken-name URI.
     */
    public Response uploadSpokenName(String userId, InputStream is, HttpServletRequest servletReq) throws RestException {
        try {
            getUserHelper().setSpokenName(userId, is);
            AcctHelper.auditConfig(servletReq);
            String message = "Uploaded - " + userHelper.getSpokenNameURI(userId);
            if (tracer.isInfo()) {
                tracer.info("UserResource.uploadSpokenName(): " + message);
            }
            return Response.ok().entity(message).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Same shape as getUsers, but for the groups the user belongs to; it also catches
     * RestException so that a failed lookup is audited.
     */
    public Response getGroupMemberships(String userId, FieldsSet fields, HttpServletRequest servletReq) throws RestException {
        try {
            GroupListIterator it = getUserHelper().getGroupMemberships(userId, fields);
            ArrayList baseElementList = new ArrayList<>();
            for (Group g : it) {
                baseElementList.add(g);
            }
            StreamingOutput so = buildStreamingOutput(new BaseElementList(baseElementList));
            AcctHelper.auditExec(servletReq);
            return Response.ok(so).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Finds the group from the request body. A non-null resourceURI wins over groupId, even if
     * both are set and disagree; the groupId is taken from the URI's "groupId" template variable.
     * If neither gives an id, code 945 is raised.
     */
    public Response addGroupMembership(String userId, Group group, HttpServletRequest servletReq) throws RestException {
        try {
            String groupId = null;
            if (group.getResourceURI() != null) {
                groupId = parseURIString(group.getResourceURI(), groupHelper.getGroupURITemplate(), "groupId");
            } else {
                groupId = group.getGroupId();
            }
            if (groupId == null) {
                throw new RestException(945, "Resource URI or groupId of the membership group must be specified");
            }
            getUserHelper().addGroupMembership(userId, groupId);
            AcctHelper.auditConfig(servletReq);
            return Response.ok().entity(userId + " added as member to group " + groupId).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Here groupId comes straight from the caller with no URI parsing; the helper decides what
     * happens if the user is not a member.
     */
    public Response removeGroupMembership(String userId, String groupId, HttpServletRequest servletReq) throws RestException {
        try {
            getUserHelper().removeGroupMembership(userId, groupId);
            AcctHelper.auditConfig(servletReq);
            return Response.ok().entity(userId + " removed as member of group " + groupId).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Lists groups the user owns, built and audited the same way as getGroupMemberships.
     */
    public Response getGroupOwnerships(String userId, FieldsSet fields, HttpServletRequest servletReq) throws RestException {
        try {
            GroupListIterator it = getUserHelper().getGroupOwnerships(userId, fields);
            ArrayList baseElementList = new ArrayList<>();
            for (Group g : it) {
                baseElementList.add(g);
            }
            StreamingOutput so = buildStreamingOutput(new BaseElementList(baseElementList));
            AcctHelper.auditExec(servletReq);
            return Response.ok(so).build();
        } catch (RestException e) {
            AcctHelper.auditExecFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Mirrors addGroupMembership, but records ownership; the declared throws clause is broader,
     * yet only RestException gets a failure audit.
     */
    public Response addGroupOwnership(String userId, Group group, HttpServletRequest servletReq) throws Exception {
        try {
            String groupId = null;
            if (group.getResourceURI() != null) {
                groupId = parseURIString(group.getResourceURI(), groupHelper.getGroupURITemplate(), "groupId");
            } else {
                groupId = group.getGroupId();
            }
            if (groupId == null) {
                throw new RestException(945, "Resource URI or groupId of the group to be owned must be specified");
            }
            getUserHelper().addGroupOwnership(userId, groupId);
            AcctHelper.auditConfig(servletReq);
            return Response.ok().entity(userId + " added as owner to group " + groupId).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }

    /**
     * Removes ownership of the named group; on success the reply echoes both ids.
     */
    public Response removeGroupOwnership(String userId, String groupId, HttpServletRequest servletReq) throws RestException {
        try {
            getUserHelper().removeGroupOwnership(userId, groupId);
            AcctHelper.auditConfig(servletReq);
            return Response.ok().entity(userId + " removed as owner from group " + groupId).build();
        } catch (RestException e) {
            AcctHelper.auditConfigFail(servletReq, e.toString());
            throw e;
        }
    }
}

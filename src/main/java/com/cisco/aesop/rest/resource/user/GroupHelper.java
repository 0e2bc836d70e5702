/*
 * Maps REST Group objects onto the group manager's stored groups and back, covering create, read,
 * update and delete, spoken-name recordings, group and user membership, ownership, and privileges.
 * Most operations first resolve an id through findGroup, which turns lookup failures into
 * RestException. They then call the stored group and turn each checked failure into a traced
 * RestException with its own code. List reads return GroupListIterator or UserListIterator, which
 * convert elements one at a time by calling back into transformToRestGroup or UserHelper with the
 * requested FieldsSet. A null FieldsSet selects every field, and an empty one yields only the
 * resource URI. The user-based operations need a UserHelper supplied through setUserHelper first.
 */
package com.cisco.aesop.rest.resource.user;

import com.cisco.aesop.rest.model.base.BaseElementList;
import com.cisco.aesop.rest.model.privilege.Privilege;
import com.cisco.aesop.rest.model.user.Group;
import com.cisco.aesop.rest.model.user.SpokenName;
import com.cisco.aesop.rest.resource.FieldsSet;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.resource.privilege.PrivilegeResource;
import com.cisco.aesop.rest.util.RestTracerBase;
import com.cisco.aesop.rest.validation.Validate;
import com.cisco.aesop.usermanagement2.attributes.LanguageNotInstalledException;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.groups.CircularReferenceException;
import com.cisco.aesop.usermanagement2.groups.DeleteGroupException;
import com.cisco.aesop.usermanagement2.groups.DeleteMemberException;
import com.cisco.aesop.usermanagement2.groups.DuplicateGroupException;
import com.cisco.aesop.usermanagement2.groups.GroupLimitExceeded;
import com.cisco.aesop.usermanagement2.groups.GroupList;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.groups.GroupMembershipLimitException;
import com.cisco.aesop.usermanagement2.groups.GroupOwnershipLimitException;
import com.cisco.aesop.usermanagement2.groups.InvalidGroupIDException;
import com.cisco.aesop.usermanagement2.groups.StaticGroupException;
import com.cisco.aesop.usermanagement2.groups.UnknownGroupException;
import com.cisco.aesop.usermanagement2.groups.store.GroupStoreException;
import com.cisco.aesop.usermanagement2.privileges.InvalidPrivilegeIDException;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeList;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;
import com.cisco.aesop.usermanagement2.privileges.UnknownPrivilegeException;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

public class GroupHelper {
    /**
     * Reuses UserResource's tracer, so group and user traces are written through the same tracer
     * object.
     */
    static final RestTracerBase tracer = UserResource.tracer ; 
    /**
     * Static, so one validator serves every instance; it is built once when the class loads and
     * stays null if loading the XML rules failed.
     */
    private static Validate baseGroupValidator ;
    /**
     * Null until setUserHelper is called; getUserMembers, getUserOwners, removeGroupMember and
     * removeGroupOwner dereference it through getUserHelper.
     */
    private UserHelper userHelper ;
    
    static {
        try 
        {
            baseGroupValidator = new Validate("/com/cisco/aesop/rest/model/user/Group_validation.xml", Group.class);
        } catch (Exception e) {
            // Any failure while building the validator is swallowed, so the class still loads and
            // getValidator returns null instead of throwing.
            baseGroupValidator = null ;
        }
    }

    /**
     * Taken from the group factory singleton in the constructor; every lookup, create, delete and
     * existence check in this class goes through it.
     */
    protected GroupManager groupManager ;
    

    /**
     * public constructor 
     */
    
    public GroupHelper() {
        groupManager = FndnGroupFactory.getInstance().getGroupManager();
    }
    
    public UserHelper getUserHelper() {
        return userHelper;
    }
    public void setUserHelper(UserHelper userHelper) {
        this.userHelper = userHelper;
    }    
    public Validate getValidator() {
        return baseGroupValidator ;
    }
    /**
     * The URI builders delegate to GroupResource's static helpers and are protected, so a subclass
     * can override them to produce different links.
     */
    protected String getGroupURI(String groupName) {
    	return GroupResource.getGroupURI(groupName) ;
    }
    
    protected String getSpokenNameURI(String groupName) {
        return GroupResource.getGroupSpokenNameURI(groupName) ;
    }
    protected String getGroupURITemplate() {
        return "/groups/{groupId}" ;
    }
    protected String getPrivilegeRelationURI(String groupName,String privilegeName) {
        return GroupResource.getPrivilegeRelationURI(groupName,privilegeName) ;
    }
    /**
     * Creates a group
     */
    public void createGroup(Group group) 
    throws RestException 
    {
        // The id is read before the try block so that every catch can put it into its error
        // message.
        String groupId = group.getGroupId() ;
        try 
        {
            // The group is created first, and then attributes and privileges are applied. If
            // either later step throws RestException, nothing here undoes the createGroup call.
            com.cisco.aesop.usermanagement2.groups.Group uGroup = groupManager.createGroup(group.getGroupId()); 
            setGroupAttributes(group, uGroup) ;
            addGroupPrivileges(group, uGroup) ;
        }
        catch (InvalidGroupIDException e) 
        {
            String errorMsg = groupId + " - Invalid group id" ; 
            tracer.exception("GroupHelper.createGroup(): " + errorMsg,e);
            throw new RestException(997, errorMsg, e.getMessage());
        }
        catch (DuplicateGroupException  e)
        {
            String errorMsg = groupId + " - Group already exist" ; 
            tracer.exception("GroupHelper.createGroup(): " + errorMsg,e);
            throw new RestException(899, errorMsg, e.getMessage());
        }
        catch (GroupLimitExceeded e)
        {
            String errorMsg = groupId + " - Unable to create Group. Groups limit exceeded" ; 
            tracer.exception("GroupHelper.createGroup(): " + errorMsg,e);
            throw new RestException(900, errorMsg, e.getMessage());
        }
        catch (GroupStoreException e) {
            String errorMsg = groupId + " - Unable to create group. Group store error" ; 
            tracer.exception("GroupHelper.createGroup(): " + errorMsg,e);
            throw new RestException(1100, errorMsg, e.getMessage());
        }
    }
    public void updateGroup(Group group) 
    throws RestException 
    {
        // findGroup throws RestException 999 for an unknown id, so an update never creates a
        // group. Only non-null attributes are written, and privileges are replaced only when the
        // request carries a privilege list.
        com.cisco.aesop.usermanagement2.groups.Group  foundationGroup = findGroup(group.getGroupId()); 
        setGroupAttributes(group, foundationGroup) ;
        updateGroupPrivileges(group, foundationGroup) ;
    }
    public void deleteGroup(String groupId) 
    throws RestException 
    {
    	try
    	{
    	    // The lookup sits inside the try, but its RestException is not one of the caught
    	    // types, so it passes through unchanged.
    	    com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
    	    groupManager.deleteGroup(foundationGroup) ;
    	}
    	catch(DeleteGroupException e)
        {
            String errorMsg = groupId + " - Unable to delete group" ; 
            tracer.exception("GroupHelper.deleteGroup(): " + errorMsg,e);
            throw new RestException(1103, errorMsg, e.getMessage());
        }
        catch (GroupStoreException e) 
        {
            String errorMsg = groupId + " - Group store error" ; 
            tracer.exception("GroupHelper.deleteGroup(): " + errorMsg,e);
            throw new RestException(1100, errorMsg, e.getMessage());
        }
    }
    public GroupListIterator readAllGroups(FieldsSet requestedFieldsSet) 
    {
        // The returned iterator converts each stored group only when next is called, so the whole
        // list is never built up front.
        GroupList groupList = groupManager.getAllGroups() ;
        return new GroupListIterator(groupList.iterator(), requestedFieldsSet, this) ;
    }
    public GroupListIterator getGroupsMatchingPrefix(FieldsSet requestedFieldsSet, String prefix) 
    {
        // The prefix is handed to the group manager as given; matching is done there, not in this
        // class.
        GroupList groupList = groupManager.getGroupsMatchingPrefix(prefix) ;
        return new GroupListIterator(groupList.iterator(), requestedFieldsSet, this) ;
    }
    public Group readGroup(String groupId, FieldsSet requestedFieldsSet) 
    throws RestException 
    {
    	com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        return transformToRestGroup(foundationGroup, requestedFieldsSet) ;
    }  

    public StreamingOutput getGroupSpokenName(String groupId)
    throws RestException 
    { 
    	// Declared final so the anonymous StreamingOutput below can still read it after this
    	// method has returned.
    	final com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        try 
        {
        	if(! foundationGroup.hasSpokenName())
        	{
                throw new RestException(999, "Recorded name not found for Group " + groupId);
        	}
        }
        catch (AttributeStoreException e)
    	{
    		String errorMsg = "Exception while reading attributes for Group " + groupId ;
    		tracer.exception("GroupHelper.getGroupSpokenName(): "+ errorMsg, e) ;
    		throw new RestException(1051, errorMsg, e.getMessage()) ;
    	}
        
    	// Existence was checked above so a missing name is reported as a REST error. A failure in
    	// write() is traced and rethrown, so the client gets an error instead of a short recording.
    	return new StreamingOutput()
    	{
        	// Runs later, when the response body is written, not during getGroupSpokenName. It
        	// flushes and closes the output stream itself and wraps checked failures in
        	// WebApplicationException, because this write signature declares no checked
        	// exceptions.
        	public void write(OutputStream outs) 
        	{
        		try {
        		    foundationGroup.getSpokenName(outs) ;
        		    outs.flush();
        		    outs.close();
        		} catch (AttributeStoreException e) {
        			tracer.exception("GroupHelper.getGroupSpokenName().write(): ",e);
        			throw new WebApplicationException(e);
        		} catch (IOException e) {
        			tracer.exception("GroupHelper.getGroupSpokenName().write(): ",e);
        			throw new WebApplicationException(e);
        		}
            }
    	};
    }
    
    public void setSpokenName(String groupId, InputStream ins) throws RestException {
        // The group is looked up before the stream is touched, so an unknown id fails with 999 and
        // the input stream is left unread.
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId);
        try {
            // The input stream is closed only after a successful save. A failure on close is
            // traced and ignored, because the recording is already stored. If setSpokenName
            // throws, the stream is not closed here.
            foundationGroup.setSpokenName(ins); ;
            try {
                ins.close();
            } catch (IOException e) {
                tracer.exception("GroupHelper.setSpokenName()", e);
            }
        } catch (AttributeStoreException | IOException e) {
            String errorMsg = "Exception while saving spoken name for group " + groupId ;
    		tracer.exception("GroupHelper.setUserSpokenName(): "+ errorMsg, e) ;
    		throw new RestException(1050, errorMsg, e.getMessage()) ;
        }
    }
    
    /**
     * List all groups whose this group is a member, that is parent of this group
     */
    public GroupListIterator getGroupMemberships(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException 
    {
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        // getGroupParents returns the groups that contain this group, not the groups it contains;
        // getGroupMembers further down returns those.
        GroupList memberList = foundationGroup.getGroupParents() ;
        return new GroupListIterator(memberList.iterator(), requestedFieldsSet, this) ;
    }
    /**
     * memberGroupId names the child and groupId names the parent. Both are looked up before any
     * change, so an unknown id on either side fails with RestException before addMember runs.
     */
    public void addGroupMembership(String memberGroupId, String groupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group childGroup = findGroup(memberGroupId);
            com.cisco.aesop.usermanagement2.groups.Group parentGroup = findGroup(groupId) ;
            parentGroup.addMember(childGroup) ;
        } catch (StaticGroupException e) {
            String errorMsg = groupId + " - Group cannot be modified";
            tracer.exception("GroupHelper.removeGroupMembership(): " + errorMsg,e);
            throw new RestException(1104, errorMsg, e.getMessage());
        } catch (CircularReferenceException e) {
            String errorMsg = "Cannot add group membership";
            tracer.exception("GroupHelper.addGroupMembership(): " + errorMsg,e);
            throw new RestException(1106, errorMsg, e.getMessage());
        } catch (GroupMembershipLimitException e) {
            String errorMsg = groupId + " Group membership limit exceeded";
            tracer.exception("GroupHelper.addGroupMembership(): " + errorMsg,e);
            throw new RestException(1107, errorMsg, e.getMessage());
        }
    }
    
    /**
     * add user to group
     * @param user
     * @param groupId
     * @throws RestException 
     */
    
    void addGroupMembership(User user, String groupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group parentGroup = findGroup(groupId) ;
            // Package-private overload for callers that already hold a resolved User; only the
            // membership-limit failure is translated here.
            parentGroup.addMember(user) ;
        } catch (GroupMembershipLimitException e) {
            String errorMsg = groupId + " Group membership limit exceeded";
            tracer.exception("GroupHelper.addGroupMembership(): " + errorMsg,e);
            throw new RestException(1107, errorMsg, e.getMessage());
        }
    }
    
    /**
     * The lookup order matches addGroupMembership: child first, then parent. An unknown id leaves
     * both groups unchanged.
     */
    public void removeGroupMembership(String memberGroupId,String groupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group childGroup = findGroup(memberGroupId);
            com.cisco.aesop.usermanagement2.groups.Group parentGroup = findGroup(groupId) ;
            parentGroup.removeMember(childGroup) ;
        } catch (StaticGroupException e) {
            String errorMsg = groupId + " - Group cannot be modified";
            tracer.exception("GroupHelper.removeGroupMembership(): " + errorMsg,e);
            throw new RestException(1104, errorMsg, e.getMessage());
        }
    }
    
    /**
     * remove user from group
     * @param user
     * @param groupId
     * @throws RestException 
     */
    
    void removeGroupMembership(User user, String groupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group parentGroup = findGroup(groupId) ;
            // A DeleteMemberException is reported with the user's username and the group id, so
            // the caller can see which pairing failed.
            parentGroup.removeMember(user) ;
        } catch (DeleteMemberException e) {
            String errorMsg = "Failed to remove user - " + user.username() + " as member of group - " + groupId;
            tracer.exception("GroupHelper.addGroupOwnership(): " + errorMsg,e);
            throw new RestException(1105, errorMsg, e.getMessage());
        }
    }
    
    public GroupListIterator getGroupOwnerships(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException 
    {
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        // getGroupsOwnedBy lists the groups that this group owns, the reverse direction of
        // getGroupOwners further down.
        GroupList ownersList = foundationGroup.getGroupsOwnedBy() ;
        return new GroupListIterator(ownersList.iterator(), requestedFieldsSet, this) ;
    }
    public void addGroupOwnership(String ownedGroupId,String ownerGroupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group ownedGroup = findGroup(ownedGroupId);
            com.cisco.aesop.usermanagement2.groups.Group ownerGroup = findGroup(ownerGroupId) ;
            // The group found by ownerGroupId receives the group found by ownedGroupId as an owner
            // through addOwner; follow the call, not the parameter names, when changing the
            // direction.
            ownerGroup.addOwner(ownedGroup) ;
        } catch (StaticGroupException e) {
            String errorMsg = ownerGroupId + " - Group cannot be modified" ;
            tracer.exception("GroupHelper.addGroupOwnership(): " + errorMsg,e) ;
            throw new RestException(1104, errorMsg, e.getMessage()) ;
        } catch (CircularReferenceException e) {
            String errorMsg = "Cannot add group ownership";
            tracer.exception("GroupHelper.addGroupOwnership(): " + errorMsg, e);
            throw new RestException(1106, errorMsg, e.getMessage());
        } catch (GroupOwnershipLimitException e) {
            String errorMsg = ownerGroupId + " Group ownership limit exceeded";
            tracer.exception("GroupHelper.addGroupOwnership(): " + errorMsg,e);
            throw new RestException(1108, errorMsg, e.getMessage());
        }
    }
    
    /**
     * add user as owner of group
     * @param user
     * @param groupId
     * @throws RestException 
     */
    
    void addGroupOwnership(User user, String groupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group ownerGroup = findGroup(groupId) ;
            // Package-private overload for an already resolved User; only the ownership-limit
            // failure is translated here.
            ownerGroup.addOwner(user) ;
        } catch (GroupOwnershipLimitException e) {
            String errorMsg = groupId + " Group ownership limit exceeded";
            tracer.exception("GroupHelper.addGroupOwnership(): " + errorMsg,e);
            throw new RestException(1108, errorMsg, e.getMessage());
        }
    }
    
    public void removeGroupOwnership(String ownedGroupId,String ownerGroupId) throws RestException {
        try {
            com.cisco.aesop.usermanagement2.groups.Group ownedGroup = findGroup(ownedGroupId);
            com.cisco.aesop.usermanagement2.groups.Group ownerGroup = findGroup(ownerGroupId) ;
            // Mirrors addGroupOwnership: removeOwner runs on the group named by ownerGroupId, with
            // the group named by ownedGroupId as the owner to drop.
            ownerGroup.removeOwner(ownedGroup) ;
        } catch (StaticGroupException e) {
            String errorMsg = ownerGroupId + " - Group cannot be modified";
            tracer.exception("GroupHelper.removeGroupOwnership() " + errorMsg,e) ;
            throw new RestException(1104, errorMsg, e.getMessage()) ;
        }
    }
    
    /**
     * remove user as owner of group
     * @param user
     * @param groupId
     * @throws RestException 
     */
    
    void removeGroupOwnership(User user, String groupId) throws RestException {
        com.cisco.aesop.usermanagement2.groups.Group ownerGroup = findGroup(groupId) ;
        // No catch is needed here: the only RestException comes from findGroup and propagates
        // unchanged.
        ownerGroup.removeOwner(user) ;
    }
    
    public GroupListIterator getGroupMembers(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException 
    {
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        // Only group members are listed here; user members come from getUserMembers and are
        // converted through UserHelper.
        GroupList memberList = foundationGroup.getGroupMembers() ;
        return new GroupListIterator(memberList.iterator(), requestedFieldsSet, this) ;
    }
    
    public GroupListIterator getGroupOwners(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException 
    {
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        GroupList ownersList = foundationGroup.getGroupOwners() ;
        return new GroupListIterator(ownersList.iterator(), requestedFieldsSet, this) ;
    }

    public UserListIterator getUserMembers(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException 
    {
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        UserList memberList = foundationGroup.getUserMembers() ;
        // The conversion of each user is delegated to the UserHelper, so setUserHelper must have
        // been called before this is used.
        return new UserListIterator(memberList.iterator(), requestedFieldsSet, getUserHelper()) ;
    }
    
    public void removeGroupMember(String groupId, String memberName) throws RestException {
        // A name is treated as a group whenever a group with that name exists. For example, if
        // both a user and a group are called "sales", the group membership is the one removed and
        // the user is left in place.
        boolean isGroup = groupManager.exists(memberName) ;
        if (isGroup)
            removeGroupMembership(memberName, groupId);
        else
            getUserHelper().removeGroupMembership(memberName, groupId);
    }
    
    public UserListIterator getUserOwners(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException 
    {
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
        UserList ownersList = foundationGroup.getUserOwners() ;
        // Like getUserMembers, this depends on the UserHelper being set and converts each owner
        // only as the caller iterates.
        return new UserListIterator(ownersList.iterator(), requestedFieldsSet, getUserHelper()) ;
    }
    
    public void removeGroupOwner(String groupId, String ownerName) throws RestException {
        // Uses the same rule as removeGroupMember: an existing group name takes precedence over a
        // user with the same name.
        boolean isGroup = groupManager.exists(ownerName) ;
        if (isGroup)
            removeGroupOwnership(ownerName, groupId);
        else
            getUserHelper().removeGroupOwnership(ownerName, groupId);
    }
    
    /**
     * Central lookup used by almost every method. An unknown group becomes RestException 999 and a
     * malformed id becomes 997, each with the foundation exception's message as detail.
     */
    private com.cisco.aesop.usermanagement2.groups.Group findGroup(String groupId) 
    throws RestException {
        try {
            return groupManager.lookupGroup(groupId) ;
        } catch (UnknownGroupException e) {
            String errorMsg = groupId + " - Group not found. " ;
            tracer.exception("UserHelper.findUser(): " + errorMsg,e);
            throw new RestException(999, errorMsg, e.getMessage());
        } catch (InvalidGroupIDException e) {
            String errorMsg = groupId + " - Invalid group id" ;
            tracer.exception("GroupHelper.findGroup(): " + errorMsg,e);
            throw new RestException(997, errorMsg, e.getMessage()) ;
        }
    }
    
    // set Foundation group attributes using data from rest group model
    public void setGroupAttributes(Group restGroup, com.cisco.aesop.usermanagement2.groups.Group foundationGroup) 
    throws RestException {
        // Public entry point that delegates to the protected setFoundationGroupAttributes, which a
        // subclass can override.
        setFoundationGroupAttributes(restGroup, foundationGroup);
    }

    // build rest group model from Foundation group attributes
    public Group transformToRestGroup(com.cisco.aesop.usermanagement2.groups.Group foundationGroup,
                               FieldsSet requestedFieldsSet) 
    {
            // The resource URI is always set, even when the FieldsSet is empty and no other field
            // is filled in.
            Group restGroup = new Group();
            restGroup.setResourceURI(getGroupURI(foundationGroup.name()));
            getFoundationGroupAttributes(foundationGroup, restGroup,
                                         requestedFieldsSet);
            return restGroup ;
    }
    
    
    
    // Set group attributes
    protected void setFoundationGroupAttributes(Group restGroup, com.cisco.aesop.usermanagement2.groups.Group foundationGroup) 
    throws RestException {
        
        // The name is read before the try block so that the catches can report which group failed.
        String groupId = foundationGroup.name() ;
        try
        {
            // Each attribute is written only when the request supplies it, which makes updates
            // partial: a null field keeps its stored value, while an empty string is passed
            // through and stored.
            if (restGroup.getDisplayName() != null) {
                foundationGroup.setDisplayName(restGroup.getDisplayName());
            }
            if (restGroup.getDescription() != null) {
                foundationGroup.setDescription(restGroup.getDescription());
            }
            if (null != restGroup.getEmail()) {
                foundationGroup.setEmailAddress(restGroup.getEmail());
            }
            if (null != restGroup.getEpage()) {
                foundationGroup.setEpageAddress(restGroup.getEpage());
            }
            // The language is written last among these setters, so a LanguageNotInstalledException
            // arrives after the display name, description, email and epage have already been set.
            if (restGroup.getLanguage() != null)
            {
                foundationGroup.setLanguage(restGroup.getLanguage());
            }
    
        } 
        catch (AttributeStoreException e)
        {
            String errorMsg = "Error while saving attributes for group "+ groupId ;
            tracer.exception("GroupHelper.setGroupAttributes(): "+ errorMsg, e) ;
            throw new RestException(1050, errorMsg, e.getMessage()) ;
        }
        catch (LanguageNotInstalledException e) {
            String errorMsg = restGroup.getLanguage() + " - Language not installed" ; 
            tracer.exception("GroupHelper.setGroupAttributes(): " + errorMsg, e);
            throw new RestException(1053, errorMsg, e.getMessage()) ;
        }
        catch (StaticGroupException e)
        {
            String errorMsg = groupId + " - Group cannot be modified" ; 
            tracer.exception("GroupHelper.setGroupAttributes(): " + errorMsg, e);
            throw new RestException(1104, errorMsg, e.getMessage()) ;
        }        
        catch (Exception e) {
            String errorMsg = "Group data not acceptable";
            tracer.exception("GroupHelper.setGroupAttributes(): " + errorMsg, e);
            throw new RestException(997, errorMsg, e.getMessage());
        }
    }
    
    protected void getFoundationGroupAttributes(com.cisco.aesop.usermanagement2.groups.Group foundationGroup, Group restGroup,
                              FieldsSet requestedFieldsSet) 
    {
        // A null FieldsSet means every field is wanted; an empty one means none, so the group
        // keeps only the URI set by the caller.
        if (null != requestedFieldsSet && requestedFieldsSet.isEmpty())
        {
            return;
        }
        // Values that are blank after trimming are left out of the response. For example, a
        // display name of "   " is not copied, although the stored value is untouched.
        if((null == requestedFieldsSet || requestedFieldsSet.contains("displayName"))
           && foundationGroup.getDisplayName() != null
           && foundationGroup.getDisplayName().trim().length() > 0) {
            restGroup.setDisplayName(foundationGroup.getDisplayName());
        }
        if((null == requestedFieldsSet || requestedFieldsSet.contains("description"))
           && foundationGroup.getDescription() != null
           && foundationGroup.getDescription().trim().length() > 0) {
            restGroup.setDescription(foundationGroup.getDescription());
        }
        if((null == requestedFieldsSet || requestedFieldsSet.contains("language"))
           && foundationGroup.getLanguage() != null 
           && foundationGroup.getLanguage().trim().length() > 0) {
            restGroup.setLanguage(foundationGroup.getLanguage());
        }
        if((null == requestedFieldsSet || requestedFieldsSet.contains("email"))
           && foundationGroup.getEmailAddress() != null
           && foundationGroup.getEmailAddress().trim().length() > 0) {
            restGroup.setEmail(foundationGroup.getEmailAddress()) ;
        }
        if((null == requestedFieldsSet || requestedFieldsSet.contains("epage"))
           && foundationGroup.getEpageAddress() != null
           && foundationGroup.getEpageAddress().trim().length() > 0) {
            restGroup.setEpage(foundationGroup.getEpageAddress()) ;
        }
        // The id is checked only for null and length, not trimmed, unlike the text attributes
        // above.
        if((null == requestedFieldsSet || requestedFieldsSet.contains("groupId"))
           && foundationGroup.name() != null 
           && foundationGroup.name().length() > 0) {
            restGroup.setGroupId(foundationGroup.name()) ;
        }
        if(null == requestedFieldsSet || requestedFieldsSet.contains("privilege"))
        {
            // Embedded privileges are converted with a null FieldsSet, so each one always carries
            // its URI, name and description, whatever fields were requested for the group.
            PrivilegeList  privilegeList = foundationGroup.getPrivileges() ;
            if (privilegeList != null && privilegeList.size() > 0 )
                restGroup.setPrivilege(getGroupPrivileges(privilegeList)) ;
        }
        if(null == requestedFieldsSet || requestedFieldsSet.contains("spokenName"))
        {
        	try
        	{
        		// Only a link to the recording is added, never the audio itself. A store error
        		// while checking is traced and swallowed, so the group is still returned, just
        		// without spokenName.
        		if(foundationGroup.hasSpokenName())
        		{
        			SpokenName spokenName = new SpokenName() ;
        			spokenName.setResourceURI(getSpokenNameURI(foundationGroup.name())) ;
        			restGroup.setSpokenName(spokenName) ;
        		}
        	}
        	catch(AttributeStoreException e)
        	{
        		tracer.exception("GroupHelper.getFoundationGroupAttributes():" +
        		                 " Exception while checking spokenname for group " + 
        		                 foundationGroup.name(), e) ;
        	}
        }
    }
    
    protected ArrayList<Privilege> getGroupPrivileges(PrivilegeList privilegeList)
    {
        // Sized to the privilege count up front, because every element is added exactly once in
        // the loop below.
        ArrayList<Privilege> parray = new ArrayList<Privilege>(
                privilegeList.size()) ;
        Iterator piter = privilegeList.iterator() ;
        while (piter.hasNext())
        {
            // The list iterator is raw, so each element is cast to the foundation Privilege type.
            com.cisco.aesop.usermanagement2.privileges.Privilege p = 
                                (com.cisco.aesop.usermanagement2.privileges.Privilege)piter.next() ;
            parray.add(transformToRestPrivilge(p, null)) ;
        }
        return parray ;
    }
    public BaseElementList getGroupPrivileges(String groupId,FieldsSet requestedFieldsSet) 
    throws RestException {
    	// Unlike the embedded list, this applies the caller's FieldsSet to each privilege and
    	// wraps the result in a BaseElementList.
    	com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId) ;
    	Iterator piter = foundationGroup.getPrivileges().iterator() ;
        ArrayList<Privilege> parray = new ArrayList<Privilege>() ;
        while (piter.hasNext())
        {
            parray.add(transformToRestPrivilge((com.cisco.aesop.usermanagement2.privileges.Privilege)piter.next(), 
                    requestedFieldsSet)) ;
        }
        return new BaseElementList(parray) ; 
    }
    /**
     * Returns a new RestPrivilege object that will tranlate to the given
     * foundation-layer privilege
     */
    private Privilege transformToRestPrivilge(com.cisco.aesop.usermanagement2.privileges.Privilege foundationPrivilege,
                                              FieldsSet requestedFieldsSet) {
                    // The URI is always set from the privilege name, so even an empty FieldsSet
                    // still yields a link.
                    Privilege restPrivilege = new Privilege();
                    restPrivilege.setResourceURI(PrivilegeResource.getPrivilegeURI(foundationPrivilege.name())) ;
                    if (null != requestedFieldsSet && requestedFieldsSet.isEmpty())
                    {
                       return restPrivilege;
                    }
                    if((null == requestedFieldsSet || requestedFieldsSet.contains("name"))) 
                    {
                        restPrivilege.setName(foundationPrivilege.name());
                    }
                    // The description is copied whenever it is requested, even if it is null.
                    if((null == requestedFieldsSet || requestedFieldsSet.contains("description"))) 
                    {
                        restPrivilege.setDescription(foundationPrivilege.getDescription());
                    }
                    return restPrivilege ;
        
    }
    protected void updateGroupPrivileges(Group restGroup, com.cisco.aesop.usermanagement2.groups.Group foundationGroup) 
    throws RestException {
        try
        {
            // A missing privilege list leaves the privileges unchanged, while an empty list clears
            // them. For example, a list of [] runs removeAllPrivileges and then adds nothing.
            if (restGroup.getPrivilege() == null)
            {
               return;
            }
            // All privileges are removed before any are added. If adding one fails, the removed
            // privileges and any not yet added stay absent from the group.
            foundationGroup.removeAllPrivileges() ;
            addGroupPrivileges(restGroup, foundationGroup) ;
        }
        catch (StaticGroupException e)
        {
            String errorMsg = foundationGroup.name() + " - Group cannot be modified" ; 
            tracer.exception("GroupHelper.updateGroupPrivileges(): " + errorMsg, e);
            throw new RestException(1104, errorMsg, e.getMessage());
        }
    }
    
    protected void addGroupPrivileges(Group restGroup, com.cisco.aesop.usermanagement2.groups.Group foundationGroup) 
    throws RestException {
        // don't add if nothing to add
        if (restGroup.getPrivilege() == null)
        {
           return;
        }
        for(Privilege restPrivilege: restGroup.getPrivilege()) {
            String name = null ;
            // When a resource URI is present, the name is derived from it and any name field is
            // ignored; the name field is used only when no URI is given.
            if (restPrivilege.getResourceURI() != null)
            {
                name = PrivilegeResource.getPrivilegeName(restPrivilege.getResourceURI()) ;
            }
            else
            {
                name = restPrivilege.getName()  ;
            }
            if (name == null)
            {
               // Privileges already added from earlier entries in the list stay on the group when
               // a later entry has neither a URI nor a name.
               throw new RestException(945,"ResourceURI or name of the privilege to be added to the group must be specified") ;
            }
            addGroupPrivilege(foundationGroup, name);
        }
        
    }
   
    public void addGroupPrivilege(String groupId,String privilegeName)
    throws RestException 
    {
        // Resolves the group id first, so an unknown group fails with 999 before the privilege
        // lookup runs.
        com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId);
        addGroupPrivilege(foundationGroup, privilegeName);
    }
    
    public void addGroupPrivilege(com.cisco.aesop.usermanagement2.groups.Group foundationGroup,String privilegeName) 
    throws RestException {
        PrivilegeManager privilegeManager;
        try {
            // The privilege manager is fetched from its factory on each call and is not cached in
            // this class.
            privilegeManager = FndnPrivilegeFactory.getInstance().getPrivilegeManager();
            foundationGroup.addPrivilege(privilegeManager
                    .lookupPrivilege(privilegeName));
        } catch (UnknownPrivilegeException e) {
            String errorMsg = "Privilege not found";
            tracer.exception("GroupHelper.addGroupPrivilege(): " + errorMsg, e);
            throw new RestException(999, errorMsg, e.getMessage());
        } catch (InvalidPrivilegeIDException e) {
            String errorMsg = "Invalid Privilege";
            tracer.exception("GroupHelper.addGroupPrivilege(): " + errorMsg, e);
            throw new RestException(997, errorMsg, e.getMessage());
        } catch (StaticGroupException e) {
            String errorMsg = foundationGroup.name() + " - Group cannot be modified" ; 
            tracer.exception("GroupHelper.addGroupPrivilege(): " + errorMsg, e);
            throw new RestException(1104, errorMsg, e.getMessage());
        }
    }
    
    public void removeGroupPrivilege(String groupId, String privilegeName)
    throws RestException {
        com.cisco.aesop.usermanagement2.privileges.Privilege foundationPrivilege;
        PrivilegeManager privilegeManager = FndnPrivilegeFactory.getInstance().getPrivilegeManager();
        try {
            // The privilege is looked up before the group, so when both names are unknown the
            // caller gets "Privilege not found".
            foundationPrivilege = privilegeManager.lookupPrivilege(privilegeName) ;
            com.cisco.aesop.usermanagement2.groups.Group foundationGroup = findGroup(groupId);
            foundationGroup.removePrivilege(foundationPrivilege);
        }
        catch (UnknownPrivilegeException e) {
            String errorMsg = "Privilege not found";
            tracer.exception("GroupHelper.addGroupPrivilege(): " + errorMsg, e);
            throw new RestException(999, errorMsg, e.getMessage());
        } catch (InvalidPrivilegeIDException e) {
            String errorMsg = "Invalid Privilege";
            tracer.exception("GroupHelper.addGroupPrivilege(): " + errorMsg, e);
            throw new RestException(997, errorMsg, e.getMessage());
        } catch (StaticGroupException e) {
            String errorMsg = groupId + " - Group cannot be modified" ; 
            tracer.exception("GroupHelper.addGroupPrivilege(): " + errorMsg, e);
            throw new RestException(1104, errorMsg, e.getMessage());
        }
     }
    
     
     
    
}

/*
 * Manages the groups held in the GroupStorage taken from a GroupFactory, which also builds the
 * Group objects handed back and supplies the group limit and the attribute store. No method caches
 * anything: each reads the store again, so results reflect the store at call time. Names are
 * checked by GroupID before lookup or creation, and the listing methods wrap each stored name the
 * same way. createPredefined writes the built-in groups' attributes and privilege links directly
 * into the stores, while deleteGroup first strips a group's name from every other group.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.attributes.FndnGroupAttributes;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.groups.store.GroupStoreException;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Looks up, creates, deletes and lists the groups of a GroupFactory's store.
 */
public class GroupManager {
    /** the predefined group whose members are superusers */
    public static final String ADMINISTRATORS = "Administrators";

    private GroupFactory factory;
    private GroupStorage store;

    /**
     * Both stores are checked up front: the group store backs every method, and the attribute
     * store is needed later by createPredefined.
     */
    public GroupManager(GroupFactory f) throws GroupManagerCustomizationError {
        if (f == null || f.getGroupStore() == null || f.getAttributeStore() == null) {
            throw new GroupManagerCustomizationError("The group factory gives no store");
        }
        factory = f;
        store = f.getGroupStore();
    }

    /**
     * A null name answers false without asking the store.
     */
    public boolean exists(String id) throws GroupStoreException {
        return id != null && store.exists(id);
    }

    public Group lookupGroup(String id)
        throws InvalidGroupIDException, UnknownGroupException, GroupStoreException {
        // Validating first means a malformed name gives InvalidGroupIDException, never
        // UnknownGroupException; GroupID also rejects null.
        GroupID gid = new GroupID(id);
        if (!store.exists(id)) {
            throw new UnknownGroupException("Unknown group '" + id + "'");
        }
        return factory.newGroup(gid);
    }

    /**
     * A new group needs a valid name that no group or user has, within the group limit.
     */
    public Group createGroup(String id)
        throws InvalidGroupIDException, DuplicateGroupException, GroupLimitExceeded, GroupStoreException {
        GroupID gid = new GroupID(id);
        // Groups and users share one namespace, so a name already taken by a user is refused as
        // well.
        if (store.exists(id) || FndnUserFactory.getInstance().getUserManager().exists(id)) {
            throw new DuplicateGroupException("Group or user '" + id + "' already exists");
        }
        // The limit counts all stored groups: with a maximum of 50, 50 existing groups block
        // creation, while 49 let the 50th be made.
        if (store.list().length >= factory.getGroupLimits().getMaximumGroups()) {
            throw new GroupLimitExceeded("No more than " + factory.getGroupLimits().getMaximumGroups()
                + " groups are allowed");
        }
        store.create(id);
        return factory.newGroup(gid);
    }

    /**
     * A predefined group stays; another is taken out of every group, then deleted.
     */
    public void deleteGroup(Group g) throws DeleteGroupException, GroupStoreException {
        // Existence is checked before the predefined flag, so a missing group reports that it does
        // not exist.
        if (!store.exists(g.name())) {
            throw new DeleteGroupException("Group '" + g.name() + "' does not exist");
        }
        if (!g.isCustomizable()) {
            throw new DeleteGroupException("Group " + g.name() + " is predefined and cannot be deleted");
        }
        // Every stored group, this one included, drops the name before the store entry goes, so no
        // relation keeps naming a deleted group.
        Iterator i = getAllGroups().iterator();
        while (i.hasNext()) {
            ((Group)i.next()).dropGroup(g.name());
        }
        store.delete(g.name());
    }

    public GroupList getAllGroups() throws GroupStoreException {
        // The empty prefix matches every name, since any string startsWith "".
        return getGroupsMatchingPrefix("");
    }

    public GroupList getGroupsMatchingPrefix(String prefix) throws GroupStoreException {
        GroupList l = new GroupList();
        String[] ids = store.list();
        for (int i = 0; i < ids.length; i++) {
            // Matching is case-sensitive, and results keep the store's listing order.
            if (ids[i].startsWith(prefix)) {
                // A stored name that fails GroupID's pattern makes the whole listing throw.
                l.add(factory.newGroup(new GroupID(ids[i])));
            }
        }
        return l;
    }

    /** the groups whose relation (e.g. Group.MEMBER_USERS) holds the name */
    public GroupList groupsWith(String relation, String name) {
        GroupList l = new GroupList();
        String[] ids = store.list();
        for (int i = 0; i < ids.length; i++) {
            // Membership is an exact, case-sensitive string match against the stored relation,
            // which is read once per group.
            if (Arrays.asList(store.getRelation(ids[i], relation)).contains(name)) {
                l.add(factory.newGroup(new GroupID(ids[i])));
            }
        }
        return l;
    }

    /** predefined groups: name, description, privilege */
    private static final String[][] PREDEFINED = {
        { ADMINISTRATORS, "System administrators", PrivilegeManager.SUPERUSER },
        { "Broadcasters", "Senders of broadcast messages", "broadcast" },
    };

    /**
     * Creates the predefined groups that the store lacks, each holding its privilege.
     */
    public void createPredefined() {
        FndnGroupAttributes a = FndnGroupAttributes.getInstance(factory.getAttributeStore());
        for (int i = 0; i < PREDEFINED.length; i++) {
            String g = PREDEFINED[i][0];
            // Only missing groups are created; an existing one keeps its attributes and privileges
            // even if they differ from this table.
            if (!store.exists(g)) {
                store.create(g);
                // The display name is the group name itself.
                a.displayName.set(g, g);
                a.description.set(g, PREDEFINED[i][1]);
                a.customizable.set(g, false);
                // The privilege is linked by name only; nothing here checks that it exists.
                store.addRelation(g, Group.PRIVILEGES, PREDEFINED[i][2]);
            }
        }
    }
}

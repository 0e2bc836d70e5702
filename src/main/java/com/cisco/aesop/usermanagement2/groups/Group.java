/*
 * Models a named group whose member, owner and privilege links are name lists in a GroupStorage
 * keyed by the group name. Its scalar attributes live in the FndnGroupAttributes shared for its
 * store. Reads turn stored names back into users, groups and privileges through the process-wide
 * user, group and privilege factories, and drop any name whose lookup throws. Writes check the
 * predefined flag, then circular links, then duplicates and member or owner limits before adding a
 * relation. Privileges flow upward: collectPrivileges walks from a group to the groups it belongs
 * to, and the show methods print a padded detail view.
 */
package com.cisco.aesop.usermanagement2.groups;

import com.cisco.aesop.usermanagement2.attributes.FndnGroupAttributes;
import com.cisco.aesop.usermanagement2.attributes.LanguageNotInstalledException;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStoreException;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;
import com.cisco.aesop.usermanagement2.privileges.Privilege;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeList;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A group of users and groups, with owners and privileges. A member group's members get the
 * privileges of the groups it belongs to. A predefined (not customizable) group keeps its
 * names and privileges, and is not linked to other groups.
 */
public class Group {
    /**
     * Relation names passed to GroupStorage; users and groups sit in separate lists, but
     * checkMembers and checkOwners count both lists against one limit.
     */
    public static final String MEMBER_USERS = "members/local/users";
    public static final String MEMBER_GROUPS = "members/local/groups";
    public static final String OWNER_USERS = "owners/local/users";
    public static final String OWNER_GROUPS = "owners/local/groups";
    public static final String PRIVILEGES = "privileges";

    protected GroupID id;
    protected FndnGroupAttributes attrs;
    protected GroupStorage store;
    protected GroupLimits limits;

    /**
     * Leaves every field null; a subclass using it must set id, attrs, store and limits, since
     * nearly every method dereferences them.
     */
    protected Group() {
    }

    public Group(GroupID id, FndnGroupAttributes a, GroupStorage s, GroupLimits limits) {
        this.id = id;
        this.attrs = a;
        this.store = s;
        this.limits = limits;
    }

    public String name() {
        return id.name();
    }

    public String toString() {
        return id.name();
    }

    /**
     * Equality and hash use only the name, so Group objects from separate lookups of the same
     * group match in sets and lists.
     */
    public boolean equals(Object o) {
        return o instanceof Group && ((Group)o).name().equals(name());
    }

    public int hashCode() {
        return name().hashCode();
    }

    /**
     * Reads the stored flag under this group's name; with none stored the default true applies.
     */
    public boolean isCustomizable() {
        return attrs.customizable.get(name());
    }

    private void checkCustomizable() throws StaticGroupException {
        if (!isCustomizable()) {
            throw new StaticGroupException("Group " + name() + " is predefined and cannot be changed");
        }
    }

    // ----- attributes

    public String getDisplayName() { return attrs.displayName.get(name()); }
    /**
     * Goes through FndnGroupAttributes.getDescription, which reads the same description attribute.
     */
    public String getDescription() { return attrs.getDescription(name()); }
    public String getEmailAddress() { return attrs.email.get(name()); }
    public String getEpageAddress() { return attrs.epage.get(name()); }
    public String getLanguage() { return attrs.language.get(name()); }

    /**
     * Display name and description are fixed on predefined groups; email, epage and language below
     * can be set on any group.
     */
    public void setDisplayName(String v) throws StaticGroupException, AttributeStoreException {
        checkCustomizable();
        attrs.displayName.set(name(), v);
    }

    public void setDescription(String v) throws StaticGroupException, AttributeStoreException {
        checkCustomizable();
        attrs.description.set(name(), v);
    }

    public void setEmailAddress(String v) throws AttributeStoreException {
        attrs.email.set(name(), v);
    }

    public void setEpageAddress(String v) throws AttributeStoreException {
        attrs.epage.set(name(), v);
    }

    /**
     * An empty string clears the language without the installed check; v must not be null, since
     * its length is read first.
     */
    public void setLanguage(String v) throws LanguageNotInstalledException, AttributeStoreException {
        if (v.length() > 0 && !attrs.store.isLanguageInstalled(v)) {
            throw new LanguageNotInstalledException("Language " + v + " is not installed");
        }
        attrs.language.set(name(), v);
    }

    /**
     * The spoken name is binary data under "group.spokenName"; it counts as present whenever the
     * store returns non-null bytes.
     */
    public boolean hasSpokenName() throws AttributeStoreException {
        return attrs.store.getBinary(attrs.spokenName, name()) != null;
    }

    /**
     * Writes nothing when no spoken name is stored, and neither flushes nor closes out.
     */
    public void getSpokenName(OutputStream out) throws AttributeStoreException, IOException {
        byte[] b = attrs.store.getBinary(attrs.spokenName, name());
        if (b != null) {
            out.write(b);
        }
    }

    /**
     * Reads the input with User.readAll and stores the bytes as given, replacing any earlier
     * recording.
     */
    public void setSpokenName(InputStream in) throws AttributeStoreException, IOException {
        attrs.store.setBinary(attrs.spokenName, name(), User.readAll(in));
    }

    // ----- members and owners

    private UserList users(String relation) {
        // Keeps the stored order. A name whose lookup throws any RuntimeException, which covers
        // every UMBaseException, is skipped, so the list can be shorter than the stored relation.
        UserList l = new UserList();
        String[] n = store.getRelation(name(), relation);
        for (int i = 0; i < n.length; i++) {
            try {
                l.add(FndnUserFactory.getInstance().getUserManager().lookupUser(n[i]));
            } catch (RuntimeException e) {
                // a user deleted meanwhile is not listed
            }
        }
        return l;
    }

    /**
     * Same resolution for group names, through the group manager; unresolvable names are skipped.
     */
    private GroupList groups(String relation) {
        GroupList l = new GroupList();
        String[] n = store.getRelation(name(), relation);
        for (int i = 0; i < n.length; i++) {
            try {
                l.add(FndnGroupFactory.getInstance().getGroupManager().lookupGroup(n[i]));
            } catch (RuntimeException e) {
                // a group deleted meanwhile is not listed
            }
        }
        return l;
    }

    public UserList getUserMembers() { return users(MEMBER_USERS); }
    public UserList getUserOwners() { return users(OWNER_USERS); }
    public GroupList getGroupMembers() { return groups(MEMBER_GROUPS); }
    public GroupList getGroupOwners() { return groups(OWNER_GROUPS); }

    /** the groups this group is a member of */
    public GroupList getGroupParents() {
        // Reverse lookup: asks the group manager for every group whose member-groups relation
        // holds this name.
        return FndnGroupFactory.getInstance().getGroupManager().groupsWith(MEMBER_GROUPS, name());
    }

    /** the groups this group owns */
    public GroupList getGroupsOwnedBy() {
        return FndnGroupFactory.getInstance().getGroupManager().groupsWith(OWNER_GROUPS, name());
    }

    /**
     * Fetches the relation from the store on every call and scans it linearly.
     */
    private boolean has(String relation, String n) {
        return java.util.Arrays.asList(store.getRelation(name(), relation)).contains(n);
    }

    /** true when group g is a member of this group, directly or through member groups */
    public boolean containsGroup(String g, Set seen) {
        // seen stops loops and repeat visits: a group already walked answers false. Example: A has
        // member B and B has member C. A.containsGroup("C", {}) adds A, checks B (not C), then
        // recurses into B, which adds B and finds C, so the result is true.
        if (!seen.add(name())) {
            return false;
        }
        Iterator i = getGroupMembers().iterator();
        while (i.hasNext()) {
            Group m = (Group)i.next();
            if (m.name().equals(g) || m.containsGroup(g, seen)) {
                return true;
            }
        }
        return false;
    }

    private void checkMembers() throws GroupMembershipLimitException {
        // Users and groups together are checked before an add. With a maximum of 10 and 10 links,
        // n >= 10 throws; with 9 the add goes ahead, so these methods never pass the limit.
        int n = store.getRelation(name(), MEMBER_USERS).length + store.getRelation(name(), MEMBER_GROUPS).length;
        if (n >= limits.getMaximumMembers()) {
            throw new GroupMembershipLimitException("Group " + name() + " has the maximum of "
                + limits.getMaximumMembers() + " members");
        }
    }

    private void checkOwners() throws GroupOwnershipLimitException {
        int n = store.getRelation(name(), OWNER_USERS).length + store.getRelation(name(), OWNER_GROUPS).length;
        if (n >= limits.getMaximumOwners()) {
            throw new GroupOwnershipLimitException("Group " + name() + " has the maximum of "
                + limits.getMaximumOwners() + " owners");
        }
    }

    /** a predefined group is not linked to or from other groups */
    private void checkStatic(Group g) throws StaticGroupException {
        // Refuses when either side is predefined; the message names the predefined one, or this
        // group when both are.
        if (!isCustomizable() || !g.isCustomizable()) {
            throw new StaticGroupException("A predefined group cannot be linked to group "
                + (isCustomizable() ? g.name() : name()));
        }
    }

    /**
     * An existing member is a no-op and skips the limit check, so re-adding at the limit does not
     * throw.
     */
    public void addMember(User u) throws GroupMembershipLimitException {
        if (!has(MEMBER_USERS, u.username())) {
            checkMembers();
            store.addRelation(name(), MEMBER_USERS, u.username());
        }
    }

    /**
     * Refuses the group itself and any group that already contains this one.
     */
    public void addMember(Group g)
        throws StaticGroupException, CircularReferenceException, GroupMembershipLimitException {
        // Order matters: the predefined check, then a cycle check, then the duplicate and limit
        // checks. If g already contains this group, directly or through its member groups, adding
        // g would close a loop. Example: B has member A, so A.addMember(B) finds
        // B.containsGroup("A") true and throws.
        checkStatic(g);
        if (g.name().equals(name()) || g.containsGroup(name(), new HashSet())) {
            throw new CircularReferenceException("Group " + g.name() + " contains group " + name());
        }
        if (!has(MEMBER_GROUPS, g.name())) {
            checkMembers();
            store.addRelation(name(), MEMBER_GROUPS, g.name());
        }
    }

    /**
     * Same as addMember(User), but for the owners relation and the owner limit.
     */
    public void addOwner(User u) throws GroupOwnershipLimitException {
        if (!has(OWNER_USERS, u.username())) {
            checkOwners();
            store.addRelation(name(), OWNER_USERS, u.username());
        }
    }

    public void addOwner(Group g)
        throws StaticGroupException, CircularReferenceException, GroupOwnershipLimitException {
        // Unlike addMember(Group), only the group itself is refused; no walk through other groups
        // is made.
        checkStatic(g);
        if (g.name().equals(name())) {
            throw new CircularReferenceException("Group " + name() + " cannot own itself");
        }
        if (!has(OWNER_GROUPS, g.name())) {
            checkOwners();
            store.addRelation(name(), OWNER_GROUPS, g.name());
        }
    }

    /**
     * A user who is not a member makes this throw; removeOwner and the group variants do nothing
     * when the link is absent.
     */
    public void removeMember(User u) throws DeleteMemberException {
        if (!has(MEMBER_USERS, u.username())) {
            throw new DeleteMemberException(u.username() + " is not a member of group " + name());
        }
        store.removeRelation(name(), MEMBER_USERS, u.username());
    }

    /**
     * Removing a group link is refused when either side is predefined, just as adding one is.
     */
    public void removeMember(Group g) throws StaticGroupException {
        checkStatic(g);
        dropGroup(g.name(), MEMBER_GROUPS);
    }

    public void removeOwner(User u) {
        if (has(OWNER_USERS, u.username())) {
            store.removeRelation(name(), OWNER_USERS, u.username());
        }
    }

    public void removeOwner(Group g) throws StaticGroupException {
        checkStatic(g);
        dropGroup(g.name(), OWNER_GROUPS);
    }

    /**
     * Removes only a link that is present, so a missing one is silently ignored.
     */
    private void dropGroup(String g, String relation) {
        if (has(relation, g)) {
            store.removeRelation(name(), relation, g);
        }
    }

    /** drops a deleted user from members and owners */
    public void dropUser(String u) {
        // Skips the predefined and limit checks, so the links go even on a predefined group.
        if (has(MEMBER_USERS, u)) store.removeRelation(name(), MEMBER_USERS, u);
        if (has(OWNER_USERS, u)) store.removeRelation(name(), OWNER_USERS, u);
    }

    /** drops a deleted group from members and owners */
    public void dropGroup(String g) {
        // Like dropUser, this bypasses checkStatic, so links to a removed group go even from
        // predefined groups.
        dropGroup(g, MEMBER_GROUPS);
        dropGroup(g, OWNER_GROUPS);
    }

    // ----- privileges

    public PrivilegeList getPrivileges() {
        // Names resolve through the privilege manager; a name whose lookup throws a
        // RuntimeException is skipped.
        PrivilegeList l = new PrivilegeList();
        String[] n = store.getRelation(name(), PRIVILEGES);
        for (int i = 0; i < n.length; i++) {
            try {
                l.add(FndnPrivilegeFactory.getInstance().getPrivilegeManager().lookupPrivilege(n[i]));
            } catch (RuntimeException e) {
                // a privilege deleted meanwhile is not listed
            }
        }
        return l;
    }

    /** adds this group's privileges and those of the groups it belongs to */
    public void collectPrivileges(PrivilegeList l, Set seen) {
        // seen makes each group count once, so shared or looping parents end the walk.
        if (!seen.add(name())) {
            return;
        }
        Iterator i = getPrivileges().iterator();
        while (i.hasNext()) {
            Object p = i.next();
            // Keeps the first occurrence only. Example: group G holds p, and its parent P holds p
            // and q, so l ends as [p, q].
            if (!l.contains(p)) {
                l.add(p);
            }
        }
        // Recurses into the groups this one belongs to, so a group inherits every privilege of its
        // parents, their parents, and so on.
        i = getGroupParents().iterator();
        while (i.hasNext()) {
            ((Group)i.next()).collectPrivileges(l, seen);
        }
    }

    /**
     * The privilege set of a predefined group is fixed; adding one already held does nothing.
     */
    public void addPrivilege(Privilege p) throws StaticGroupException {
        checkCustomizable();
        if (!has(PRIVILEGES, p.name())) {
            store.addRelation(name(), PRIVILEGES, p.name());
        }
    }

    public void removePrivilege(Privilege p) throws StaticGroupException {
        checkCustomizable();
        dropPrivilege(p);
    }

    /**
     * Reads the current list once, after the predefined check, then removes each entry.
     */
    public void removeAllPrivileges() throws StaticGroupException {
        checkCustomizable();
        String[] n = store.getRelation(name(), PRIVILEGES);
        for (int i = 0; i < n.length; i++) {
            store.removeRelation(name(), PRIVILEGES, n[i]);
        }
    }

    /** removes a privilege without the predefined-group check (privilege deletion) */
    public void dropPrivilege(Privilege p) {
        // Bypasses checkCustomizable, so this also strips predefined groups.
        if (has(PRIVILEGES, p.name())) {
            store.removeRelation(name(), PRIVILEGES, p.name());
        }
    }

    // ----- display

    public String formatted(String label, String value) {
        // Pads label plus colon to 24 characters; longer labels are not cut. Example: "Email:" is
        // 6 characters, so 18 spaces follow and the value starts at index 24.
        StringBuffer sb = new StringBuffer(label).append(':');
        while (sb.length() < 24) {
            sb.append(' ');
        }
        return sb.append(value).toString();
    }

    private void show(PrintWriter out, String title, boolean always, java.util.List l) {
        // An empty list is printed, header only, just when always is true. Otherwise the output is
        // the title, each entry by toString indented two spaces, then a blank line.
        if (l.isEmpty() && !always) {
            return;
        }
        out.println(title);
        Iterator i = l.iterator();
        while (i.hasNext()) {
            out.println("  " + i.next());
        }
        out.println();
    }

    /** members reachable through member groups */
    private void expand(Set users, Set groups, boolean owners) {
        // Starts from the direct member or owner groups; below that level only membership is
        // followed, since the recursion passes owners=false. Example: owner group O has member
        // group M, so the expanded owner users are O's users plus M's users.
        Iterator i = (owners ? getGroupOwners() : getGroupMembers()).iterator();
        while (i.hasNext()) {
            Group g = (Group)i.next();
            // A name already in groups is skipped, which ends loops and avoids walking a group
            // twice.
            if (groups.add(g.name())) {
                Iterator u = g.getUserMembers().iterator();
                while (u.hasNext()) users.add(u.next().toString());
                g.expand(users, groups, false);
            }
        }
    }

    private java.util.List expanded(boolean wantUsers, boolean owners) {
        // TreeSets dedupe and sort the names; users are held by toString.
        Set users = new java.util.TreeSet();
        Set groups = new java.util.TreeSet();
        expand(users, groups, owners);
        // Both sets fill on every call; wantUsers only chooses which one is returned.
        return new java.util.ArrayList(wantUsers ? users : groups);
    }

    public void showGroupMembers(PrintWriter out, String title, boolean always) {
        show(out, title, always, getGroupMembers());
    }

    public void showGroupMembersExpanded(PrintWriter out) {
        show(out, "Group Members (expanded):", false, expanded(false, false));
    }

    public void showUserMembers(PrintWriter out, String title, boolean always) {
        show(out, title, always, getUserMembers());
    }

    public void showUserMembersExpanded(PrintWriter out) {
        show(out, "User Members (expanded):", false, expanded(true, false));
    }

    public void showGroupOwners(PrintWriter out, String title, boolean always) {
        show(out, title, always, getGroupOwners());
    }

    public void showGroupOwnerExpanded(PrintWriter out) {
        show(out, "Group Owners (expanded):", false, expanded(false, true));
    }

    public void showUserOwners(PrintWriter out, String title, boolean always) {
        show(out, title, always, getUserOwners());
    }

    public void showUserOwnersExpanded(PrintWriter out) {
        show(out, "User Owners (expanded):", false, expanded(true, true));
    }

    public void showPrivileges(PrintWriter out, String title, boolean always) {
        show(out, title, always, getPrivileges());
    }

    /** the privileges including those of the groups this one belongs to */
    public void showPrivilegesExpanded(PrintWriter out) {
        // A fresh list and seen set each call, so nothing carries over between displays.
        PrivilegeList l = new PrivilegeList();
        collectPrivileges(l, new HashSet());
        show(out, "Privileges (expanded):", false, l);
    }

    public void showDetail(PrintWriter out, boolean verbose) {
        out.println(formatted("Groupname", name()));
        out.println(formatted("Full Name", getDisplayName()));
        out.println(formatted("Description", getDescription()));
        out.println(formatted("Email", getEmailAddress()));
        out.println(formatted("Epage", getEpageAddress()));
        // An empty language prints as "systemDefault".
        out.println(formatted("Language", getLanguage().length() == 0 ? "systemDefault" : getLanguage()));
        out.println();
        // The four relation sections and privileges always print, even when empty. Each expanded
        // section appears only in verbose mode, and only when non-empty.
        showGroupMembers(out, "Group Members:", true);
        if (verbose) showGroupMembersExpanded(out);
        showUserMembers(out, "User Members:", true);
        if (verbose) showUserMembersExpanded(out);
        showGroupOwners(out, "Group Owners:", true);
        if (verbose) showGroupOwnerExpanded(out);
        showUserOwners(out, "User Owners:", true);
        if (verbose) showUserOwnersExpanded(out);
        showPrivileges(out, "Privileges:", true);
        if (verbose) showPrivilegesExpanded(out);
    }
}

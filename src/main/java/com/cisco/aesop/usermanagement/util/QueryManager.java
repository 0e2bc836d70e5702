/*
 * Answers searches over the local users and groups. match walks every directory under the users or
 * groups tree, opens an access to it, tests the query and then the optional filter, and keeps the
 * passing ids in iteration order. Membership, ownership and privilege lookups go through the user
 * and group managers rather than sysdb, wrap their failures in nativeSysdbException, and pass the
 * resulting lists to names to become strings.
 */
package com.cisco.aesop.usermanagement.util;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Finds the ids of the local users and groups that match queries, and their group memberships,
 * ownerships and privileges, as kept by the user management.
 */
public class QueryManager {

    private static final String USERS = "/sw/local/users";
    private static final String GROUPS = "/sw/local/groups";

    public static String[] getMatchingUsers(AesopSysdbQuery query) throws sysdbException {
        return match(USERS, query, null);
    }

    /**
     * The filter can only narrow what the query accepts, never widen it.
     */
    public static String[] getMatchingUsers(AesopSysdbQuery query, AesopSysdbQuery filter) throws sysdbException {
        return match(USERS, query, filter);
    }

    public static String[] getMatchingGroups(AesopSysdbQuery query) throws sysdbException {
        return match(GROUPS, query, null);
    }

    public static String[] getMatchingGroups(AesopSysdbQuery query, AesopSysdbQuery filter) throws sysdbException {
        return match(GROUPS, query, filter);
    }

    private static String[] match(String base, AesopSysdbQuery query, AesopSysdbQuery filter) throws sysdbException {
        ArrayList l = new ArrayList();
        sysdbAccess dir = new sysdbAccess(base);
        try {
            // dir_iterator yields one child directory per user or group id.
            for (Iterator i = dir.dir_iterator(); i.hasNext();) {
                String id = ((sysdbDir) i.next()).name();
                sysdbAccess entry = new sysdbAccess(base + "/" + id);
                try {
                    // The filter is evaluated only after the query has matched.
                    if (query.matches(id, entry) && (filter == null || filter.matches(id, entry)))
                        l.add(id);
                } finally {
                    // Each entry is released even when matches throws, and dir is released after
                    // the loop, so a failing query leaves no access open.
                    entry.relse();
                }
            }
        } finally {
            dir.relse();
        }
        return names(l);
    }

    /** The users that are members of the group, directly or through member groups. */
    public static String[] getLocalMembersOfGroup(String groupId) throws sysdbException {
        ArrayList l = new ArrayList();
        // seen holds the names of groups already walked, so a cycle ends: with A containing B and
        // B containing A, walking A visits B, which returns on reaching A again.
        members(group(groupId), l, new HashSet());
        return names(l);
    }

    private static void members(Group g, List l, HashSet seen) {
        // A group already walked adds nothing more.
        if (!seen.add(g.name()))
            return;
        for (java.util.Iterator i = g.getUserMembers().iterator(); i.hasNext();) {
            String u = i.next().toString();
            // Each user is kept once, in the order first found.
            if (!l.contains(u))
                l.add(u);
        }
        for (java.util.Iterator i = g.getGroupMembers().iterator(); i.hasNext();)
            members((Group) i.next(), l, seen);
    }

    public static String[] getLocalGroupMembershipForUser(String userId) throws sysdbException {
        try {
            // Any failure, including an unknown user, becomes nativeSysdbException carrying only
            // the message.
            return names(FndnUserFactory.getInstance().getUserManager().lookupUser(userId).getUserGroupMembership());
        } catch (Exception e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    public static String[] getLocalGroupOwnershipForUser(String userId) throws sysdbException {
        try {
            // Same wrapping as the membership lookup, over the groups the user owns.
            return names(FndnUserFactory.getInstance().getUserManager().lookupUser(userId).getUserGroupOwnership());
        } catch (Exception e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    public static String[] getLocalGroupMembershipForGroup(String groupId) throws sysdbException {
        // Lists the groups getGroupParents returns for the group.
        return names(group(groupId).getGroupParents());
    }

    public static String[] getPrivilegesForUser(String userId) throws sysdbException {
        try {
            return names(FndnUserFactory.getInstance().getUserManager().lookupUser(userId).getPrivileges());
        } catch (Exception e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    /** The privileges of the group and of the groups it belongs to. */
    public static String[] getPrivilegesForGroup(String groupId) throws sysdbException {
        PrivilegeList l = new PrivilegeList();
        // A new empty HashSet goes to collectPrivileges on each call.
        group(groupId).collectPrivileges(l, new HashSet());
        return names(l);
    }

    private static Group group(String groupId) throws sysdbException {
        try {
            // Any lookup failure becomes nativeSysdbException carrying only the message.
            return FndnGroupFactory.getInstance().getGroupManager().lookupGroup(groupId);
        } catch (Exception e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    private static String[] names(List l) {
        // Converts each element with toString, keeping the list's order.
        String[] s = new String[l.size()];
        for (int i = 0; i < s.length; i++)
            s[i] = l.get(i).toString();
        return s;
    }
}

/*
 * Keeps groups as sysdb directories under UmStoreSysdb.GROUPS. A group exists exactly when its
 * directory exists. Creating and deleting a group go through the AddGroup and DeleteGroup
 * requests. Each relation is a subdirectory of the group, holding one directory per related name.
 * Adding or removing a relation changes one directory and then saves the store, and sysdb failures
 * are turned into GroupStoreException.
 */
package com.cisco.aesop.umstore.groups.store.sysdb;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.groups.store.GroupStoreException;

/**
 * Groups kept in sysdb under /sw/local/groups/<id>; a relation is a directory of names below it,
 * e.g. /sw/local/groups/sales/members/local/users/jdoe.
 */
public class GroupStoreSysdb implements GroupStorage {
    public boolean exists(String id) {
        return UmStoreSysdb.isDir(UmStoreSysdb.GROUPS + "/" + id);
    }

    public void create(String id) throws GroupStoreException {
        try {
            UmStoreSysdb.request(UmStoreSysdb.GROUPS, "AddGroup", id, true);
        } catch (sysdbException e) {
            throw new GroupStoreException("Cannot create group " + id + ": " + e.getMessage());
        }
    }

    public void delete(String id) throws GroupStoreException {
        try {
            UmStoreSysdb.request(UmStoreSysdb.GROUPS, "DeleteGroup", id, false);
        } catch (sysdbException e) {
            throw new GroupStoreException("Cannot delete group " + id + ": " + e.getMessage());
        }
    }

    public String[] list() {
        return UmStoreSysdb.dirs(UmStoreSysdb.GROUPS);
    }

    public String[] getRelation(String id, String relation) {
        // The relation name is used as a path part, e.g. members of sales are listed from
        // GROUPS/sales/members.
        return UmStoreSysdb.dirs(UmStoreSysdb.GROUPS + "/" + id + "/" + relation);
    }

    public void addRelation(String id, String relation, String name) throws GroupStoreException {
        try {
            // The name may itself contain slashes, e.g. local/users/jdoe, giving the nested path
            // shown in the class comment.
            UmStoreSysdb.mkdir(UmStoreSysdb.GROUPS + "/" + id + "/" + relation + "/" + name);
        } catch (sysdbException e) {
            throw new GroupStoreException("Cannot add " + name + " to group " + id + ": " + e.getMessage());
        }
        // save runs only after mkdir succeeds; on failure the exception is thrown first and
        // nothing is saved.
        UmStoreSysdb.save();
    }

    public void removeRelation(String id, String relation, String name) throws GroupStoreException {
        try {
            UmStoreSysdb.rmdir(UmStoreSysdb.GROUPS + "/" + id + "/" + relation + "/" + name);
        } catch (sysdbException e) {
            throw new GroupStoreException("Cannot remove " + name + " from group " + id + ": " + e.getMessage());
        }
        UmStoreSysdb.save();
    }
}

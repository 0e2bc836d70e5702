/*
 * Keeps users as directories under the local users tree through UmStoreSysdb. Existence and
 * listing read that tree. Creation and deletion write the id to the AddUser or DeleteUser request
 * node. Secrets are attributes of the user's Password node. sysdb failures become
 * UserStoreException naming the id.
 */
package com.cisco.aesop.umstore.users.store.sysdb;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;
import com.cisco.aesop.usermanagement2.users.store.UserStoreException;

/**
 * Users kept in sysdb under /sw/local/users/<id>; secrets in the user's Password node.
 */
public class UserStoreSysdb implements UserStorage {
    public boolean exists(String id) {
        return UmStoreSysdb.isDir(UmStoreSysdb.USERS + "/" + id);
    }

    public void create(String id) throws UserStoreException {
        try {
            // request writes the id to AddUser uid and creates the directory here when no producer
            // did, so the user directory exists afterwards unless sysdb throws.
            UmStoreSysdb.request(UmStoreSysdb.USERS, "AddUser", id, true);
        } catch (sysdbException e) {
            throw new UserStoreException("Cannot create user " + id + ": " + e.getMessage());
        }
    }

    public void delete(String id) throws UserStoreException {
        try {
            // Likewise removes the directory and its spoken-name file here when it is still
            // present after the DeleteUser request.
            UmStoreSysdb.request(UmStoreSysdb.USERS, "DeleteUser", id, false);
        } catch (sysdbException e) {
            throw new UserStoreException("Cannot delete user " + id + ": " + e.getMessage());
        }
    }

    public String[] list() {
        // Sorted ids; empty when the users tree is absent.
        return UmStoreSysdb.dirs(UmStoreSysdb.USERS);
    }

    public String getSecret(String id, String field) {
        // Gives "" both for an unknown user and an unset field.
        return UmStoreSysdb.get(UmStoreSysdb.USERS + "/" + id, "Password", field);
    }

    public void setSecret(String id, String field, String value) throws UserStoreException {
        try {
            UmStoreSysdb.set(UmStoreSysdb.USERS + "/" + id, "Password", field, value);
        } catch (sysdbException e) {
            throw new UserStoreException("Cannot store " + field + " of " + id + ": " + e.getMessage());
        }
        // Saves the trees to the file only when this process does not serve the nodes.
        UmStoreSysdb.changed();
    }
}

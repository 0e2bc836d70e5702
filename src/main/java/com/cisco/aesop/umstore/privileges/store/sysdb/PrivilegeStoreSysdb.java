/*
 * Stores each privilege as a sysdb directory under UmStoreSysdb.PRIVILEGES, with its description
 * and customizable flag as STR attributes of node Info and each operation as a subdirectory of
 * operations. It also gives the privilege limit. sysdb failures are thrown as
 * PrivilegeStoreInternalError; the methods declare no checked exceptions, so callers are not made
 * to handle it. Every write is followed by a save of the store.
 */
package com.cisco.aesop.umstore.privileges.store.sysdb;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.umstore.sysdb.UmStoreSysdb;
import com.cisco.aesop.usermanagement2.limits.PrivilegeLimits;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStorage;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStoreInternalError;

/**
 * Privileges kept in sysdb under /sw/local/privileges/<name> (node Info: description,
 * customizable; directory operations/<operation>); the limit in /sw/limits um2 max_privileges.
 */
public class PrivilegeStoreSysdb implements PrivilegeStorage, PrivilegeLimits {
    private static String dir(String name) {
        return UmStoreSysdb.PRIVILEGES + "/" + name;
    }

    public String[] list() {
        return UmStoreSysdb.dirs(UmStoreSysdb.PRIVILEGES);
    }

    public boolean exists(String name) {
        return UmStoreSysdb.isDir(dir(name));
    }

    private static void set(String name, String attr, String value) {
        try {
            // Only the Info node is written here; save follows the write only when it succeeds.
            UmStoreSysdb.set(dir(name), "Info", attr, value);
        } catch (sysdbException e) {
            throw new PrivilegeStoreInternalError("Cannot store privilege " + name + ": " + e.getMessage());
        }
        UmStoreSysdb.save();
    }

    public void create(String name, boolean customizable) {
        try {
            // The directory and both attributes are declared before anything is set; each set that
            // follows saves, so one create saves twice.
            UmStoreSysdb.mkdir(dir(name));
            UmStoreSysdb.declare(dir(name), "Info", "description", "STR", "");
            UmStoreSysdb.declare(dir(name), "Info", "customizable", "STR", "");
        } catch (sysdbException e) {
            throw new PrivilegeStoreInternalError("Cannot create privilege " + name + ": " + e.getMessage());
        }
        set(name, "description", "");
        set(name, "customizable", customizable ? "1" : "0");
    }

    public void delete(String name) {
        try {
            UmStoreSysdb.rmdir(dir(name));
        } catch (sysdbException e) {
            throw new PrivilegeStoreInternalError("Cannot delete privilege " + name + ": " + e.getMessage());
        }
        UmStoreSysdb.save();
    }

    public boolean isCustomizable(String name) {
        // Only the stored value "0" means not customizable; any other value, including one never
        // set, counts as customizable.
        return !UmStoreSysdb.get(dir(name), "Info", "customizable").equals("0");
    }

    public String getDescription(String name) {
        return UmStoreSysdb.get(dir(name), "Info", "description");
    }

    public void setDescription(String name, String description) {
        set(name, "description", description);
    }

    public String[] getOperations(String name) {
        return UmStoreSysdb.dirs(dir(name) + "/operations");
    }

    public void addOperation(String name, String operation) {
        try {
            // Each operation is its own directory, so adding an operation that is already listed
            // does not create a second entry under operations.
            UmStoreSysdb.mkdir(dir(name) + "/operations/" + operation);
        } catch (sysdbException e) {
            throw new PrivilegeStoreInternalError("Cannot store privilege " + name + ": " + e.getMessage());
        }
        UmStoreSysdb.save();
    }

    public void removeOperation(String name, String operation) {
        try {
            UmStoreSysdb.rmdir(dir(name) + "/operations/" + operation);
        } catch (sysdbException e) {
            throw new PrivilegeStoreInternalError("Cannot store privilege " + name + ": " + e.getMessage());
        }
        UmStoreSysdb.save();
    }

    public int getMaximumPrivileges() {
        // Read from sysdb on every call, with 64 as the default passed to getInt.
        return UmStoreSysdb.getInt("/sw/limits", "um2", "max_privileges", 64);
    }
}

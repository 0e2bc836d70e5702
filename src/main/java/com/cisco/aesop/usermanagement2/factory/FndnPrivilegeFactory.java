/*
 * Lazily builds one PrivilegeManager over a privilege store class loaded by reflection from the
 * class path. The same store object serves as both the PrivilegeStorage and the PrivilegeLimits,
 * so it must implement both.
 */
package com.cisco.aesop.usermanagement2.factory;

import com.cisco.aesop.usermanagement2.limits.PrivilegeLimits;
import com.cisco.aesop.usermanagement2.privileges.PrivilegeManager;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStorage;

/**
 * Gives the privilege manager over the privilege store of the class path.
 */
public class FndnPrivilegeFactory {
    public static final String STORE = "com.cisco.aesop.umstore.privileges.store.sysdb.PrivilegeStoreSysdb";

    private static FndnPrivilegeFactory instance = null;
    private PrivilegeManager pm;
    private PrivilegeLimits limits;

    private FndnPrivilegeFactory(Object store) {
        // A store class missing either interface throws ClassCastException here. That is not a
        // ReflectiveOperationException, so it leaves getInstance unwrapped, and instance stays
        // null.
        limits = (PrivilegeLimits)store;
        pm = new PrivilegeManager((PrivilegeStorage)store, limits);
    }

    public static synchronized FndnPrivilegeFactory getInstance() {
        if (instance == null) {
            try {
                instance = new FndnPrivilegeFactory(Class.forName(STORE).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot load privilege store " + STORE + ": " + e);
            }
        }
        return instance;
    }

    public PrivilegeManager getPrivilegeManager() {
        return pm;
    }

    public PrivilegeLimits getPrivilegeLimits() {
        return limits;
    }
}

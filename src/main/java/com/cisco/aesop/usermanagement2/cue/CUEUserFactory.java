/*
 * Supplies CUEUser objects and the sysdb-backed attribute store, user store, limits, password and
 * PIN security configurations and UserManager. These are kept in static fields that each
 * constructor call overwrites for all instances. The getters only return the current values.
 */
package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.umstore.attributes.store.sysdb.AttributeStoreSysdb;
import com.cisco.aesop.umstore.security.config.store.sysdb.SecurityConfigSysDB;
import com.cisco.aesop.umstore.users.limits.sysdb.UserLimitsSysdb;
import com.cisco.aesop.umstore.users.store.sysdb.UserStoreSysdb;
import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.UserFactory;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;
import com.cisco.aesop.usermanagement2.cue.logger.CueUMLogger;
import com.cisco.aesop.usermanagement2.limits.UserLimits;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.UserManagerCustomizationError;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;
import com.cisco.aesop.util.logger.LoggerBase;

public class CUEUserFactory implements UserFactory {
    static private LoggerBase logger = CueUMLogger.getInstance();
    static private SecurityConfig pwSecCfg = null;
    static private SecurityConfig pinSecCfg = null;
    static private AttributeStore attrStore = null;
    static private UserStorage userStore = null;
    static private UserManager um = null;
    static private UserLimits userLimits = null;

    public CUEUserFactory() {
        attrStore = new AttributeStoreSysdb();
        // 0 selects the password configuration, 1 the PIN configuration
        pwSecCfg =
            new SecurityConfigSysDB(0);
        pinSecCfg =
            new SecurityConfigSysDB(1);
        userStore = new UserStoreSysdb();
        userLimits = new UserLimitsSysdb();
        try {
            // Created last, so the factory passed in already returns its stores. On failure the
            // error is logged and um keeps its previous value, which is null the first time.
            um = new UserManager(this);
        }
        catch (UserManagerCustomizationError e) {
            logger.logError("CUEUserFactory", "Failed to instantiate the UserManager");
        }
    }

    public User newUser(UserID id) {
        CUEUser u = null;
        try {
            // Users built against the same attribute store share one cached CUEUserAttributes. An
            // InvalidAttributeStoreException is logged and null is returned, so callers must check
            // the result.
            u = new CUEUser(id, CUEUserAttributes.getCUEInstance(attrStore),
                    userStore);
        }
        catch (InvalidAttributeStoreException e) {
            logger.logError("CUEUserFactory", "CUEUserFactory: newUser: InvalidAttributeStoreException");
        }

        return u;
    }

    public AttributeStore getAttributeStore() {
        return attrStore;
    }

    public SecurityConfig getPasswordSecurityConfig() {
        return pwSecCfg;
    }

    public SecurityConfig getPinSecurityConfig() {
        return pinSecCfg;
    }

    public UserStorage getUserStore() {
        return userStore;
    }

    public UserManager getUserManager() {
        return um;
    }

    /**
     * Constant true; no configuration changes it.
     */
    public boolean legacyCLI() {
        return true;
    }

    public UserLimits getUserLimits() {
        return userLimits;
    }
}

/*
 * Connects user management to the sysdb-backed stores. Each instance builds its own attribute
 * store, password and PIN policies, user storage and user limits, plus a UserManager that is
 * handed this factory. Every user made by newUser shares this instance's attribute store and user
 * store.
 */
package com.cisco.aesop.umfactory.factory.defaults;

import com.cisco.aesop.umstore.attributes.store.sysdb.AttributeStoreSysdb;
import com.cisco.aesop.umstore.security.config.store.sysdb.SecurityConfigSysDB;
import com.cisco.aesop.umstore.users.limits.sysdb.UserLimitsSysdb;
import com.cisco.aesop.umstore.users.store.sysdb.UserStoreSysdb;
import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.UserFactory;
import com.cisco.aesop.usermanagement2.attributes.FndnUserAttributes;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.limits.UserLimits;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;

/**
 * The foundation's user factory: plain users over the sysdb stores.
 */
public class DefaultUserFactory implements UserFactory {
    private AttributeStore attrStore = new AttributeStoreSysdb();
    private SecurityConfig pwSecCfg = new SecurityConfigSysDB(0);
    /**
     * Type 1 selects the PIN policy and 0 the password policy.
     */
    private SecurityConfig pinSecCfg = new SecurityConfigSysDB(1);
    private UserStorage userStore = new UserStoreSysdb();
    private UserLimits userLimits = new UserLimitsSysdb();
    /**
     * Declared last, so the stores above are already assigned when UserManager receives this.
     */
    private UserManager um = new UserManager(this);

    public User newUser(UserID id) {
        return new User(id, FndnUserAttributes.getInstance(attrStore), userStore);
    }

    public AttributeStore getAttributeStore() { return attrStore; }
    public SecurityConfig getPasswordSecurityConfig() { return pwSecCfg; }
    public SecurityConfig getPinSecurityConfig() { return pinSecCfg; }
    public UserStorage getUserStore() { return userStore; }
    public UserManager getUserManager() { return um; }
    public boolean legacyCLI() { return false; }
    public UserLimits getUserLimits() { return userLimits; }
}

/*
 * Lazily loads, once, the UserFactory implementation named by FndnDefaultFactories.names(): the
 * appliance's AppCustomFactories when present, else the defaults. It loads from the named jar if
 * that file exists, otherwise from the class path. Each UserFactory method passes straight through
 * to it. Group uses getInstance().getUserManager() to turn stored user names back into User
 * objects.
 */
package com.cisco.aesop.usermanagement2.factory;

import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.UserFactory;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.limits.UserLimits;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;

/**
 * The user factory that the appliance's customisation names (AppCustomFactories), loaded once.
 */
public class FndnUserFactory implements UserFactory {
    private static FndnUserFactory instance = null;
    private UserFactory f;

    private FndnUserFactory(UserFactory f) {
        this.f = f;
    }

    public static synchronized FndnUserFactory getInstance() {
        // The first call does the loading under the class lock; later calls return the cached
        // wrapper.
        if (instance == null) {
            FactoryClassNames n = FndnDefaultFactories.names();
            try {
                instance = new FndnUserFactory((UserFactory)FndnDefaultFactories.load(
                    n.getUserFactoryClassName(), n.getUserFactoryJarName()));
            } catch (Exception e) {
                throw new IllegalStateException("cannot load user factory "
                    + n.getUserFactoryClassName() + ": " + e);
            }
        }
        return instance;
    }

    public User newUser(UserID id) { return f.newUser(id); }
    public AttributeStore getAttributeStore() { return f.getAttributeStore(); }
    public SecurityConfig getPasswordSecurityConfig() { return f.getPasswordSecurityConfig(); }
    public SecurityConfig getPinSecurityConfig() { return f.getPinSecurityConfig(); }
    public UserStorage getUserStore() { return f.getUserStore(); }
    public UserManager getUserManager() { return f.getUserManager(); }
    public boolean legacyCLI() { return f.legacyCLI(); }
    public UserLimits getUserLimits() { return f.getUserLimits(); }
}

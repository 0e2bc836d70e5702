/*
 * Declares everything one user customisation supplies: the User constructor, the attribute and
 * user stores, the user manager, the password and PIN policies, a CLI mode flag and the user
 * limits. FndnUserFactory passes every call on to a loaded implementation.
 */
package com.cisco.aesop.usermanagement2;

import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.limits.UserLimits;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserID;
import com.cisco.aesop.usermanagement2.users.UserManager;
import com.cisco.aesop.usermanagement2.users.store.UserStorage;

/**
 * Makes the user objects, stores and policies of one customisation.
 */
public interface UserFactory {
    User newUser(UserID id);

    AttributeStore getAttributeStore();

    SecurityConfig getPasswordSecurityConfig();

    SecurityConfig getPinSecurityConfig();

    UserStorage getUserStore();

    UserManager getUserManager();

    boolean legacyCLI();

    UserLimits getUserLimits();
}

/*
 * Declares everything one group customisation supplies: the Group constructor, the attribute,
 * group and limit stores, the password and PIN policies, a CLI mode flag and a detail printer.
 * FndnGroupFactory implements it by passing every call on to a loaded implementation.
 */
package com.cisco.aesop.usermanagement2;

import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;

import java.io.PrintWriter;

/**
 * Makes the group objects, stores and limits of one customisation.
 */
public interface GroupFactory {
    Group newGroup(GroupID id);

    AttributeStore getAttributeStore();

    SecurityConfig getPasswordSecurityConfig();

    SecurityConfig getPinSecurityConfig();

    GroupStorage getGroupStore();

    GroupManager getGroupManager();

    GroupLimits getGroupLimits();

    boolean legacyCLI();

    void showGroupDetail(Group g, PrintWriter out, boolean verbose);
}

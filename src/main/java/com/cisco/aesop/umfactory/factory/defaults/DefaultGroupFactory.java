/*
 * Connects group management to the sysdb-backed stores. Each instance builds its own attribute
 * store, password and PIN policies, group storage and group limits, plus a GroupManager that is
 * handed this factory. Every group made by newGroup shares this instance's attribute store, group
 * store and limits.
 */
package com.cisco.aesop.umfactory.factory.defaults;

import com.cisco.aesop.umstore.attributes.store.sysdb.AttributeStoreSysdb;
import com.cisco.aesop.umstore.groups.limits.sysdb.GroupLimitsSysdb;
import com.cisco.aesop.umstore.groups.store.sysdb.GroupStoreSysdb;
import com.cisco.aesop.umstore.security.config.store.sysdb.SecurityConfigSysDB;
import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.attributes.FndnGroupAttributes;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;

import java.io.PrintWriter;

/**
 * The foundation's group factory: plain groups over the sysdb stores.
 */
public class DefaultGroupFactory implements GroupFactory {
    private AttributeStore attrStore = new AttributeStoreSysdb();
    /**
     * Type 0 selects the password policy; 1, like any other non-zero type, selects the PIN policy.
     */
    private SecurityConfig pwSecCfg = new SecurityConfigSysDB(0);
    private SecurityConfig pinSecCfg = new SecurityConfigSysDB(1);
    private GroupStorage groupStore = new GroupStoreSysdb();
    private GroupLimits groupLimits = new GroupLimitsSysdb();
    /**
     * Field initializers run in the order written, so every store above is already assigned when
     * GroupManager receives this.
     */
    private GroupManager gm = new GroupManager(this);

    public Group newGroup(GroupID id) {
        return new Group(id, FndnGroupAttributes.getInstance(attrStore), groupStore, groupLimits);
    }

    public AttributeStore getAttributeStore() { return attrStore; }
    public SecurityConfig getPasswordSecurityConfig() { return pwSecCfg; }
    public SecurityConfig getPinSecurityConfig() { return pinSecCfg; }
    public GroupStorage getGroupStore() { return groupStore; }
    public GroupManager getGroupManager() { return gm; }
    public GroupLimits getGroupLimits() { return groupLimits; }
    public boolean legacyCLI() { return false; }

    /**
     * Display is left entirely to the group; the factory adds nothing to the output.
     */
    public void showGroupDetail(Group g, PrintWriter out, boolean verbose) {
        g.showDetail(out, verbose);
    }
}

/*
 * Lazily loads, once per class loader, the GroupFactory implementation named by
 * FndnDefaultFactories.names(): the appliance's AppCustomFactories when present, else the
 * defaults. It loads from the named jar when that file exists, else from the class path. Every
 * GroupFactory method then passes straight through to that object, so callers such as Group use
 * FndnGroupFactory.getInstance() without knowing which customisation is active.
 */
package com.cisco.aesop.usermanagement2.factory;

import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;

import java.io.PrintWriter;

/**
 * The group factory that the appliance's customisation names (AppCustomFactories), loaded once.
 */
public class FndnGroupFactory implements GroupFactory {
    private static FndnGroupFactory instance = null;
    private GroupFactory f;

    private FndnGroupFactory(GroupFactory f) {
        this.f = f;
    }

    public static synchronized FndnGroupFactory getInstance() {
        // On failure nothing is assigned, so instance stays null and the next call tries the load
        // again.
        if (instance == null) {
            FactoryClassNames n = FndnDefaultFactories.names();
            try {
                instance = new FndnGroupFactory((GroupFactory)FndnDefaultFactories.load(
                    n.getGroupFactoryClassName(), n.getGroupFactoryJarName()));
            } catch (Exception e) {
                throw new IllegalStateException("cannot load group factory "
                    + n.getGroupFactoryClassName() + ": " + e);
            }
        }
        return instance;
    }

    public Group newGroup(GroupID id) { return f.newGroup(id); }
    public AttributeStore getAttributeStore() { return f.getAttributeStore(); }
    public SecurityConfig getPasswordSecurityConfig() { return f.getPasswordSecurityConfig(); }
    public SecurityConfig getPinSecurityConfig() { return f.getPinSecurityConfig(); }
    public GroupStorage getGroupStore() { return f.getGroupStore(); }
    public GroupManager getGroupManager() { return f.getGroupManager(); }
    public GroupLimits getGroupLimits() { return f.getGroupLimits(); }
    public boolean legacyCLI() { return f.legacyCLI(); }

    public void showGroupDetail(Group g, PrintWriter out, boolean verbose) {
        f.showGroupDetail(g, out, verbose);
    }
}

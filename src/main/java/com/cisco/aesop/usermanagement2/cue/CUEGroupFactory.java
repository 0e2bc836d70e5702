/*
 * Builds CUEGroup objects and hands out the sysdb-backed attribute store, group store, limits,
 * password and PIN security configurations and GroupManager. All of these live in static fields,
 * so each constructor call replaces them for every instance, and the getters return whatever the
 * latest construction created. newGroup combines the cached per-store CUEGroupAttributes with the
 * shared group store and limits. showGroupDetail chooses the CUE detail view for CUEGroup objects.
 */
package com.cisco.aesop.usermanagement2.cue;

import com.cisco.aesop.umstore.attributes.store.sysdb.AttributeStoreSysdb;
import com.cisco.aesop.umstore.groups.limits.sysdb.GroupLimitsSysdb;
import com.cisco.aesop.umstore.groups.store.sysdb.GroupStoreSysdb;
import com.cisco.aesop.umstore.security.config.store.sysdb.SecurityConfigSysDB;
import com.cisco.aesop.usermanagement2.GroupFactory;
import com.cisco.aesop.usermanagement2.SecurityConfig;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeStore;
import com.cisco.aesop.usermanagement2.attributes.store.InvalidAttributeStoreException;
import com.cisco.aesop.usermanagement2.cue.logger.CueUMLogger;
import com.cisco.aesop.usermanagement2.cue.tracer.CueUMTracer;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupID;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.groups.GroupManagerCustomizationError;
import com.cisco.aesop.usermanagement2.groups.store.GroupStorage;
import com.cisco.aesop.usermanagement2.limits.GroupLimits;

import java.io.PrintWriter;

public class CUEGroupFactory implements GroupFactory {
    static private final CueUMTracer trace =
        new CueUMTracer("CUEGroupFactory");
    static private final CueUMLogger logger = CueUMLogger.getInstance();
    /**
     * These stay null until the first factory is constructed, so the getters return null before
     * then.
     */
    static private SecurityConfig pwSecCfg = null;
    static private SecurityConfig pinSecCfg = null;
    static private AttributeStore attrStore = null;
    static private GroupStorage groupStore = null;
    static private GroupManager gm = null;
    static private GroupLimits groupLimits = null;

    public CUEGroupFactory() {
        attrStore = new AttributeStoreSysdb();
        // 0 selects the password configuration, 1 the PIN configuration
        pwSecCfg =
            new SecurityConfigSysDB(0);
        pinSecCfg =
            new SecurityConfigSysDB(1);
        groupStore = new GroupStoreSysdb();
        groupLimits = new GroupLimitsSysdb();
        try {
            // All stores are assigned before this point, so the GroupManager receives a factory
            // whose getters already return them. On failure the error is only logged and gm keeps
            // its previous value, which is null on the first construction.
            gm = new GroupManager(this);
        } catch (GroupManagerCustomizationError e) {
            logger.logError("CUEGroupFactory", "Failed to instantiate the GroupManager");
        }
    }

    public Group newGroup(GroupID id) {
        if (trace.isEnabled(CueUMTracer.GROUP_FACTORY)) {
            trace.message(CueUMTracer.NEW_GROUP,
                    "creating a new group '" + id.name() + "'");
        }
        CUEGroup g = null;
        try {
            // Groups built against the same attribute store share one cached CUEGroupAttributes
            // and differ only by name. A rejected store is logged and null is returned, so callers
            // must check the result.
            g = new CUEGroup(id, CUEGroupAttributes.getCUEInstance(attrStore),
                    groupStore, groupLimits);
        } catch (InvalidAttributeStoreException e) {
            logger.logError("CUEGroupFactory",
                    "newGroup(): InvalidAttributeStoreException");
        }
        return g;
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

    public GroupStorage getGroupStore() {
        return groupStore;
    }

    public GroupManager getGroupManager() {
        return gm;
    }

    public GroupLimits getGroupLimits() {
        return groupLimits;
    }

    public boolean legacyCLI() {
        return true;
    }

    public void showGroupDetail(Group g, PrintWriter out, boolean verbose) {
        // CUEGroup objects get the view with phone, fax and language lines; any other Group uses
        // its own showDetail.
        if (g instanceof CUEGroup) {
            ((CUEGroup)g).showDetail(out, verbose);
        }
        else {
            g.showDetail(out, verbose);
        }
    }
}

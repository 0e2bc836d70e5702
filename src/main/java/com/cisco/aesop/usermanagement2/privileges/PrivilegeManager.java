package com.cisco.aesop.usermanagement2.privileges;

import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.limits.PrivilegeLimits;
import com.cisco.aesop.usermanagement2.operation.OperationList;
import com.cisco.aesop.usermanagement2.operation.OperationManager;
import com.cisco.aesop.usermanagement2.operation.Operation;
import com.cisco.aesop.usermanagement2.privileges.store.PrivilegeStorage;

import java.util.Iterator;

/**
 * Looks up, creates and deletes privileges.
 */
public class PrivilegeManager {
    public static final String SUPERUSER = "superuser";

    /** predefined privileges: name, description, then the operations it grants */
    private static final String[][] PREDEFINED = {
        { "broadcast", "Send broadcast messages", "broadcast.local", "broadcast.remote" },
        { "local-broadcast", "Send broadcast messages to the local system", "broadcast.local" },
        { "vm-imap", "Read voice mail through IMAP", "voicemail.imap.user" },
        { "ViewPrivateList", "View private lists of other users", "voicemail.lists.private.view" },
        { "ManagePublicList", "Configure public lists", "voicemail.lists.public" },
        { "ManagePrompts", "Modify prompts", "prompt.modify" },
        { "ViewRealTimeReports", "View real-time reports", "report.realtime" },
    };

    private PrivilegeStorage store;
    private PrivilegeLimits limits;

    public PrivilegeManager(PrivilegeStorage store, PrivilegeLimits limits) {
        this.store = store;
        this.limits = limits;
    }

    static void checkId(String id) throws InvalidPrivilegeIDException {
        if (id == null || !id.matches("[a-zA-Z][-a-zA-Z0-9_.]{0,31}")) {
            throw new InvalidPrivilegeIDException("Invalid privilege id '" + id + "'");
        }
    }

    public Privilege lookupPrivilege(String id)
        throws UnknownPrivilegeException, InvalidPrivilegeIDException {
        checkId(id);
        if (!store.exists(id)) {
            throw new UnknownPrivilegeException("Unknown privilege '" + id + "'");
        }
        return new Privilege(id, store);
    }

    public Privilege createPrivilege(String id)
        throws InvalidPrivilegeIDException, DuplicatePrivilegeException, PrivilegeLimitExceeded {
        checkId(id);
        if (store.exists(id)) {
            throw new DuplicatePrivilegeException("Privilege '" + id + "' already exists");
        }
        if (store.list().length >= limits.getMaximumPrivileges()) {
            throw new PrivilegeLimitExceeded("No more than " + limits.getMaximumPrivileges()
                + " privileges are allowed");
        }
        store.create(id, true);
        return new Privilege(id, store);
    }

    /**
     * Removes the privilege from every group that holds it, then deletes it.
     */
    public void deletePrivilege(Privilege p) throws DeletePrivilegeException {
        if (!store.exists(p.name())) {
            throw new DeletePrivilegeException("Privilege '" + p.name() + "' does not exist");
        }
        if (!p.isCustomizable()) {
            throw new DeletePrivilegeException("Privilege " + p.name() + " is predefined and cannot be deleted");
        }
        Iterator i = FndnGroupFactory.getInstance().getGroupManager().getAllGroups().iterator();
        while (i.hasNext()) {
            ((Group)i.next()).dropPrivilege(p);
        }
        store.delete(p.name());
    }

    public PrivilegeList getAllPrivileges() {
        PrivilegeList l = new PrivilegeList();
        String[] names = store.list();
        for (int i = 0; i < names.length; i++) {
            l.add(new Privilege(names[i], store));
        }
        return l;
    }

    /**
     * Creates the predefined privileges that the store lacks; superuser grants every operation.
     */
    public void createPredefined(OperationManager om) {
        if (!store.exists(SUPERUSER)) {
            store.create(SUPERUSER, false);
            store.setDescription(SUPERUSER, "Grants every operation");
        }
        OperationList all = om.getAllOperations();
        Privilege su = new Privilege(SUPERUSER, store);
        for (int i = 0; i < all.size(); i++) {
            if (!su.hasOperation(((Operation)all.get(i)).name())) {
                store.addOperation(SUPERUSER, ((Operation)all.get(i)).name());
            }
        }
        for (int i = 0; i < PREDEFINED.length; i++) {
            if (!store.exists(PREDEFINED[i][0])) {
                store.create(PREDEFINED[i][0], false);
                store.setDescription(PREDEFINED[i][0], PREDEFINED[i][1]);
                for (int j = 2; j < PREDEFINED[i].length; j++) {
                    store.addOperation(PREDEFINED[i][0], PREDEFINED[i][j]);
                }
            }
        }
    }
}

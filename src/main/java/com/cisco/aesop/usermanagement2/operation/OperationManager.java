/*
 * Holds a fixed catalog of operations, built from the PREDEFINED table when the manager is
 * constructed and kept in a map keyed by id. A lookup checks the id's form first and only then
 * consults the map; a listing copies all map values into a new OperationList. initialize does
 * something only when its flag is set: it then asks the privilege manager and the group manager to
 * create their predefined entries, handing this manager over so the privileges can resolve
 * operation ids. No method adds or removes operations after construction.
 */
package com.cisco.aesop.usermanagement2.operation;

import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory;

import java.util.HashMap;

/**
 * Holds the predefined operations.
 */
public class OperationManager {
    /** id and description of every predefined operation */
    private static final String[][] PREDEFINED = {
        { "broadcast.local", "Send broadcast messages to the local system" },
        { "broadcast.remote", "Send broadcast messages to remote systems" },
        { "call.control", "Configure call control" },
        { "database.enterprise", "Configure enterprise databases" },
        { "database.pharmacy", "Configure the pharmacy database" },
        { "group.configuration", "Configure groups" },
        { "network.location", "Configure network locations" },
        { "prompt.modify", "Modify prompts" },
        { "report.historical.manage", "Manage historical reports" },
        { "report.realtime", "View real-time reports" },
        { "report.voicemail", "View voice mail reports" },
        { "restriction.tables", "Configure restriction tables" },
        { "script.modify", "Modify scripts" },
        { "security.aaa", "Configure AAA" },
        { "security.password", "Configure the password policy" },
        { "security.pin", "Configure the PIN policy" },
        { "services.configuration", "Configure services" },
        { "services.exec", "View system information" },
        { "site.configuration", "Configure sites" },
        { "software.install", "Install software" },
        { "system.application", "Configure applications" },
        { "system.backup", "Back up and restore the system" },
        { "system.calendar", "Configure business hours and holidays" },
        { "system.configuration", "Configure the system" },
        { "system.debug", "Debug the system" },
        { "system.documents", "Manage documents" },
        { "system.numbers", "Configure system numbers" },
        { "system.sessions", "Manage sessions" },
        { "system.view", "View the system configuration" },
        { "user.configuration", "Configure users" },
        { "user.mailbox", "Configure mailboxes" },
        { "user.notification", "Configure message notification" },
        { "user.password", "Set user passwords" },
        { "user.pin", "Set user PINs" },
        { "user.remote", "Configure remote users" },
        { "user.supervisor", "Designate supervisors and their employees" },
        { "voicemail.configuration", "Configure voice mail" },
        { "voicemail.imap.user", "Read voice mail through IMAP" },
        { "voicemail.lists.private.view", "View private lists of other users" },
        { "voicemail.lists.public", "Configure public lists" },
        { "voicemail.mwi", "Refresh message waiting indicators" },
        { "webapp.control", "Start and stop web applications" },
        { "webapp.modify", "Deploy web applications" },
    };

    /**
     * Keyed by operation id; a repeated id in PREDEFINED would leave only its last row.
     */
    private HashMap operations = new HashMap();

    /**
     * Filled eagerly, so lookupOperation works whether or not initialize has run.
     */
    public OperationManager() {
        for (int i = 0; i < PREDEFINED.length; i++) {
            operations.put(PREDEFINED[i][0], new Operation(PREDEFINED[i][0], PREDEFINED[i][1]));
        }
    }

    /**
     * Loads the predefined operations; with createPredefined, also makes sure the predefined
     * privileges and groups exist in the store.
     */
    public void initialize(boolean createPredefined) {
        if (createPredefined) {
            // Privileges are created before the groups, because each predefined group row names a
            // privilege to link.
            FndnPrivilegeFactory.getInstance().getPrivilegeManager().createPredefined(this);
            FndnGroupFactory.getInstance().getGroupManager().createPredefined();
        }
    }

    public Operation lookupOperation(String id)
        throws UnknownOperationException, InvalidOperationIDException {
        // The form is checked before the lookup: null, "" and "a/b" give
        // InvalidOperationIDException, while a well-formed but absent "foo" gives
        // UnknownOperationException.
        if (id == null || id.length() == 0 || id.indexOf('/') >= 0) {
            throw new InvalidOperationIDException("Invalid operation id '" + id + "'");
        }
        Operation o = (Operation)operations.get(id);
        if (o == null) {
            throw new UnknownOperationException("Unknown operation '" + id + "'");
        }
        return o;
    }

    public OperationList getAllOperations() {
        OperationList l = new OperationList();
        // HashMap values come in no defined order, so callers wanting name order use
        // sortedIterator; the list is new on each call but holds the shared Operation objects.
        l.addAll(operations.values());
        return l;
    }
}

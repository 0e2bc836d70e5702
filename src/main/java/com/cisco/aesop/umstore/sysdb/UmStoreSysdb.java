package com.cisco.aesop.umstore.sysdb;

import com.cisco.aesop.sysdb.Iterator;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.umstore.attributes.store.sysdb.AttributeStoreSysdb;
import com.cisco.aesop.umstore.security.config.store.sysdb.SecurityConfigSysDB;
import com.cisco.aesop.usermanagement2.attributes.store.AttributeName;
import com.cisco.aesop.usermanagement2.exception.UMBaseException;
import com.cisco.aesop.usermanagement2.factory.FndnGroupFactory;
import com.cisco.aesop.usermanagement2.factory.FndnOperationFactory;
import com.cisco.aesop.usermanagement2.factory.FndnUserFactory;
import com.cisco.aesop.usermanagement2.groups.Group;
import com.cisco.aesop.usermanagement2.groups.GroupManager;
import com.cisco.aesop.usermanagement2.security.PasswordID;
import com.cisco.aesop.usermanagement2.security.PinID;
import com.cisco.aesop.usermanagement2.users.User;
import com.cisco.aesop.usermanagement2.users.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The local users, groups and privileges in sysdb (/sw/local/users, /sw/local/groups,
 * /sw/local/privileges), and the producer that serves their nodes: the add/delete requests that
 * pages write (AddUser, DeleteUser, AddGroup, DeleteGroup, AddMember, AddPrivilege,
 * DeletePrivilege, a user's Password userPassword/userPin/...Gen). sysdb is kept in memory, so
 * the producer's process also keeps these trees in a file under the data folder.
 */
public class UmStoreSysdb implements sysdbProvider {
    public static final String USERS = "/sw/local/users";
    public static final String GROUPS = "/sw/local/groups";
    public static final String PRIVILEGES = "/sw/local/privileges";

    /** node, then attributes, of each user */
    static final String[][] USER_NODES = {
        { "Name", "givenName", "surname", "commonName", "displayName" },
        { "TelephoneNumbers", "primaryExtension", "primaryE164Number", "faxNumber" },
        { "Language", "preferredLanguage" },
        { "Email", "primaryAddress", "epageAddress" },
        { "SpokenName", "SpokenNameURL" },
        { "Attributes", "notification" },
        { "AutoAttendantProfile", "keyPadMapping", "keyPadMappingFirstLast" },
        { "Password", "password", "pin", "passwordUnlockTime", "pinUnlockTime",
          "userPassword", "userPin", "userPasswordGen", "userPinGen" },
    };

    static final String[][] GROUP_NODES = {
        { "Name", "commonName", "description" },
        { "TelephoneNumbers", "primaryExtension", "primaryE164Number", "faxNumber" },
        { "Language", "preferredLanguage" },
        { "Email", "primaryAddress", "epageAddress" },
        { "Info", "customizable" },
        { "Attributes", "notification" },
        { "AutoAttendantProfile", "keyPadMapping" },
        { "AddMember", "uid" },
        { "AddPrivilege", "privilegeid" },
        { "DeletePrivilege", "privilegeid" },
    };

    /** request nodes and write-only attributes, which are not kept in the file */
    static final String TRANSIENT = " AddUser DeleteUser AddGroup DeleteGroup AddMember AddPrivilege"
        + " DeletePrivilege userPassword userPin userPasswordGen userPinGen ";

    /** true in the process that serves the nodes (the platform) */
    private static boolean served = false;

    // ----- the tree

    public static boolean isDir(String path) {
        try {
            new sysdbDir(path).relse();
            return true;
        } catch (nativeSysdbException e) {
            return false;
        }
    }

    /** names of the sub-directories, none when path is absent */
    public static String[] dirs(String path) {
        TreeSet s = new TreeSet();
        try {
            Iterator i = new sysdbDir(path).child_iterator();
            while (i.hasNext()) {
                s.add(((sysdbDir)i.next()).name());
            }
        } catch (nativeSysdbException e) {
            // absent: empty
        }
        return (String[])s.toArray(new String[s.size()]);
    }

    public static void mkdir(String path) throws nativeSysdbException {
        new sysdbProducer(path).relse();
    }

    public static void rmdir(String path) throws nativeSysdbException {
        new sysdbProducer(path).rmdir();
    }

    /** removes a user's or group's directory, and its spoken name with it */
    private static void remove(String path) throws nativeSysdbException {
        rmdir(path);
        AttributeStoreSysdb.file(new AttributeName((path.startsWith(GROUPS) ? "group" : "user") + ".spokenName"),
            path.substring(path.lastIndexOf('/') + 1)).delete();
    }

    /** the value, "" when absent */
    public static String get(String path, String node, String attr) {
        try {
            String v = new sysdbAccess(path).get(node, attr, attrType.STR).str();
            return v == null ? "" : v;
        } catch (sysdbException e) {
            return "";
        }
    }

    public static void set(String path, String node, String attr, String value) throws sysdbException {
        new sysdbAccess(path).set(node, attr, new attrValue(value));
    }

    /** declares attr of node in path with its type (STR, INT32 ...) and the value it has where it is new */
    public static void declare(String path, String node, String attr, String type, String value) throws nativeSysdbException {
        new sysdbProducer(path).node_attach("<attrList><attrDecl type=\"" + type + "\"><node>" + node + "</node><attr>"
            + attr + "</attr><value>" + value + "</value></attrDecl></attrList>");
    }

    /**
     * Makes base/id with the nodes of a user (base USERS) or group; in the serving process its
     * nodes are then served.
     */
    public static void create(String base, String id) throws sysdbException {
        String path = base + "/" + id;
        mkdir(path);
        declare(path);
        save();
    }

    /** declares every node of a user or group directory, and serves them when this process serves */
    private static void declare(String path) throws sysdbException {
        String[][] nodes = path.startsWith(USERS) ? USER_NODES : GROUP_NODES;
        for (int i = 0; i < nodes.length; i++) {
            for (int j = 1; j < nodes[i].length; j++) {
                declare(path, nodes[i][0], nodes[i][j], "STR", "");
            }
        }
        if (path.startsWith(USERS)) {
            new sysdbAccess(path).set("Name", "spokenName", new attrValue(getInt(path, "Name", "spokenName", 0)));
        }
        serve(path, nodes);
    }

    /** serves every node of a user or group directory, when this process serves */
    private static void serve(String path, String[][] nodes) throws nativeSysdbException {
        if (served) {
            for (int i = 0; i < nodes.length; i++) {
                handle(path, nodes[i][0]);
            }
        }
    }

    private static void handle(String path, String node) throws nativeSysdbException {
        new producer(path, node).node_handle(node, new UmStoreSysdb(), "UM2");
    }

    /**
     * Asks the serving producer (and every other producer of the node) to add or delete a user
     * or group through its request node; does it here when no producer made it happen.
     */
    public static void request(String base, String node, String id, boolean add) throws sysdbException {
        mkdir(base);
        set(base, node, "uid", id);
        if (isDir(base + "/" + id) != add) {
            if (add) {
                create(base, id);
            } else {
                remove(base + "/" + id);
                save();
            }
        }
    }

    /** saves after a change of an attribute, unless a serving process's producer saved it */
    public static void changed() {
        if (!served) {
            save();
        }
    }

    /** an int value, def when absent or empty */
    public static int getInt(String path, String node, String attr, int def) {
        try {
            return Integer.parseInt(get(path, node, attr).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** the phone keys that spell a name, for dialing by name */
    static String keypad(String name) {
        StringBuffer b = new StringBuffer();
        String keys = "22233344455566677778889999";
        name = name.toLowerCase();
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) >= 'a' && name.charAt(i) <= 'z') {
                b.append(keys.charAt(name.charAt(i) - 'a'));
            }
        }
        return b.toString();
    }

    // ----- the file

    static File file() {
        return new File(System.getProperty("aesop.data", "data"), "um2/local.properties");
    }

    /**
     * Writes the three trees to the file (a temporary file renamed over it).
     */
    public static synchronized void save() {
        Properties p = new Properties();
        dump(USERS, p);
        dump(GROUPS, p);
        dump(PRIVILEGES, p);
        try {
            File f = file();
            f.getParentFile().mkdirs();
            File t = new File(f.getPath() + "." + ProcessHandle.current().pid());
            FileOutputStream out = new FileOutputStream(t);
            try {
                p.store(out, "local users, groups and privileges");
            } finally {
                out.close();
            }
            t.renameTo(f);
        } catch (Exception e) {
            System.err.println("um2: cannot save " + file() + ": " + e);
        }
    }

    private static void dump(String path, Properties p) {
        try {
            sysdbDir d = new sysdbDir(path);
            p.setProperty(path, "DIR");
            Iterator n = d.node_iterator();
            while (n.hasNext()) {
                sysdbNode node = (sysdbNode)n.next();
                if (TRANSIENT.indexOf(" " + node.name() + " ") >= 0) {
                    continue;
                }
                Iterator a = node.attr_iterator();
                while (a.hasNext()) {
                    sysdbAttr attr = (sysdbAttr)a.next();
                    if (TRANSIENT.indexOf(" " + attr.name() + " ") < 0) {
                        p.setProperty(path + "|" + node.name() + "|" + attr.name(),
                            attr.typeof() + " " + attr.get(attr.typeof()).str());
                    }
                }
            }
            String[] sub = dirs(path);
            for (int i = 0; i < sub.length; i++) {
                dump(path + "/" + sub[i], p);
            }
        } catch (sysdbException e) {
            // absent: nothing to keep
        }
    }

    private static void load() throws Exception {
        if (!file().exists()) {
            return;
        }
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(file());
        try {
            p.load(in);
        } finally {
            in.close();
        }
        java.util.Iterator i = new TreeSet(p.keySet()).iterator();
        while (i.hasNext()) {
            String k = (String)i.next();
            String[] key = k.split("\\|");
            if (key.length == 1) {
                mkdir(k);
            } else {
                String[] v = (p.getProperty(k) + " ").split(" ", 2);
                String s = v[1].substring(0, v[1].length() - 1);
                attrValue val = v[0].equals("INT32") ? new attrValue(Integer.parseInt(s))
                    : v[0].equals("INT64") ? new attrValue(Long.parseLong(s)) : new attrValue(s);
                declare(key[0], key[1], key[2], v[0], "");
                new sysdbAccess(key[0]).set(key[1], key[2], val);
            }
        }
    }

    // ----- the producer

    /**
     * Serves the local users and groups from this process (the platform): loads the file,
     * declares the policies, serves every node, makes the predefined privileges and groups
     * (Administrators, Broadcasters), and the first administrator when the settings
     * aesop.admin.user and aesop.admin.password name one.
     */
    public static synchronized void start() throws Exception {
        if (served) {
            return;
        }
        mkdir(USERS);
        mkdir(GROUPS);
        mkdir(PRIVILEGES);
        load();
        SecurityConfigSysDB.declare();
        served = true;
        String[][] base = { { USERS, "AddUser", "DeleteUser" }, { GROUPS, "AddGroup", "DeleteGroup" } };
        for (int b = 0; b < 2; b++) {
            for (int i = 1; i < 3; i++) {
                declare(base[b][0], base[b][i], "uid", "STR", "");
                handle(base[b][0], base[b][i]);
            }
            String[] ids = dirs(base[b][0]);
            for (int i = 0; i < ids.length; i++) {
                declare(base[b][0] + "/" + ids[i]);
            }
        }
        handle(USERS, "PasswordPolicy");
        handle(USERS, "PinPolicy");
        FndnOperationFactory.getInstance().getOperationManager().initialize(true);
        String admin = System.getProperty("aesop.admin.user");
        if (admin != null && !FndnUserFactory.getInstance().getUserManager().exists(admin)) {
            createAdministrator(admin, System.getProperty("aesop.admin.password", ""));
        }
        save();
    }

    /**
     * Creates a user with the given password as a member of the Administrators group; with an
     * empty password, the password is blank and must be set at the first login.
     */
    public static void createAdministrator(String id, String password) {
        UserManager um = FndnUserFactory.getInstance().getUserManager();
        User u = um.exists(id) ? um.lookupUser(id) : um.createUser(id);
        PasswordID p = new PasswordID(password, 0);
        if (password.length() == 0) {
            u.setPasswordGenerated(true);
        } else {
            p.validate();
            u.setPassword(p);
        }
        GroupManager gm = FndnGroupFactory.getInstance().getGroupManager();
        gm.createPredefined();
        gm.lookupGroup(GroupManager.ADMINISTRATORS).addMember(u);
    }

    /** a producer that knows its directory and node */
    static class producer extends sysdbProducer {
        final String path, node;

        producer(String path, String node) throws nativeSysdbException {
            super(path);
            this.path = path;
            this.node = node;
        }
    }

    public void startup(sysdbProducer prod) {
    }

    public attrValue get(sysdbProducer prod, sysdbAttr attr, attrValue currval) {
        return null;
    }

    /**
     * An added user or group needs a free valid name; a deleted one must exist.
     */
    public boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException {
        producer p = (producer)prod;
        String id = val.str();
        if ((p.node.equals("AddUser") || p.node.equals("AddGroup")) && id.length() > 0) {
            if (isDir(USERS + "/" + id) || isDir(GROUPS + "/" + id)) {
                throw new xactSysdbException(id + " already exists", 3);
            }
            if (!id.matches("[a-zA-Z][-a-zA-Z0-9_.]{0,31}")) {
                throw new xactSysdbException("Invalid name '" + id + "'", 1);
            }
        }
        return true;
    }

    /**
     * Carries out a request written to a request node; any other change is saved to the file.
     */
    public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val)
        throws xactSysdbException, nativeSysdbException {
        producer p = (producer)prod;
        String v = val.str() == null ? "" : val.str();
        String a = attr.name();
        String id = p.path.substring(p.path.lastIndexOf('/') + 1);
        try {
            if (v.length() == 0 && (TRANSIENT.indexOf(" " + a + " ") >= 0 || TRANSIENT.indexOf(" " + p.node + " ") >= 0)) {
                return;
            }
            if (p.node.equals("AddUser") || p.node.equals("AddGroup")) {
                if (!isDir(p.path + "/" + v)) {
                    create(p.path, v);
                }
            } else if (p.node.equals("DeleteUser") || p.node.equals("DeleteGroup")) {
                java.util.Iterator i = FndnGroupFactory.getInstance().getGroupManager().getAllGroups().iterator();
                while (i.hasNext()) {
                    Group g = (Group)i.next();
                    if (p.node.equals("DeleteUser")) {
                        g.dropUser(v);
                    } else {
                        g.dropGroup(v);
                    }
                }
                if (isDir(p.path + "/" + v)) {
                    remove(p.path + "/" + v);
                }
            } else if (p.node.equals("AddMember")) {
                Group g = FndnGroupFactory.getInstance().getGroupManager().lookupGroup(id);
                UserManager um = FndnUserFactory.getInstance().getUserManager();
                if (um.exists(v) ? g.getUserMembers().contains(um.lookupUser(v))
                    : g.getGroupMembers().contains(FndnGroupFactory.getInstance().getGroupManager().lookupGroup(v))) {
                    throw new xactSysdbException(v + " is already a member of " + id, 3);
                }
                if (um.exists(v)) {
                    g.addMember(um.lookupUser(v));
                } else {
                    g.addMember(FndnGroupFactory.getInstance().getGroupManager().lookupGroup(v));
                }
            } else if (p.node.endsWith("Privilege")) {
                Group g = FndnGroupFactory.getInstance().getGroupManager().lookupGroup(id);
                com.cisco.aesop.usermanagement2.privileges.Privilege pr =
                    com.cisco.aesop.usermanagement2.factory.FndnPrivilegeFactory.getInstance()
                    .getPrivilegeManager().lookupPrivilege(v);
                if (p.node.startsWith("Add")) {
                    g.addPrivilege(pr);
                } else {
                    g.removePrivilege(pr);
                }
            } else if (a.startsWith("user")) {
                User u = FndnUserFactory.getInstance().getUserManager().lookupUser(id);
                if (a.equals("userPassword")) {
                    PasswordID pw = new PasswordID(v, 0);
                    pw.validate();
                    u.setPassword(pw);
                } else if (a.equals("userPin")) {
                    PinID pin = new PinID(v, 0);
                    pin.validate();
                    u.setPIN(pin);
                } else if (a.equals("userPasswordGen")) {
                    u.setPasswordGenerated(val.int32() == 0);
                } else if (a.equals("userPinGen")) {
                    u.setPINGenerated(val.int32() == 0);
                }
                set(p.path, p.node, a, "");
                return;
            } else if (p.node.equals("Name") && p.path.startsWith(USERS + "/")) {
                String given = get(p.path, "Name", "givenName"), sur = get(p.path, "Name", "surname");
                set(p.path, "AutoAttendantProfile", "keyPadMapping", keypad(sur + given));
                set(p.path, "AutoAttendantProfile", "keyPadMappingFirstLast", keypad(given + sur));
            }
        } catch (UMBaseException e) {
            throw new xactSysdbException(e.getMessage(), 100);
        } catch (xactSysdbException e) {
            throw e;
        } catch (sysdbException e) {
            throw new nativeSysdbException(e.getMessage());
        }
        save();
    }
}

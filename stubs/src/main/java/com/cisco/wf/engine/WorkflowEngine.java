// Stands in for the call/workflow engine: keeps its configuration under /sw/apps/wf/ccnapps in sysdb, answers the add/del requests and the call-control version query written there, keeps scripts and prompts as files, and serves its RMI names.
package com.cisco.wf.engine;

import com.cisco.aesop.aesoputil.CalendarHelper;
import com.cisco.aesop.script2.SEScriptTree;
import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.nativeSysdbException;
import com.cisco.aesop.sysdb.sysdbAttr;
import com.cisco.aesop.sysdb.sysdbDir;
import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.sysdbNode;
import com.cisco.aesop.sysdb.sysdbProducer;
import com.cisco.aesop.sysdb.sysdbProvider;
import com.cisco.aesop.sysdb.xactSysdbException;
import com.cisco.aesop.wfee.RemoteSubsystemEE;
import com.cisco.aesop.wfee.WFEEException;
import com.cisco.wf.subsystems.corereporting.CoreRemoteReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkflowEngine implements sysdbProvider {
    static final String WF = "/sw/apps/wf/";
    static final String APPS = WF + "ccnapps/applications/craAesop/applications";
    static final String CFG = WF + "ccnapps/configurations/craAesop/ccnwfapp";
    static final String SCRIPTS = WF + "ccnapps/workflows/craAesop/active";
    static final String PROMPTS = WF + "ccnapps/prompts/user";
    static final String DSN = WF + "ccnapps/applications/craAesop/dsn";
    static final String TMP_SCRIPTS = "/tmp/scripts/";
    /** The engine's files per language: sysdb directory, request node, folder the callers exchange files in. */
    static final String[][] FILES = { { PROMPTS, "aePromptDir", "/tmp/prompts/" },
        { WF + "ccnapps/documents/template/user", "aeTemplateDir", "/tmp/documents/" },
        { WF + "ccnapps/documents/tiff/user", "aeTiffDir", "/tmp/documents/" },
        { WF + "ccnapps/documents/generic/user", "aeGenericDir", "/tmp/documents/" } };

    /** "template name" -> attrList xml of an entry the engine creates */
    private static final HashMap templates = new HashMap();
    /** "dir|node" -> the producer that attached the node, so "del" can detach it */
    private static final HashMap nodes = new HashMap();
    private static int sessions;
    private static Object[] remotes;

    /** What this provider answers for (apps, app, scripts, files, dsn, schedules, holidays, holidayCmd, triggers, trigger) and where. */
    private final String kind, dir;

    WorkflowEngine(String kind, String dir) { this.kind = kind; this.dir = dir; }

    /** Loads the configuration, brings back the stored scripts and prompts, serves the requests and the RMI names. */
    public static synchronized void start() throws Exception {
        InputStream in = WorkflowEngine.class.getResourceAsStream("ccnapps.xml");
        String xml = new String(in.readAllBytes(), "ISO-8859-1");
        in.close();
        Matcher m = Pattern.compile("<attrList (dir|template)=\"([^\"]*)\">(.*?)</attrList>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String list = "<attrList>" + m.group(3) + "</attrList>";
            if (m.group(1).equals("template")) {
                templates.put(m.group(2), list);
                continue;
            }
            sysdbProducer p = new sysdbProducer(m.group(2));
            p.node_attach(list);
            Matcher n = Pattern.compile("<node>([^<]*)</node>").matcher(list);
            while (n.find())
                nodes.put(m.group(2) + "|" + n.group(1), p);
            if (m.group(2).startsWith(APPS + "/"))
                p.node_handle("app", new WorkflowEngine("app", m.group(2)));
            if (m.group(2).startsWith(SCRIPTS + "/")) {
                // a built-in script's file: a blank placeholder
                store(SCRIPTS).mkdirs();
                store(m.group(2)).createNewFile();
            }
        }
        for (int i = 0; i < CalendarHelper.ALLYEARS.length; i++)
            new sysdbProducer(CFG + "/holidays/" + CalendarHelper.ALLYEARS[i]);
        new sysdbProducer(CFG + "/holidays/fixed");
        handle(APPS, "aeApplicationDir", "apps");
        handle(SCRIPTS, "aeScriptDir", "scripts");
        handle(CFG, "businessSchedule", "schedules");
        handle(CFG + "/holidays", "holidayAddDelNode", "holidays");
        handle(CFG + "/triggers/sip", "aeSipTrgDir", "triggers");
        handle(CFG + "/triggers/jtapi", "aeJtapiTrgDir", "triggers");
        handle(CFG + "/triggers/http", "aeHttpTrgDir", "triggers");
        handle(DSN, "aeDsnDir", "dsn");
        handle(CFG + "/wfrmcm/hrdm", "wfhrdb", "hrdb");
        handle(WF + "ccnapps/runtime/callmanager", "queryversioninfo", "callmanager");
        String[] langs = get("/sw/limits", "global", "installed_languages").split(",");
        for (int f = 0; f < FILES.length; f++)
            for (int i = 0; i < langs.length; i++) {
                String dir = FILES[f][0] + "/" + langs[i].trim();
                HashMap v = new HashMap();
                v.put("?NODE?", FILES[f][1]);
                attach(dir, "files", FILES[f][1], v);
                handle(dir, FILES[f][1], "files");
                File[] stored = store(dir).listFiles();
                for (int j = 0; stored != null && j < stored.length; j++)
                    registerFile(dir, stored[j].getName());
            }
        File[] stored = store(SCRIPTS).listFiles();
        for (int i = 0; stored != null && i < stored.length; i++)
            registerScript(stored[i].getName());
        Registry r;
        try {
            r = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        } catch (RemoteException e) {
            r = LocateRegistry.getRegistry("127.0.0.1");
        }
        remotes = new Object[] { new EE(), new Report() };
        try {
            r.rebind("com.cisco.aesop.wfee.RemoteSubsystemEE", (EE) remotes[0]);
            r.rebind("com.cisco.wf.subsystems.corereporting.CoreRemoteReport", (Report) remotes[1]);
        } catch (RemoteException e) {
            System.err.println("workflow engine: RMI names not bound (registry on port 1099 not ours): " + e.getMessage());
        }
    }

    private static void handle(String dir, String node, String kind) throws nativeSysdbException {
        new sysdbProducer(dir).node_handle(node, new WorkflowEngine(kind, dir));
    }

    /** Creates the nodes of a template in dir; ?NAME? in the template becomes name. */
    private static sysdbProducer attach(String dir, String template, String name, HashMap vars) throws nativeSysdbException {
        vars.put("?NAME?", name);
        sysdbProducer p = new sysdbProducer(dir);
        p.node_attach((String) templates.get(template), vars);
        nodes.put(dir + "|" + name, p);
        return p;
    }

    private static void detach(String dir, String node) throws nativeSysdbException {
        sysdbProducer p = (sysdbProducer) nodes.remove(dir + "|" + node);
        if (p != null)
            p.node_detach();
    }

    static boolean isDir(String dir) {
        try {
            new sysdbDir(dir);
            return true;
        } catch (nativeSysdbException e) {
            return false;
        }
    }

    static boolean isNode(String dir, String node) {
        try {
            return node(dir, node) != null;
        } catch (nativeSysdbException e) {
            return false;
        }
    }

    static String get(String dir, String node, String attr) throws sysdbException {
        return new sysdbAttr(new sysdbDir(dir), node, attr).get(attrType.STR).str();
    }

    static void set(String dir, String node, String attr, attrValue v) throws sysdbException {
        new sysdbAttr(new sysdbDir(dir), node, attr).set(v);
    }

    /** The folder under the data folder that holds the files of a sysdb directory. */
    static File store(String dir) {
        return new File(System.getProperty("aesop.data", "data"), dir.substring(WF.length()));
    }

    private static HashMap vars(File f) {
        HashMap v = new HashMap();
        v.put("?DATE?", new Date(f.lastModified()).toString());
        v.put("?LENGTH?", String.valueOf(f.length()));
        return v;
    }

    /** Registers a stored script file in sysdb, or refreshes its size and date. */
    static void registerScript(String name) throws sysdbException {
        File f = new File(store(SCRIPTS), name);
        if (!isDir(SCRIPTS + "/" + name)) {
            attach(SCRIPTS + "/" + name, "script", "script", vars(f));
            return;
        }
        set(SCRIPTS + "/" + name, "script", "lastModifiedDate", new attrValue(new Date(f.lastModified()).toString()));
        set(SCRIPTS + "/" + name, "script", "length", new attrValue((int) f.length()));
    }

    static void registerFile(String dir, String name) throws sysdbException {
        File f = new File(store(dir), name);
        if (!isNode(dir, name)) {
            attach(dir, "file", name, vars(f));
            return;
        }
        set(dir, name, "lastModifiedDate", new attrValue(new Date(f.lastModified()).toString()));
        set(dir, name, "length", new attrValue((int) f.length()));
    }

    static void copy(File from, File to, String missing) throws xactSysdbException {
        if (!from.isFile())
            throw new xactSysdbException(missing + ": " + from.getName(), 11);
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new xactSysdbException(e.toString(), 4);
        }
    }

    public void startup(sysdbProducer prod) { }

    public attrValue get(sysdbProducer prod, sysdbAttr attr, attrValue currval) throws xactSysdbException, nativeSysdbException {
        if (!kind.equals("holidays") || !attr.name().equals("getSession"))
            return null;
        String path;
        synchronized (WorkflowEngine.class) {
            path = CFG + "/holidaySessions/" + (++sessions);
        }
        new sysdbProducer(path).node_attach((String) templates.get("holidayCmd"));
        new sysdbProducer(path).node_handle("holidayCmdNode", new WorkflowEngine("holidayCmd", path));
        return new attrValue(path);
    }

    public boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
        String v = val.str(), a = attr.name();
        if (kind.equals("app") && a.equals("script") && v.length() > 0 && !isDir(SCRIPTS + "/" + v))
            throw new xactSysdbException("Script Does not Exist: " + v, 11);
        if (kind.equals("trigger") && a.equals("applicationName") && v.length() > 0 && !v.equals("noapp") && !isDir(APPS + "/" + v))
            throw new xactSysdbException("Trigger Config Error: no application " + v, 16);
        return true;
    }

    public void commit(sysdbProducer prod, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException {
        try {
            synchronized (WorkflowEngine.class) {
                request(attr.name(), val.str());
            }
        } catch (xactSysdbException e) {
            throw e;
        } catch (nativeSysdbException e) {
            throw e;
        } catch (sysdbException e) {
            throw new xactSysdbException(e.getMessage(), 4);
        }
    }

    private void request(String op, String name) throws sysdbException {
        if (kind.equals("apps")) {
            if (op.startsWith("add")) {
                if (isDir(APPS + "/" + name))
                    throw new xactSysdbException("Application already Exist: " + name, 13);
                HashMap v = new HashMap();
                v.put("?PRIV?", op.equals("addivr") ? "2" : "1");
                v.put("?TYPE?", op.equals("addivr") ? "ivr" : "aa");
                attach(APPS + "/" + name, "app", "app", v).node_handle("app", new WorkflowEngine("app", APPS + "/" + name));
            } else if (op.startsWith("del") && isDir(APPS + "/" + name)) {
                new sysdbProducer(APPS + "/" + name).rmdir();
            }
        } else if (kind.equals("app") && op.equals("aeEnd")) {
            typeCfgVars();
        } else if (kind.equals("app") && op.equals("script") && isNode(SCRIPTS + "/" + name, "cfgVarsType")) {
            // the application takes the config variables its script declares
            for (com.cisco.aesop.sysdb.Iterator i = node(SCRIPTS + "/" + name, "cfgVarsType").attr_iterator(); i.hasNext();) {
                String var = ((sysdbAttr) i.next()).name();
                HashMap v = new HashMap();
                v.put("?TYPE?", get(SCRIPTS + "/" + name, "cfgVarsType", var));
                if (!has(dir, "cfgVars", var))
                    attach(dir, "cfgVar", var, v);
            }
        } else if (kind.equals("hrdb") && op.equals("aeEnd")) {
            String on = get(dir, "wfhrdb", "DBEnableConfig");
            set(dir, "wfhrdb", "DBEnabled", new attrValue(Integer.parseInt(on)));
            if (on.equals("1"))
                set(dir, "wfhrdb", "DBEverEnabled", new attrValue(1));
        } else if (kind.equals("callmanager") && op.equals("ccm-address")) {
            int v = -1;
            try (java.net.Socket ccm = new java.net.Socket()) {
                ccm.connect(new java.net.InetSocketAddress(name, Integer.getInteger("aesop.axl.port", 80).intValue()), 5000);
                v = Integer.parseInt(get(dir, "versioninfo", "majorversion"));
            } catch (java.io.IOException e) {
            }
            set(dir, "queryversioninfo", "majorversion", new attrValue(v));
        } else if (kind.equals("triggers")) {
            String type = dir.substring(dir.lastIndexOf('/') + 1);
            String path = dir + "/" + (type.equals("http") ? name : com.cisco.aesop.wfutil.WFTriggerUtils.sysdbEncodeTrigger(name));
            if (op.equals("add")) {
                if (isDir(path))
                    throw new xactSysdbException("Trigger Config Error: " + name + " exists", 16);
                HashMap v = new HashMap();
                v.put("?NODE?", type.substring(0, 1) + "Trigger");
                attach(path, "trigger", "trigger", v).node_handle(type.substring(0, 1) + "Trigger", new WorkflowEngine("trigger", path));
            } else if (op.equals("del") && isDir(path)) {
                new sysdbProducer(path).rmdir();
            }
        } else if (kind.equals("schedules")) {
            String bh = CFG + "/BusinessHours";
            if (op.equals("add")) {
                if (isNode(bh, name))
                    throw new xactSysdbException("schedule exists: " + name, 1);
                attach(bh, "schedule", name, new HashMap());
            } else if (op.equals("del")) {
                detach(bh, name);
            }
        } else if (kind.equals("holidays")) {
            if (op.equals("releaseSession")) {
                new sysdbProducer(name).rmdir();
                return;
            }
            String year = CFG + "/holidays/" + CalendarHelper.yearToString(name.substring(4)), mmdd = name.substring(0, 4);
            if (op.equals("add")) {
                // mmdd must be a day of that year; a fixed holiday is checked in a leap year
                try {
                    java.time.LocalDate.parse((name.substring(4).equals("fixed") ? "2000" : name.substring(4)) + "-" + mmdd.substring(0, 2) + "-" + mmdd.substring(2));
                } catch (java.time.DateTimeException e) {
                    throw new xactSysdbException("not a date: " + name, 1);
                }
                if (isNode(year, mmdd))
                    throw new xactSysdbException("holiday exists: " + name, 1);
                attach(year, "holiday", mmdd, new HashMap());
            } else if (op.equals("del")) {
                detach(year, mmdd);
            }
        } else if (kind.equals("holidayCmd") && op.equals("doCmd")) {
            String from = CFG + "/holidays/" + CalendarHelper.yearToString(get(dir, "holidayCmdNode", "param1"));
            String to = CFG + "/holidays/" + CalendarHelper.yearToString(get(dir, "holidayCmdNode", "param2"));
            new sysdbProducer(to);
            String[] days = nodes(from);
            for (int i = 0; i < days.length; i++)
                if (!isNode(to, days[i])) {
                    attach(to, "holiday", days[i], new HashMap());
                    set(to, days[i], "description", new attrValue(get(from, days[i], "description")));
                }
        } else if (kind.equals("scripts")) {
            File f = new File(store(SCRIPTS), name);
            if (op.equals("add")) {
                copy(new File(TMP_SCRIPTS, name), f, "Script Does not Exist");
                registerScript(name);
            } else if (op.equals("get")) {
                copy(f, new File(TMP_SCRIPTS, name), "Script Does not Exist");
            } else if (op.equals("del") && isDir(SCRIPTS + "/" + name)) {
                if (new sysdbAttr(new sysdbDir(SCRIPTS + "/" + name), "script", "aeAccess").get(attrType.INT32).int32() == 0)
                    throw new xactSysdbException("system script " + name + " cannot be deleted", 4);
                f.delete();
                new sysdbProducer(SCRIPTS + "/" + name).rmdir();
            }
        } else if (kind.equals("files")) {
            fileRequest(op, name);
        } else if (kind.equals("dsn")) {
            if (op.equals("add") && !isDir(DSN + "/" + name))
                attach(DSN + "/" + name, "dsn", "dsn", new HashMap());
            else if (op.equals("del") && isDir(DSN + "/" + name))
                new sysdbProducer(DSN + "/" + name).rmdir();
        }
    }

    private void fileRequest(String op, String name) throws sysdbException {
        File f = new File(store(dir), name);
        String tmp = null;
        for (int i = 0; i < FILES.length; i++)
            if (dir.startsWith(FILES[i][0] + "/"))
                tmp = FILES[i][2];
        if (op.equals("add")) {
            copy(new File(tmp, name), f, "no such file");
            registerFile(dir, name);
        } else if (op.equals("get")) {
            copy(f, new File(tmp, name), "no such file");
        } else if (op.equals("del")) {
            f.delete();
            detach(dir, name);
        } else if (op.equals("rename")) {
            String[] n = name.split("#", 2);
            File to = new File(store(dir), n[1]);
            if (n.length < 2 || to.exists() || !new File(store(dir), n[0]).renameTo(to))
                throw new xactSysdbException("cannot rename " + name, 4);
            detach(dir, n[0]);
            registerFile(dir, n[1]);
        }
    }

    /** Gives each config variable of this application a type, the script's where it declares one. */
    private void typeCfgVars() throws sysdbException {
        if (!isNode(dir, "cfgVars"))
            return;
        String script = SCRIPTS + "/" + get(dir, "app", "script");
        for (com.cisco.aesop.sysdb.Iterator i = node(dir, "cfgVars").attr_iterator(); i.hasNext();) {
            String var = ((sysdbAttr) i.next()).name();
            if (!has(dir, "cfgVarsType", var))
                set(dir, "cfgVarsType", var, new attrValue(has(script, "cfgVarsType", var) ? get(script, "cfgVarsType", var) : String.class.getName()));
        }
    }

    static sysdbNode node(String dir, String node) throws nativeSysdbException {
        for (com.cisco.aesop.sysdb.Iterator i = new sysdbDir(dir).node_iterator(); i.hasNext();) {
            sysdbNode n = (sysdbNode) i.next();
            if (n.name().equals(node))
                return n;
        }
        throw new nativeSysdbException("no node " + dir + "/" + node);
    }

    static String[] nodes(String dir) throws nativeSysdbException {
        ArrayList l = new ArrayList();
        for (com.cisco.aesop.sysdb.Iterator i = new sysdbDir(dir).node_iterator(); i.hasNext();)
            l.add(((sysdbNode) i.next()).name());
        return (String[]) l.toArray(new String[l.size()]);
    }

    static boolean has(String dir, String node, String attr) {
        try {
            new sysdbAttr(new sysdbDir(dir), node, attr).typeof();
            return true;
        } catch (sysdbException e) {
            return false;
        }
    }

    /** The script editor's end of the engine: scripts it saves are stored trees, loaded back on edit. */
    static class EE extends UnicastRemoteObject implements RemoteSubsystemEE {
        EE() throws RemoteException { }

        public SEScriptTree loadScript(String name) throws WFEEException {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(store(SCRIPTS), name)));
                try {
                    return (SEScriptTree) in.readObject();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new WFEEException("cannot load script " + name + ": " + e, 1011);
            }
        }

        public void saveScript(SEScriptTree script) throws WFEEException {
            String name = script.getName() + ".aef";
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(b);
                out.writeObject(script);
                out.close();
                File f = new File(store(SCRIPTS), name);
                f.getParentFile().mkdirs();
                FileOutputStream o = new FileOutputStream(f);
                o.write(b.toByteArray());
                o.close();
                synchronized (WorkflowEngine.class) {
                    registerScript(name);
                }
            } catch (Exception e) {
                throw new WFEEException("cannot save script " + name + ": " + e, 1011);
            }
        }
    }

    /** The real-time report end: hands out a token for the report applet's connection. */
    static class Report extends UnicastRemoteObject implements CoreRemoteReport {
        final long token = UUID.randomUUID().getMostSignificantBits();

        Report() throws RemoteException { }

        public long getAuthenticationToken() { return token; }
    }
}

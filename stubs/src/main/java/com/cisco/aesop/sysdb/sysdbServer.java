// Stands in for the appliance's sysdb daemon: one store of dirs, nodes and typed attributes, shared
// by every process of the product over RMI on loopback (port: system property aesop.sysdb.port).
package com.cisco.aesop.sysdb;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class sysdbServer implements sysdbStore, sysdbRemote {
    public static final String PORT_PROPERTY = "aesop.sysdb.port";
    public static final int DEFAULT_PORT = 1199;
    static final String SETTINGS = "com/cisco/aesop/sysdb/platform.properties";

    private static sysdbStore store;
    private static Registry registry;
    private static final RMIServerSocketFactory LOOPBACK = new RMIServerSocketFactory() {
        public ServerSocket createServerSocket(int port) throws java.io.IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
    };

    static {
        if (System.getProperty("java.rmi.server.hostname") == null)
            System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    static class entry {
        attrType type;
        attrValue val, def;
    }

    /** dir path -> node name -> attr name -> entry */
    private final TreeMap dirs = new TreeMap();
    /** dir + "|" + node -> sysdbRemote[] of the producers serving it, in the order they came */
    private final HashMap handlers = new HashMap();

    sysdbServer() {
        mkdir("");
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(
                sysdbServer.class.getClassLoader().getResourceAsStream(SETTINGS), "ISO-8859-1"));
            for (String l; (l = r.readLine()) != null;) {
                l = l.trim();
                int eq = l.indexOf('=');
                if (l.length() == 0 || l.startsWith("#") || eq < 0)
                    continue;
                String key = norm(l.substring(0, eq).trim());
                String[] tv = (l.substring(eq + 1).trim() + " ").split(" ", 2);
                int a = key.lastIndexOf('/'), n = key.lastIndexOf('/', a - 1);
                declare(key.substring(0, n), key.substring(n + 1, a), key.substring(a + 1),
                        attrType.valueOf(tv[0]), tv[1].trim());
            }
            r.close();
        } catch (Exception e) {
            throw new RuntimeException("sysdb: cannot load " + SETTINGS + ": " + e, e);
        }
    }

    /** Starts the shared store in this process and serves it to the other processes on loopback. */
    public static synchronized void start() throws RemoteException {
        sysdbServer s = store instanceof sysdbServer ? (sysdbServer) store : new sysdbServer();
        int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT).intValue();
        registry = LocateRegistry.createRegistry(port, null, LOOPBACK);
        registry.rebind("sysdb", UnicastRemoteObject.exportObject(s, port, null, LOOPBACK));
        store = s;
    }

    /** The store: the one this process serves, else the platform's, else a private one. */
    static synchronized sysdbStore call() {
        if (store == null) {
            try {
                store = connect(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT).intValue());
            } catch (Exception e) {
                store = new sysdbServer();
            }
        }
        return store;
    }

    /** The store served on loopback at port; a lost connection makes the next call() reconnect. */
    static sysdbStore connect(int port) throws Exception {
        final sysdbRemote r = (sysdbRemote) LocateRegistry.getRegistry("127.0.0.1", port).lookup("sysdb");
        return (sysdbStore) Proxy.newProxyInstance(sysdbStore.class.getClassLoader(),
            new Class[] { sysdbStore.class }, new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                    try {
                        return r.call(m.getName(), a);
                    } catch (RemoteException e) {
                        synchronized (sysdbServer.class) { store = null; }
                        throw new nativeSysdbException("sysdb unreachable: " + e.getMessage());
                    }
                }
            });
    }

    /** Makes a producer's handler callable from the store's process. */
    static sysdbRemote export(sysdbRemote h) throws nativeSysdbException {
        if (call() instanceof sysdbServer)
            return h;
        try {
            return (sysdbRemote) UnicastRemoteObject.exportObject(h, 0, null, LOOPBACK);
        } catch (RemoteException e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    static String norm(String p) {
        p = ("/" + p).replaceAll("/+", "/");
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public Object call(String op, Object[] a) throws sysdbException {
        Method[] ms = sysdbStore.class.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (!ms[i].getName().equals(op))
                continue;
            try {
                return ms[i].invoke(this, a);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof sysdbException)
                    throw (sysdbException) e.getCause();
                throw new nativeSysdbException(String.valueOf(e.getCause()));
            } catch (IllegalAccessException e) {
                throw new nativeSysdbException(e.toString());
            }
        }
        throw new nativeSysdbException("sysdb: no operation " + op);
    }

    private LinkedHashMap dir(String dir) throws nativeSysdbException {
        LinkedHashMap d = (LinkedHashMap) dirs.get(dir);
        if (d == null)
            throw new nativeSysdbException("sysdb: no such directory: " + dir);
        return d;
    }

    private LinkedHashMap node(String dir, String node) throws nativeSysdbException {
        LinkedHashMap n = (LinkedHashMap) dir(dir).get(node);
        if (n == null)
            throw new nativeSysdbException("sysdb: no such node: " + dir + "/" + node);
        return n;
    }

    private entry entry(String dir, String node, String attr) throws nativeSysdbException {
        entry e = (entry) node(dir, node).get(attr);
        if (e == null)
            throw new nativeSysdbException("sysdb: no such attribute: " + dir + "/" + node + "/" + attr);
        return e;
    }

    private synchronized void declare(String dir, String node, String attr, attrType type, String def) {
        mkdir(dir);
        LinkedHashMap d = (LinkedHashMap) dirs.get(dir);
        LinkedHashMap n = (LinkedHashMap) d.get(node);
        if (n == null)
            d.put(node, n = new LinkedHashMap());
        entry e = (entry) n.get(attr);
        if (e == null) {
            n.put(attr, e = new entry());
            e.val = new attrValue(def).as(type);
        }
        e.type = type;
        e.def = new attrValue(def).as(type);
    }

    public synchronized String[] dirs(String dir) throws nativeSysdbException {
        dir(dir);
        ArrayList l = new ArrayList();
        for (java.util.Iterator i = dirs.tailMap(dir + "/").keySet().iterator(); i.hasNext();) {
            String k = (String) i.next();
            if (!k.startsWith(dir + "/"))
                break;
            if (k.indexOf('/', dir.length() + 1) < 0)
                l.add(k.substring(dir.length() + 1));
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    public synchronized String[] nodes(String dir) throws nativeSysdbException {
        return (String[]) dir(dir).keySet().toArray(new String[0]);
    }

    public synchronized String[] attrs(String dir, String node) throws nativeSysdbException {
        return (String[]) node(dir, node).keySet().toArray(new String[0]);
    }

    public synchronized attrType typeof(String dir, String node, String attr) throws nativeSysdbException {
        return entry(dir, node, attr).type;
    }

    public attrValue get(String dir, String node, String attr, boolean def) throws xactSysdbException, nativeSysdbException {
        entry e;
        sysdbRemote[] hs;
        synchronized (this) {
            e = entry(dir, node, attr);
            if (def)
                return e.def;
            if (e.type == attrType.COUNT)
                return e.val; // a counter is kept by the store itself
            if (dir.equals("/hw/cpu/cpu0") && attr.equals("uptime"))
                return new attrValue(java.lang.management.ManagementFactory.getRuntimeMXBean().getUptime() / 10);
            hs = handlers(dir + "|" + node);
        }
        attrValue v = null;
        for (int i = 0; i < hs.length && (v == null || v.v == null); i++)
            v = (attrValue) provider(hs[i], "get", dir, node, attr, e.val);
        if (v != null && v.v != null)
            e.val = v.as(e.type); // a provider's answer is kept: it returns null while unchanged
        return e.val;
    }

    public void set(String dir, String node, String attr, attrValue val) throws xactSysdbException, nativeSysdbException {
        entry e;
        sysdbRemote[] hs;
        synchronized (this) {
            LinkedHashMap n = (LinkedHashMap) dir(dir).get(node);
            if (n == null || !n.containsKey(attr)) {
                attrType t = val.v instanceof Integer ? attrType.INT32 : val.v instanceof Long ? attrType.INT64
                    : val.v instanceof Double ? attrType.FLOAT64 : val.v instanceof byte[] ? attrType.BIN : attrType.STR;
                declare(dir, node, attr, t, "");
            }
            e = entry(dir, node, attr);
            hs = handlers(dir + "|" + node);
        }
        attrValue v;
        try {
            v = val.as(e.type);
        } catch (RuntimeException x) {
            throw new xactSysdbException("sysdb: not a " + e.type + " value for " + dir + "/" + node + "/" + attr, -1);
        }
        for (int i = 0; i < hs.length; i++)
            if (!Boolean.TRUE.equals(provider(hs[i], "check", dir, node, attr, v)))
                throw new xactSysdbException("sysdb: value refused for " + dir + "/" + node + "/" + attr, -1);
        attrValue old;
        synchronized (this) {
            old = e.val;
            e.val = v;
        }
        if (hs.length > 0) {
            try {
                for (int i = 0; i < hs.length; i++)
                    provider(hs[i], "commit", dir, node, attr, v);
            } catch (sysdbException x) {
                synchronized (this) {
                    if (e.val == v)
                        e.val = old;
                }
                throw x;
            }
        }
    }

    public void increment(String dir, String node, String attr, int amount) throws xactSysdbException, nativeSysdbException {
        attrValue v;
        synchronized (this) {
            entry e = entry(dir, node, attr);
            v = new attrValue(e.val.int64() + amount).as(e.type);
            if (e.type == attrType.COUNT || !handlers.containsKey(dir + "|" + node)) {
                e.val = v;
                return;
            }
        }
        set(dir, node, attr, v);
    }

    /** Calls the producer serving dir/node; a producer whose process is gone is dropped. */
    private Object provider(sysdbRemote h, String op, String dir, String node, String attr, attrValue v)
            throws xactSysdbException, nativeSysdbException {
        try {
            return h.call(op, new Object[] { attr, v });
        } catch (RemoteException e) {
            synchronized (this) {
                ArrayList l = new ArrayList(java.util.Arrays.asList(handlers(dir + "|" + node)));
                if (l.remove(h))
                    handlers.put(dir + "|" + node, l.toArray(new sysdbRemote[l.size()]));
            }
            return op.equals("check") ? Boolean.TRUE : null;
        } catch (xactSysdbException e) {
            throw e;
        } catch (nativeSysdbException e) {
            throw e;
        } catch (sysdbException e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    public synchronized void mkdir(String dir) {
        for (int i = 0; i >= 0; i = dir.indexOf('/', i + 1)) {
            if (!dirs.containsKey(dir.substring(0, i)))
                dirs.put(dir.substring(0, i), new LinkedHashMap());
        }
        if (!dirs.containsKey(dir))
            dirs.put(dir, new LinkedHashMap());
    }

    public synchronized void rmdir(String dir) {
        dirs.remove(dir);
        dirs.keySet().removeAll(new ArrayList(dirs.subMap(dir + "/", dir + "0").keySet()));
        for (java.util.Iterator i = handlers.keySet().iterator(); i.hasNext();) {
            String k = (String) i.next();
            if (k.startsWith(dir + "|") || k.startsWith(dir + "/"))
                i.remove();
        }
    }

    public String[] attach(String dir, String xml) throws nativeSysdbException {
        LinkedHashSet nodes = new LinkedHashSet();
        try {
            NodeList l = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml.trim()))).getElementsByTagName("attrDecl");
            for (int i = 0; i < l.getLength(); i++) {
                Element d = (Element) l.item(i);
                String type = d.getAttribute("type");
                String node = text(d, "node");
                declare(dir, node, text(d, "attr"), type.length() == 0 ? attrType.STR : attrType.valueOf(type),
                        text(d, "value"));
                nodes.add(node);
            }
        } catch (Exception e) {
            throw new nativeSysdbException("sysdb: bad node schema for " + dir + ": " + e);
        }
        return (String[]) nodes.toArray(new String[nodes.size()]);
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    public synchronized void detach(String dir, String[] nodes) throws nativeSysdbException {
        for (int i = 0; i < nodes.length; i++) {
            dir(dir).remove(nodes[i]);
            handlers.remove(dir + "|" + nodes[i]);
        }
    }

    public synchronized void handle(String dir, String node, sysdbRemote provider) throws nativeSysdbException {
        node(dir, node);
        sysdbRemote[] hs = handlers(dir + "|" + node), all = new sysdbRemote[hs.length + 1];
        System.arraycopy(hs, 0, all, 0, hs.length);
        all[hs.length] = provider;
        handlers.put(dir + "|" + node, all);
    }

    /** The producers serving a node, none when it has none. */
    private synchronized sysdbRemote[] handlers(String key) {
        sysdbRemote[] hs = (sysdbRemote[]) handlers.get(key);
        return hs == null ? new sysdbRemote[0] : hs;
    }
}

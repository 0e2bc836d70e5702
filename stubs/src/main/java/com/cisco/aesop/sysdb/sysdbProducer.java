// Stands in for the sysdb client library's producer: attaches node schemas in a directory and serves them through a sysdbProvider.
package com.cisco.aesop.sysdb;

import java.util.HashMap;

public class sysdbProducer {
    private final sysdbDir dir;
    private String[] nodes = new String[0];

    public sysdbProducer(String path) throws nativeSysdbException {
        dir = new sysdbDir(sysdbServer.norm(path), true);
        sysdbServer.call().mkdir(dir.path);
    }

    public sysdbDir dir() { return dir; }

    public void node_attach(String xml) throws nativeSysdbException {
        String[] n = sysdbServer.call().attach(dir.path, xml);
        String[] all = new String[nodes.length + n.length];
        System.arraycopy(nodes, 0, all, 0, nodes.length);
        System.arraycopy(n, 0, all, nodes.length, n.length);
        nodes = all;
    }

    /** Attaches xml after replacing each key of vars (e.g. "?NODE?") by its value. */
    public void node_attach(String xml, HashMap vars) throws nativeSysdbException {
        for (java.util.Iterator i = vars.keySet().iterator(); i.hasNext();) {
            Object k = i.next();
            xml = xml.replace(String.valueOf(k), String.valueOf(vars.get(k)));
        }
        node_attach(xml);
    }

    public void node_handle(String node, sysdbProvider provider) throws nativeSysdbException {
        node_handle(node, provider, null, 1);
    }

    public void node_handle(String node, sysdbProvider provider, String name) throws nativeSysdbException {
        node_handle(node, provider, name, 1);
    }

    /** From now on provider serves get/check/commit of node, for every process on the store. */
    public void node_handle(String node, sysdbProvider provider, String name, int threads) throws nativeSysdbException {
        sysdbServer.call().handle(dir.path, node, sysdbServer.export(new handler(node, provider)));
        try {
            provider.startup(this);
        } catch (xactSysdbException e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }

    public void node_detach() throws nativeSysdbException {
        sysdbServer.call().detach(dir.path, nodes);
        nodes = new String[0];
    }

    public void rmdir() throws nativeSysdbException { sysdbServer.call().rmdir(dir.path); }

    public void relse() throws nativeSysdbException { }

    /** Receives the store's calls for one node and hands them to the provider. */
    class handler implements sysdbRemote {
        final String node;
        final sysdbProvider provider;

        handler(String node, sysdbProvider provider) { this.node = node; this.provider = provider; }

        public Object call(String op, Object[] a) throws sysdbException {
            sysdbAttr attr = new sysdbAttr(dir, node, (String) a[0]);
            attrValue v = (attrValue) a[1];
            if (op.equals("get"))
                return provider.get(sysdbProducer.this, attr, v);
            if (op.equals("check"))
                return Boolean.valueOf(provider.check(sysdbProducer.this, attr, v));
            provider.commit(sysdbProducer.this, attr, v);
            return null;
        }
    }
}

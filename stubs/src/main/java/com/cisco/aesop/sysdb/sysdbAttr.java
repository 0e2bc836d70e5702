// Stands in for the sysdb client library's handle on one attribute of a node.
package com.cisco.aesop.sysdb;

public class sysdbAttr {
    final sysdbDir dir;
    final String node, name;

    public sysdbAttr(sysdbDir dir, String node, String name) throws nativeSysdbException {
        this.dir = dir;
        this.node = node;
        this.name = name;
        sysdbServer.call().attrs(dir.path, node); // opens in a node the store holds; a set may add the attribute
    }

    public String name() throws nativeSysdbException { return name; }

    public void relse() throws nativeSysdbException { }

    public attrType typeof() throws nativeSysdbException { return sysdbServer.call().typeof(dir.path, node, name); }

    public attrValue get(attrType type) throws xactSysdbException, nativeSysdbException {
        return sysdbServer.call().get(dir.path, node, name, false);
    }

    public void getcopy(attrType type, attrValue into) throws xactSysdbException, nativeSysdbException {
        into.v = get(type).v;
    }

    public attrValue def(attrType type) throws xactSysdbException, nativeSysdbException {
        return sysdbServer.call().get(dir.path, node, name, true);
    }

    public void set(attrValue val) throws xactSysdbException, nativeSysdbException {
        sysdbServer.call().set(dir.path, node, name, val);
    }

    public void increment() throws nativeSysdbException { increment(1); }

    public void increment(int amount) throws nativeSysdbException {
        try {
            sysdbServer.call().increment(dir.path, node, name, amount);
        } catch (xactSysdbException e) {
            throw new nativeSysdbException(e.getMessage());
        }
    }
}

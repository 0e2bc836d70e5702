// Stands in for the sysdb client library's access handle on one directory: get/set by node and attribute.
package com.cisco.aesop.sysdb;

public class sysdbAccess {
    private final sysdbDir dir;

    public sysdbAccess(String path) throws nativeSysdbException { dir = new sysdbDir(path); }

    public attrValue get(String node, String attr, attrType type) throws xactSysdbException, nativeSysdbException {
        return new sysdbAttr(dir, node, attr).get(type);
    }

    public attrValue def(String node, String attr, attrType type) throws xactSysdbException, nativeSysdbException {
        return new sysdbAttr(dir, node, attr).def(type);
    }

    public void set(String node, String attr, attrValue val) throws xactSysdbException, nativeSysdbException {
        new sysdbAttr(dir, node, attr).set(val);
    }

    public Iterator node_iterator() throws nativeSysdbException { return dir.node_iterator(); }

    public Iterator dir_iterator() throws nativeSysdbException { return dir.child_iterator(); }

    public void relse() throws nativeSysdbException { }
}

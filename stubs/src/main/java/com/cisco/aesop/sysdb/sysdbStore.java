// Stands in for the sysdb daemon's operations on the shared store (paths are "/a/b" directories).
package com.cisco.aesop.sysdb;

interface sysdbStore {
    String[] dirs(String dir) throws nativeSysdbException;
    String[] nodes(String dir) throws nativeSysdbException;
    String[] attrs(String dir, String node) throws nativeSysdbException;
    attrType typeof(String dir, String node, String attr) throws nativeSysdbException;
    attrValue get(String dir, String node, String attr, boolean def) throws xactSysdbException, nativeSysdbException;
    void set(String dir, String node, String attr, attrValue val) throws xactSysdbException, nativeSysdbException;
    void increment(String dir, String node, String attr, int amount) throws xactSysdbException, nativeSysdbException;
    void mkdir(String dir) throws nativeSysdbException;
    void rmdir(String dir) throws nativeSysdbException;
    String[] attach(String dir, String xml) throws nativeSysdbException;
    void detach(String dir, String[] nodes) throws nativeSysdbException;
    void handle(String dir, String node, sysdbRemote provider) throws nativeSysdbException;
}

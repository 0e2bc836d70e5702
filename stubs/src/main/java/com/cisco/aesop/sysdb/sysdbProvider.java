// Stands in for the sysdb client library's callback interface of a node's producer.
package com.cisco.aesop.sysdb;

public interface sysdbProvider {
    void startup(sysdbProducer prod) throws xactSysdbException, nativeSysdbException;
    attrValue get(sysdbProducer prod, sysdbAttr attr, attrValue currval) throws xactSysdbException, nativeSysdbException;
    boolean check(sysdbProducer prod, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException;
    void commit(sysdbProducer prod, sysdbAttr attr, attrValue val) throws xactSysdbException, nativeSysdbException;
}

// Stands in for the sysdb client library's exception for a missing path or a store failure.
package com.cisco.aesop.sysdb;

public class nativeSysdbException extends sysdbException {
    public nativeSysdbException(String msg) { super(msg); }
}

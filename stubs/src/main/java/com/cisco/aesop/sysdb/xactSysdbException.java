// Stands in for the sysdb client library's exception for a refused transaction (check/commit).
package com.cisco.aesop.sysdb;

public class xactSysdbException extends sysdbException {
    private int errcode;

    public xactSysdbException(String msg) { this(msg, 0); }
    public xactSysdbException(String msg, int errcode) { super(msg); this.errcode = errcode; }

    public int errcode() { return errcode; }
}

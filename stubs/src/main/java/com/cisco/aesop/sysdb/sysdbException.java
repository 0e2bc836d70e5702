// Stands in for the sysdb client library's base exception.
package com.cisco.aesop.sysdb;

public class sysdbException extends Exception {
    public sysdbException(String msg) { super(msg); }
}

// Stands in for the accounting (RADIUS) client library's exception.
package com.cisco.aesop.aaa.acct.request;

public class FndnAcctException extends Exception {
    public FndnAcctException(String msg) {
        super(msg);
    }
}

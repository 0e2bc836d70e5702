package com.cisco.aesop.dbclient;

/**
 * A database error: a failed connection, statement or large-object operation.
 */
public class DBException extends Exception {

    public DBException() {
        super();
    }

    public DBException(String msg) {
        super(msg);
    }

    public DBException(String msg, Throwable cause) {
        super(msg, cause);
    }
}

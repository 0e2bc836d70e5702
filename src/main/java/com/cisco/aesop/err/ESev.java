/*
 * Fixed severities for error reports: the private constructor allows only these six instances, so
 * they compare by identity and print as their label.
 */
package com.cisco.aesop.err;

/**
 * The severity of an error report.
 */
public class ESev {

    public static final ESev CRASH = new ESev("CRASH");
    public static final ESev ERROR = new ESev("ERROR");
    public static final ESev WARN = new ESev("WARN");
    public static final ESev NOTICE = new ESev("NOTICE");
    public static final ESev INFO = new ESev("INFO");
    public static final ESev DEBUG = new ESev("DEBUG");

    private final String name;

    private ESev(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}

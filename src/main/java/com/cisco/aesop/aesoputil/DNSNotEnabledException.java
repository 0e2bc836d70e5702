package com.cisco.aesop.aesoputil;

/**
 * A host name was given while no DNS server is configured.
 */
public class DNSNotEnabledException extends Exception {
    public DNSNotEnabledException(String msg) {
        super(msg);
    }
}

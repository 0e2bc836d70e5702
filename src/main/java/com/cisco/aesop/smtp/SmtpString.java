/*
 * Lower-cases a string once so indexOf and startsWith match case-insensitively against lower-cased
 * arguments.
 */
package com.cisco.aesop.smtp;

/**
 * Lower-cased string wrapper for case-insensitive matching.
 */
public class SmtpString {

	String string = null;

    public SmtpString(String s) {
        // A null argument throws NullPointerException here.
        string = s.toLowerCase();
    }

    public int indexOf(String s) {
        return string.indexOf(s.toLowerCase());
    }

    public boolean startsWith(String s) {
        return string.startsWith(s.toLowerCase());
    }
}

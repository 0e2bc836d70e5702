package com.cisco.aesop.scheduler;

/**
 * A LocalTime that holds no time was read.
 */
public class TimeNotInitializedException extends Exception {
    public TimeNotInitializedException(String msg) {
        super(msg);
    }
}

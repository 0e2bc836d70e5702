package com.cisco.aesop.cli;

/**
 * Thrown by a command to fail with a message; the shell prints it as an error.
 */
public class ExecException extends RuntimeException {
    public ExecException(String msg) {
        super(msg);
    }
}

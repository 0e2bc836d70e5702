// Stands in for the workflow engine's VVE media subsystem: its error.
package com.cisco.aesop.wf.vve;

public class VVEException extends Exception {
    public VVEException(String message) {
        super(message);
    }
}

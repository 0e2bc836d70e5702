// Stands in for the workflow engine's script-editor subsystem error, with its error code.
package com.cisco.aesop.wfee;

public class WFEEException extends Exception {
    private final int errorCode;

    public WFEEException(String msg, int errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}

package com.cisco.aesop.usermanagement2.ucid;

/**
 * A user-interface command id: a command of one user interface (1 = CLI) that an operation
 * permits.
 */
public class UCID {
    private String name;
    private int uiType;

    public UCID(String name, int uiType) {
        this.name = name;
        this.uiType = uiType;
    }

    public String name() {
        return name;
    }

    public int getUIType() {
        return uiType;
    }

    public String toString() {
        return name;
    }
}

package com.cisco.aesop.cli;

import com.cisco.aesop.cli.security.AaaSession;

/**
 * Where the session stands: the mode it is in, the state it came from, and the mode's argument.
 * Packages subclass it to carry what their submode edits.
 */
public class ModeState {
    ModeState parent;
    GramMode mode;
    Object property;
    String sort;
    AaaSession session;

    public ModeState(ModeState parent) {
        this(parent, parent == null ? null : parent.mode);
    }

    public ModeState(ModeState parent, GramMode mode) {
        this.parent = parent;
        this.mode = mode;
        if (parent != null)
            session = parent.session;
    }

    /** The state this one was entered from. */
    public ModeState pop() {
        return parent;
    }

    /** The argument the mode was entered with (for example a task id). */
    public Object getProperty() {
        return property;
    }

    /** running-config sort prefix of the lines given in this mode. */
    public String getsort() {
        return sort != null ? sort : parent == null ? "" : parent.getsort();
    }

    public AaaSession cred() {
        return session;
    }

    public boolean isCorrectMoniker(String modeName) {
        return mode != null && mode.name.equals(modeName);
    }

    /** Formats a running-config line given in this mode: indented in a mode below config. */
    public String format(String line) {
        return parent != null && parent.mode != null && parent.mode != mode && !parent.mode.name.equals("exec") ? " " + line : line;
    }
}

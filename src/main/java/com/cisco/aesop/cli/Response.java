package com.cisco.aesop.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * What a command returns: status 1 = ok, 3 = error (with msg); or the state to go on in, with
 * running-config lines from nvgen, their phase and sort key.
 */
public class Response {
    public static final Response OK = new Response(1);

    int status;
    String msg;
    ModeState state;
    List lines;
    int phase;
    String sortKey;

    public Response(int status) {
        this.status = status;
    }

    public Response(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public Response(ModeState state) {
        this(1);
        this.state = state;
    }

    public Response(ModeState state, String line, int phase, String sortKey) {
        this(state, new ArrayList(), phase, sortKey);
        lines.add(line);
    }

    public Response(ModeState state, List lines, int phase, String sortKey) {
        this(state);
        this.lines = lines;
        this.phase = phase;
        this.sortKey = sortKey;
    }

    public boolean success() {
        return status == 1;
    }

    /** The mode to go on in after this response, given the current one. */
    public GramMode mode(GramMode current) {
        return state == null ? current : state.mode;
    }
}

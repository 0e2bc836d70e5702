/*
 * Test grammar command whose eval, noeval and nvgen share one static value: eval stores the second
 * token unless the first word is sub or valid, noeval clears it, and nvgen emits a value line only
 * while it is set.
 */
package com.cisco.aesop.cli;

import java.util.List;

/**
 * Command of the test grammar: "value n" sets value, "valid w" prints w and closes its output,
 * "sub" enters mode sub, "inner" in it.
 */
public class cmd_test implements ConfigCommand {
    static String value;

    public Object clone() {
        return this;
    }

    public Response eval(ModeState ms, Gram g, List tokens, List words, TtyDriver tty) {
        if (words.get(0).equals("sub"))
            return new Response(new ModeState(ms, g.getMode("sub")));
        if (words.get(0).equals("valid")) {
            java.io.PrintWriter pw = new java.io.PrintWriter(tty.getOutput());
            pw.print(tokens.get(1));
            // Closing the writer also closes the tty output stream it wraps.
            pw.close();
            return new Response(1);
        }
        value = (String)tokens.get(1);
        return new Response(1);
    }

    public Response noeval(ModeState ms, Gram g, String prefix, List tokens, List words, TtyDriver tty) {
        value = null;
        return new Response(1);
    }

    public Response nvgen(ModeState ms, Gram g, List words) {
        if (words.get(0).equals("sub"))
            return new Response(new ModeState(ms, g.getMode("sub")), "sub", 7, "a");
        if (words.get(0).equals("inner"))
            return new Response(ms, "inner\ninner2\n", 7, "a.inner");
        // A null value yields a response with no configuration text at all.
        return value == null ? new Response(1) : new Response(ms, "value " + value, 7, "b");
    }
}

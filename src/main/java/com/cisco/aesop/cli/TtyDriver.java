package com.cisco.aesop.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * The terminal a command writes to and asks questions on.
 */
public class TtyDriver {
    BufferedReader in;
    PrintWriter out;
    /** Reads unechoed answers from the console (an interactive session on a terminal). */
    boolean console;

    public TtyDriver(BufferedReader in, Writer out) {
        this.in = in;
        this.out = out instanceof PrintWriter ? (PrintWriter)out : new PrintWriter(out, true);
    }

    /** The last character a command wrote through getOutput, 0 when none. */
    char last;

    /** The session's output; a command closing it only flushes it. */
    public Writer getOutput() {
        return new java.io.FilterWriter(out) {
            public void write(int c) throws IOException {
                super.write(c);
                last = (char)c;
            }
            public void write(char[] b, int o, int n) throws IOException {
                super.write(b, o, n);
                if (n > 0)
                    last = b[o + n - 1];
            }
            public void write(String s, int o, int n) throws IOException {
                super.write(s, o, n);
                if (n > 0)
                    last = s.charAt(o + n - 1);
            }
            public void close() throws IOException {
                flush();
            }
        };
    }

    public void print(String s) {
        out.print(s);
        out.flush();
    }

    /** Shows prompt and returns the answer line; EOFException at end of input. */
    public String askuser(String prompt, boolean echo) throws IOException {
        if (!echo && console && System.console() != null) {
            char[] pw = System.console().readPassword(prompt);
            if (pw == null)
                throw new java.io.EOFException("no input");
            return new String(pw);
        }
        print(prompt);
        String s = in == null ? null : in.readLine();
        if (s == null)
            throw new java.io.EOFException("no input");
        return s;
    }

    /** Reads one line of text after prompt, without its line end. */
    public String askuserEdit(String prompt) throws IOException {
        return askuser(prompt, true);
    }
}

/*
 * Accepts any words and always returns status 1 with no other effect; clone returns this same
 * instance, since it holds no state.
 */
package com.cisco.aesop.cli.commands;

import com.cisco.aesop.cli.Command;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.util.List;

/**
 * The command that does nothing.
 */
public class nop implements Command {
    public Object clone() {
        return this;
    }

    public Response eval(ModeState ms, Gram g, List tokens, List words, TtyDriver tty) {
        return new Response(1);
    }
}

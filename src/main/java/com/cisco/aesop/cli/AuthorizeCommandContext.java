package com.cisco.aesop.cli;

import java.util.List;

/**
 * Everything a command that checks its own authorization gets in one call.
 */
public class AuthorizeCommandContext {
    public ModeState mstate;
    public Gram gram;
    public String prefix;
    public List tokens;
    public List grammar;
    public TtyDriver tty;
    /** Authorization operations the grammar names for the command. */
    public List operlist;
}

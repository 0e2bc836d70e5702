package com.cisco.aesop.cli;

import java.io.IOException;
import java.util.List;

/**
 * An exec command that also has a "no" form.
 */
public interface PrefixCommand extends Command {
    Response noeval(ModeState ms, Gram g, String prefix, List tokens, List words, TtyDriver tty)
        throws IOException;
}

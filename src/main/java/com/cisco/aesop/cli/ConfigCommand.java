package com.cisco.aesop.cli;

import java.io.IOException;
import java.util.List;

/**
 * A configuration command: eval sets, noeval runs the "no"/"default" form (prefix is that word),
 * nvgen gives the running-config line(s) from the command's grammar words.
 */
public interface ConfigCommand extends Command {
    Response noeval(ModeState ms, Gram g, String prefix, List tokens, List words, TtyDriver tty)
        throws IOException;

    Response nvgen(ModeState ms, Gram g, List words);
}

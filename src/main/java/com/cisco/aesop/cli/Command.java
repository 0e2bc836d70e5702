package com.cisco.aesop.cli;

import java.io.IOException;
import java.util.List;

/**
 * A command of the shell. tokens holds what was typed at each grammar position ("" where an
 * optional position was left out); words holds the grammar word of each position.
 */
public interface Command extends Cloneable {
    Object clone();

    Response eval(ModeState ms, Gram g, List tokens, List words, TtyDriver tty) throws IOException;
}

package com.cisco.aesop.cli;

/**
 * Implemented by each CLI package's Install class: names the grammar file that package adds.
 */
public interface Installer {
    /** Class-path name of the grammar XML; "" adds nothing. */
    String grammarFile();
}

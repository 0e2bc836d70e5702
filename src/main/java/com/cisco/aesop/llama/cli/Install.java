/*
 * Tells the CLI installer which grammar resource defines these commands.
 */
package com.cisco.aesop.llama.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {

    public String grammarFile() {
        return("com/cisco/aesop/llama/cli/llama_cli.xml");
    }
}

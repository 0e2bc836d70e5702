/*
 * Tells the CLI installer which classpath grammar resource defines the voicemail commands.
 */
package com.cisco.aesop.voicemail.cli;

import com.cisco.aesop.cli.Installer;

public class Install implements Installer {
  public Install() {
  }
  public String grammarFile() {
    return "com/cisco/aesop/voicemail/cli/voicemail_cli.xml";
  }
}

/*
 * Binds ConfInteger to mailboxSize of node defaults in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_boxsize extends ConfInteger {
  public conf_boxsize() {
    super("/sw/apps/Voicemail","defaults","mailboxSize");
  }

}

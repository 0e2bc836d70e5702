/*
 * Binds ConfInteger to attribute size of node agc in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_agcsize extends ConfInteger {
  public conf_agcsize() {
    super("/sw/apps/Voicemail","agc","size");
  }
}

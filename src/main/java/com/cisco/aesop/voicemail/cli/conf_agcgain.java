/*
 * Binds ConfString to attribute gain of node agc in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_agcgain extends ConfString {
  public conf_agcgain() {
    super("/sw/apps/Voicemail","agc","gain");
  }
}

/*
 * Binds ConfString to attribute lo of node agc in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_agclo extends ConfString {
  public conf_agclo() {
    super("/sw/apps/Voicemail","agc","lo");
  }
}

/*
 * Binds ConfString to attribute hi of node agc in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_agchi extends ConfString {
  public conf_agchi() {
    super("/sw/apps/Voicemail","agc","hi");
  }
}

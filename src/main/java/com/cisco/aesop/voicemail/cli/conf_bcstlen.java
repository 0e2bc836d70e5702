/*
 * Binds ConfInteger to maxBroadcastLength of node defaults in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_bcstlen extends ConfInteger {
  public conf_bcstlen() {
    super("/sw/apps/Voicemail","defaults","maxBroadcastLength");
  }

}

/*
 * Binds ConfInteger to broadcastExpiryTime of node defaults in /sw/apps/Voicemail.
 */
package com.cisco.aesop.voicemail.cli;

public class conf_bct_expiration extends ConfInteger {
  public conf_bct_expiration() {
    super("/sw/apps/Voicemail","defaults","broadcastExpiryTime");
  }

}

package com.cisco.aesop.gui.cme.itsmain;

/**
 * Receives the lines of a page streamed from the router, one callme() per line.
 */
public interface ParseCallback
{
  public void callme(String s);
}

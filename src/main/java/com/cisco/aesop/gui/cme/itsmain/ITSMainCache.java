package com.cisco.aesop.gui.cme.itsmain;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * The last ITSMain page read from the router, kept for parsing and for the proxy.
 */
public class ITSMainCache
{
  private String page;

  public ITSMainCache(String page)
  {
    this.page = page;
  }

  public BufferedReader getReader()
  {
    return new BufferedReader(new StringReader(page == null ? "" : page));
  }

  /**
   * Releases the page.
   */
  public void finalize()
  {
    page = null;
  }
}

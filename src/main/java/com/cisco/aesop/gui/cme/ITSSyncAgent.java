package com.cisco.aesop.gui.cme;

import com.cisco.aesop.vmgui.core.AEConnection;

/**
 * Holds the ITS and system connections used for synchronization.
 */
public class ITSSyncAgent {

  private ITSConnection m_ITS;
  private AEConnection   m_Sys;

  public ITSSyncAgent(ITSConnection itc, AEConnection sc) {
    m_ITS = itc;
    m_Sys = sc;
  }


}

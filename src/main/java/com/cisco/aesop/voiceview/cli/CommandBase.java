package com.cisco.aesop.voiceview.cli;

import com.cisco.aesop.cli.commands.nop;

/**
 * This class contains the common functionality in all the VoiceView
 * CLI commands and provides common constants.
 */
public class CommandBase
{
  //---------------------------------------------------------
  // Sysdb related constants and format strings
  protected static final String SYSDB_DIR_CONFIG   = "/sw/apps/vui";
  /**
   * The sessions directory sits under the config directory: "/sw/apps/vui/sessions".
   */
  protected static final String SYSDB_DIR_SESSIONS = SYSDB_DIR_CONFIG + "/sessions";
  protected static final String SYSDB_NODE_CONFIG  = "vvconfig";
  
  // Error messages
  protected static final String ERROR_NOCONFIG    = "Service not configured.";
  protected static final String ERROR_NOSESSIONS  = "No active sessions.";
  
  // Messages
  protected static final String TEXT_CHANGEFALLBACK = "The phones must be reset, for the changes to take effect.";
  
  // Time constants
  protected static final int DEFAULT_TIMEOUT = 5;
  
  // Falls back to a no-op command when cloning is not supported
  public Object clone()
  {
    // Callers get a nop instead of an exception when super.clone refuses because the class is not
    // Cloneable.
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException x)
    {
      return new nop();
    }
  }

  /**
   * Pads "key: " with spaces up to column 25 before the value. A key of 23 or more characters gets
   * no padding and pushes its value right.
   */
  protected StringBuffer format(String key, String value)
  {
    StringBuffer s = new StringBuffer();
    
    s.append(key).append(": ");
    while (s.length() < 25) s.append(" ");
    s.append(value);
    
    return s;
  }
}

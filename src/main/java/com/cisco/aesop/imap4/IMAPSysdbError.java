package com.cisco.aesop.imap4;

/**
 * IMAPSysdbError
 * IMAP Error definitions
 */
public class IMAPSysdbError {
  /**
   * Attribute value error
   */
  public static final int ATTRIBUTE_VALUE = 1;
  /**
   * Value changed error
   */
  public static final int DIFFERENT_VALUE = 2;
  /**
   * Invalid attribute in set() call
   */
  public static final int INVALID_ATTRIBUTE = 3;
  /**
   * Database operation failed
   */
  public static final int DB_ERROR = 4;
  /**
   * Failed to set attribute in sysdb
   */
  public static final int ATTRIBUTE_SET_ERROR = 5;
  /**
   * SSL keystore does not have default certificate
   */
  public static final int NO_DEFAULT_CERTIFICATE = 6;
  /**
   * Invalid value for maxSessions attribute
   */
  public static final int INVALID_MAX_SESSION = 7;
  /**
   * Invalid key
   */
  public static final int INVALID_KEY = 8;
  
  /**
   * Error messages
   */
  public static final String[] Text = {
    "",  // 0
    "Invalid value", // 1
    "Value different from existing value", // 2
    "Invalid attribute for node: ", // 3
    "Database error: ", // 4
    "Error setting attribute: ", // 5
    "Error: SSL keystore does not have a default certificate.", // 6
    "Maximum number of IMAP sessions should be between 1 and " + IMAPServer.DEFAULT_MAX_SESSIONS, // 7
    "Key does not exist", // 8
  };
}

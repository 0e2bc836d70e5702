package com.cisco.aesop.voicemail.vmconfig;

/**
 * Exception carrying a greeting error code and optional details; the message comes from
 * ERROR_STRING_TABLE when the code has an entry there.
 */
public class VMGreetingsException extends Exception {
  public static final int UNKNOWN_ERROR = 0;
  public static final int SYSDB_EXCEPTION = 1;
  public static final int GREETING_TYPE_INVALID = 2;
  public static final int GREETING_TIME_INVALID = 3;
  public static final int RECORDING_TYPE_INVALID = 4;
  public static final int GREETING_LARGE_OBJECT_ERROR = 5;
  public static final int OPERATION_CODE_INVALID = 6;
  public static final int GREETING_MAX_ERR_CODE = 7; // current number of error codes
  public static final int DB_ERROR = 8;

  /*
   * Static array of the above error codes and their corresponding text messages.
   */
  private static final String[] ERROR_STRING_TABLE = {
      "Unknown greeting error",
      "Sysdb Exception",
      "Invalid Greeting Type",
      "Invalid Greeting Enable Till Time",
      "Invalid Recording Type",
      "Unknown Greeting Large Object error",
      "Invalid operation code",
  };

  private static boolean isKnownCode(int errcode) {
    return errcode < GREETING_MAX_ERR_CODE || errcode == DB_ERROR;
  }

  private static String messageFor(int errcode) {
    if (errcode == DB_ERROR) {
      return "Database error";
    }
    return errcode < GREETING_MAX_ERR_CODE ? ERROR_STRING_TABLE[errcode] : ERROR_STRING_TABLE[UNKNOWN_ERROR];
  }

  private int errorCode = UNKNOWN_ERROR;
  private String details = "";

  /*
   * Initialize errorCode.
   *
   * @param errcode   error code specific to this class
   */
  public VMGreetingsException(int errcode) {
    // if errcode is not one of the above errors, just use unknown error
    super(messageFor(errcode));
    // Codes at or above GREETING_MAX_ERR_CODE, other than DB_ERROR, leave errorCode at
    // UNKNOWN_ERROR, matching the fallback message above.
    if (isKnownCode(errcode)) {
      errorCode = errcode;
    }
  }

  /*
   * Initialize errorCode and details.
   *
   * @param errcode   error code specific to this class
   * @param errDetails    details specific to this error
   */
  public VMGreetingsException(int errcode, String errDetails) {
    this(errcode);
    // A null argument keeps details as the empty string, so getDetails never returns null.
    if (errDetails != null) {
      details = errDetails;
    }
  }

  /**
   * Uses the caller's message instead of the table text; the code is still range-checked.
   */
  public VMGreetingsException(String errMsg, int errcode, String errDetails) {
    super(errMsg);
    if (isKnownCode(errcode)) {
      errorCode = errcode;
    }
    if (errDetails != null) {
      details = new String(errDetails);
    }
  }

  /************* PUBLIC METHODS **************/

  public int getErrorCode() {
    return errorCode;
  }

  public String getDetails() {
    return details;
  }
}

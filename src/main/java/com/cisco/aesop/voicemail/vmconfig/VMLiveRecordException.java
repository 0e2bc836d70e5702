package com.cisco.aesop.voicemail.vmconfig;

/**
 * Exception carrying a live record error code and optional details; codes in range take their
 * message from ERROR_STRING_TABLE.
 */
public class VMLiveRecordException extends Exception {
  // error codes
  public static final int UNKNOWN_ERROR = 0;
  public static final int SYSDB_EXCEPTION = 1;
  public static final int PILOT_NUMBER_INVALID = 2;
  public static final int BEEP_DURATION_INVALID = 3;
  public static final int BEEP_INTERVAL_INVALID = 4;
  public static final int LIVE_RECORD_MAX_ERR_CODE = 5; // current number of error codes

  /* Static array of the above error codes and their corresponding text messages.
   */
  private static final String[] ERROR_STRING_TABLE = {
      "Unknown live-reply error",
      "Sysdb Exception",
      "Invalid live record pilot number",
      "Invalid live record beep duration",
      "Invalid live record beep interval"
  };

  private int errorCode = UNKNOWN_ERROR;
  private String details = "";

  /*
   * Initialize errorCode.
   *
   * @param errcode   error code specific to this class
   */
  public VMLiveRecordException(int errcode) {
    super(errcode < LIVE_RECORD_MAX_ERR_CODE ? ERROR_STRING_TABLE[errcode] : ERROR_STRING_TABLE[UNKNOWN_ERROR]);
    // Out-of-range codes are stored as UNKNOWN_ERROR, matching the fallback message above.
    if (errcode < LIVE_RECORD_MAX_ERR_CODE) {
      errorCode = errcode;
    }
  }

  /*
   * Initialize errorCode and details.
   *
   * @param errcode   error code specific to this class
   * @param errDetails    details specific to this error
   */

  public VMLiveRecordException(int errcode, String errDetails) {
    this(errcode);
    // A null argument keeps details as the empty string, so getDetails never returns null.
    if (errDetails != null) {
      details = errDetails;
    }
  }

  /**
   * The caller's message replaces the table text; the code is still range-checked.
   */
  public VMLiveRecordException(String errMsg, int errcode, String errDetails) {
    super(errMsg);
    if (errcode < LIVE_RECORD_MAX_ERR_CODE) {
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

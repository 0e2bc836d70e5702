package com.cisco.aesop.voicemail.vmconfig;

import com.cisco.aesop.sysdb.sysdbException;
import com.cisco.aesop.sysdb.xactSysdbException;

/**
 * Class provides access to the live record parameters.
 */

public class VMLiveRecord {
  // Names of the sysdb attributes holding the live record settings
  private static final String SYSDB_ATTR_PILOT_NUMBER = "liveRecordPilotNumber";
  private static final String SYSDB_ATTR_BEEP_DURATION = "liveRecordBeepDuration";
  private static final String SYSDB_ATTR_BEEP_INTERVAL = "liveRecordBeepInterval";

  /**
   * Matches the blank value written by disablePilotNumber; setPilotNumber treats blank as live
   * record disabled.
   */
  public static final String PILOT_NUMBER_DEFAULT = "";

  // beep duration in milliseconds
  public static final int BEEP_DURATION_DEFAULT = 250;
  // beep interval in seconds
  public static final int BEEP_INTERVAL_DEFAULT = 15;

  // a Beep duration of 0 milliseconds => beep turned off
  public static final int BEEP_DURATION_OFF = 0;
  /**
   * Valid durations are 0 (off) or 50 to 1000 ms inclusive; 1 to 49 is rejected by
   * validateBeepDuration.
   */
  public static final int BEEP_DURATION_MIN = 50;
  public static final int BEEP_DURATION_MAX = 1000;

  /**
   * Interval bounds are inclusive, 1 to 30 seconds, and there is no off value for the interval.
   */
  public static final int BEEP_INTERVAL_MIN = 1;
  public static final int BEEP_INTERVAL_MAX = 30;

  public static final int PILOT_NUMBER_DIGITS_MAX = 15;

  /**
   * Returns live record pilot number.
   *
   * @return pilot number string
   *
   * @throws VMLiveRecordException        specific exception
   */
  public static String getPilotNumber() throws VMLiveRecordException {
    try {
      // For xactSysdbException the sysdb errcode is prefixed to the message, e.g. "errcode 5 ...".
      return VMDefaultsIntf.readStr(SYSDB_ATTR_PILOT_NUMBER);
    } catch (xactSysdbException e) {
      throw new VMLiveRecordException("errcode " + e.errcode() + " " + e.getMessage(),
          VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  /**
   * Disable use of the live record pilot number.
   *
   * @throws VMLiveRecordException        specific exception
   */

  public static void disablePilotNumber() throws VMLiveRecordException {
    try {
      VMDefaultsIntf.writeStr(SYSDB_ATTR_PILOT_NUMBER, "");
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  /**
   * Set the pilot number used for live record.  A blank string disables live record.
   *
   * @param pilotNumber       The pilot number to use
   *
   * @throws VMLiveRecordException        specific exception
   */
  public static void setPilotNumber(String pilotNumber) throws VMLiveRecordException {
    try {
      // The value is written as given; range and digit checks live only in validatePilotNumber.
      VMDefaultsIntf.writeStr(SYSDB_ATTR_PILOT_NUMBER, pilotNumber);
    } catch (xactSysdbException e) {
      throw new VMLiveRecordException("errcode " + e.errcode() + " " + e.getMessage(),
          VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  /**
   * Set the duration of the beep used for live record.
   *
   * @param duration    The duration of the beep for live record in milliseconds.  A value of 0 disables the beep.
   *
   * @throws VMLiveRecordException        specific exception
   */
  public static void setBeepDuration(int duration) throws VMLiveRecordException {
    try {
      // Not range-checked here; validateBeepDuration is a separate step.
      VMDefaultsIntf.writeInt(SYSDB_ATTR_BEEP_DURATION, duration);
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  public static void setBeepDuration(String duration) throws VMLiveRecordException {
    // A non-numeric string throws NumberFormatException, which is unchecked and is not wrapped in
    // VMLiveRecordException.
    setBeepDuration(Integer.parseInt(duration));
  }

  /**
   * Disable the beep.
   *
   * @throws VMLiveRecordException        specific exception
   */
  public static void disableBeep() throws VMLiveRecordException {
    try {
      // Writing 0 equals BEEP_DURATION_OFF.
      VMDefaultsIntf.writeInt(SYSDB_ATTR_BEEP_DURATION, 0);
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  /**
   * Get the duration of the beep used for live record in milliseconds.
   *
   * @return            The duration of the beep for live record in milliseconds.
   *
   * @throws VMLiveRecordException        specific exception
   */

  public static int getBeepDuration() throws VMLiveRecordException {
    try {
      return VMDefaultsIntf.readInt(SYSDB_ATTR_BEEP_DURATION);
    } catch (xactSysdbException e) {
      throw new VMLiveRecordException("errcode " + e.errcode() + " " + e.getMessage(),
          VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  /**
   * Set the recurrence interval of the beep used for live record.
   *
   * @param interval    The recurrence interval of the beep for live record in seconds
   *
   * @throws VMLiveRecordException        specific exception
   */
  public static void setBeepInterval(int interval) throws VMLiveRecordException {
    try {
      VMDefaultsIntf.writeInt(SYSDB_ATTR_BEEP_INTERVAL, interval);
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  public static void setBeepInterval(String interval) throws VMLiveRecordException {
    // A non-numeric string throws an unwrapped NumberFormatException, as for setBeepDuration.
    setBeepInterval(Integer.parseInt(interval));
  }

  /**
   * Get the recurrence interval of the beep used for live record in seconds.
   *
   * @return            The recurrence interval of the beep for live record in seconds
   *
   * @throws VMLiveRecordException        specific exception
   */

  public static int getBeepInterval() throws VMLiveRecordException {
    try {
      return VMDefaultsIntf.readInt(SYSDB_ATTR_BEEP_INTERVAL);
    } catch (xactSysdbException e) {
      throw new VMLiveRecordException("errcode " + e.errcode() + " " + e.getMessage(),
          VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    } catch (sysdbException e) {
      throw new VMLiveRecordException(e.getMessage(), VMLiveRecordException.SYSDB_EXCEPTION, e.toString());
    }
  }

  /**
   * Length is checked before characters, so an over-long value is reported as too many digits even
   * if it also holds bad characters. An empty string passes both checks.
   */
  public static void validatePilotNumber(String pilotNumber) throws VMLiveRecordException {
    // Pilot number is a phone number -- digits only, and maximum of 15 digits
    if (pilotNumber.length() > PILOT_NUMBER_DIGITS_MAX) {
      throw new VMLiveRecordException(VMLiveRecordException.PILOT_NUMBER_INVALID,
          "Too many digits=\"" + pilotNumber + " ");
    } else {
      // Collects every offending character so the message lists them all, e.g. "12-34a" reports
      // "-a".
      String invalidDigits = "";

      for (int i = 0; i < pilotNumber.length(); i++) {
        char c = pilotNumber.charAt(i);

        // Character.isDigit also accepts non-ASCII Unicode digits, not only 0-9.
        if (!Character.isDigit(c)) {
          invalidDigits += c;
        }
      }

      if (invalidDigits.length() > 0) {
        throw new VMLiveRecordException(VMLiveRecordException.PILOT_NUMBER_INVALID,
            "Invalid digits=\"" + invalidDigits + "\"");
      }
    }
  }

  public static void validateBeepDuration(int duration) throws VMLiveRecordException {
    // 0 is exempt from the minimum so the beep can be turned off; e.g. 0, 50 and 1000 pass, while
    // 49 and 1001 fail.
    if ((duration < BEEP_DURATION_MIN) && (duration != BEEP_DURATION_OFF)) {
      throw new VMLiveRecordException(VMLiveRecordException.BEEP_DURATION_INVALID,
          "Duration value " + duration + " below minimum " + BEEP_DURATION_MIN);
    } else if (duration > BEEP_DURATION_MAX) {
      throw new VMLiveRecordException(VMLiveRecordException.BEEP_DURATION_INVALID,
          "Duration value " + duration + " above maximum " + BEEP_DURATION_MAX);
    }
  }

  /**
   * Bounds are inclusive: 1 and 30 pass, 0 and 31 fail.
   */
  public static void validateBeepInterval(int interval) throws VMLiveRecordException {
    // Error if outside the allowed range
    if (interval < BEEP_INTERVAL_MIN) {
      throw new VMLiveRecordException(VMLiveRecordException.BEEP_INTERVAL_INVALID,
          "Duration value " + interval + " below minimum " + BEEP_INTERVAL_MIN);
    } else if (interval > BEEP_INTERVAL_MAX) {
      throw new VMLiveRecordException(VMLiveRecordException.BEEP_INTERVAL_INVALID,
          "Duration value " + interval + " above maximum " + BEEP_INTERVAL_MAX);
    }
  }

}

/*
 * Shared constants for notification handling: device-type codes, day-of-week indexes, delivery
 * preference codes, map keys for device properties, schedule state characters and the default
 * profile name.
 */
package com.cisco.aesop.entity.notification;

public interface NotificationConstants {
  /**
   * Each device type is a distinct power of two, so several can be OR-ed into one int without
   * clashing; for example HOME_PHONE | CELL_PHONE is 5.
   */
  public static final int HOME_PHONE   =   1;
  public static final int WORK_PHONE   =   2;
  public static final int CELL_PHONE   =   4;
  public static final int NUMERIC_PAGER =   8;
  public static final int TEXT_PAGER   =  16;
  public static final int EMAIL_INBOX  =  32;
  
  /**
   * Days run from Sunday 0 to Saturday 6 and serve as array indexes in NotificationDB.setSchedule;
   * ALL_DAYS, 7, lies just past that range.
   */
  public static final int SUNDAY   = 0;
  public static final int MONDAY   = 1;
  public static final int TUESDAY  = 2;
  public static final int WEDNESDAY= 3;
  public static final int THURSDAY = 4;
  public static final int FRIDAY   = 5;
  public static final int SATURDAY = 6;
  public static final int ALL_DAYS = 7;
  
  public static final String PREFERENCE_URGENT = "U";
  public static final String PREFERENCE_ALL    = "A";

  //properties for device
  public static final String DEVICE_TYPE="deviceType";
  /**
   * NotificationDB.setDeviceAttributes uses DEVICE_CONTACT and DEVICE_EXTRA as keys into its
   * attribute map.
   */
  public static final String DEVICE_CONTACT="deviceContact";
  public static final String DEVICE_EXTRA="deviceExtra";
  public static final String DEVICE_PROFILE="deviceProfile";
  public static final String DEVICE_SCHEDULE="deviceSchedule";

  //Schedule states
  public static final char SCHEDULE_ACTIVE='A';
  public static final char SCHEDULE_INACTIVE='I';

  public static final String DEFAULT_NOTIF_PROFILE="vm-notif-profile";
}

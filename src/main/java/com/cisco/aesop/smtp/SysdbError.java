/*
 * Pairs numeric sysdb error codes with message texts. Each constant is an index into Text, so code
 * 3 selects "Invalid attribute for node: ". Texts ending in ": " expect a detail appended, as in
 * Text[INVALID_ATTRIBUTE] + name.
 */
package com.cisco.aesop.smtp;

public class SysdbError
{
    public static final int  ATTRIBUTE_VALUE = 1;
    public static final int   DIFFERENT_VALUE = 2;
    public static final int   INVALID_ATTRIBUTE = 3;
    public static final int   ATTRIBUTE_SET_ERROR = 4;
    public static final int   OUT_OF_SEQUENCE = 5;
    public static final int   LOCATION_IN_USE = 6;
    public static final int   INVALID_LOCATION_ID = 7;
    public static final int   LOCATION_CREATE_ERROR = 8;
    public static final int   PHONE_TOO_LONG =  9;
    public static final int   INVALID_PHONENO = 10;
    public static final int   NUMERIC_VALUE = 11;
    public static final int   INVALID_DOMAIN = 12;
    public static final int MIN_GT_MAX_LENGTH = 13;
    public static final int MAX_LT_MIN_LENGTH = 14;
    public static final int NO_LOCATION_DOMAIN = 15;
    public static final int REMOTE_USERS_EXIST =16;
    public static final int LOCATION_NOT_ENABLED = 17;
    /**
     * Position 0 has no code. A new code must be added both as the next constant and as a text at
     * that same position; otherwise lookups shift to the wrong message or run past the end.
     */
    public static final String[] Text =
    {
      "",
      "Invalid value",
      "Value different from existing value",
      "Invalid attribute for node: ",
      "Error setting attribute: ",
      "Operation out of sequence",
      "Location in use by another process",
      "Location id does not exist",
      "Location create error: ",
      "Phone number can not be longer than 15 digits",
      "Not a valid E164 phone number",
      "Value must be numeric",
      "Invalid domain/IP address",
      "Minimum extension length cannot be greater than maximum extension length: ",
      "Maximum extension length cannot be less than minimum extension length: ",
      "Domain name not specified for location id",
      "Cannot delete. Remote Users configured for location id: ",
      "Location is not enabled"
    };

}

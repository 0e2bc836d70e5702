/*
 * Integer codes, one for each failure case in user handling, covering identity, names, extensions,
 * location ids, keypad mapping, PIN and the spoken name.
 */
package com.cisco.aesop.entity.user;

/**
 * This interface defines constants, that user will use to report errors.
 */

public interface UserError
{
    /**
     * Codes run from 10 to 30 without gaps or repeats, so a new constant needs a value outside
     * that range to stay distinct.
     */
    public static final int USER_UID_BLANK_ERROR                                = 10;

    public static final int USER_DOES_NOT_EXIST_ERROR                           = 11;

    public static final int USER_MAXLIMIT_REACHED_ERROR                         = 12;

    public static final int USER_LOCAL_ADD_USER_ERROR                           = 13;

    public static final int USER_GROUP_EXISTS_ERROR                             = 14;

    public static final int USER_UID_EXISTS_ERROR                               = 15;

    public static final int USER_GETUSER_ERROR                                  = 16;

    /**
     * A general attribute-setting failure, apart from the field-specific blank checks.
     */
    public static final int USER_SET_ATTRIBUTE_ERROR                            = 17;

    public static final int USER_LOCAL_DELETE_USER_ERROR                        = 18;

    public static final int USER_COMMON_NAME_BLANK_ERROR                        = 19;

    public static final int USER_GIVEN_NAME_BLANK_ERROR                         = 20;

    public static final int USER_SUR_NAME_BLANK_ERROR                           = 21;

    public static final int USER_DISPLAY_NAME_BLANK_ERROR                       = 22;

    public static final int USER_SPOKEN_NAME_SET_ERROR                          = 23;

    /**
     * Blank and length failures for the same field carry separate codes, as here and in
     * USER_INVALID_EXTN_LENGTH_ERROR.
     */
    public static final int USER_PRIMARY_EXTN_BLANK_ERROR                       = 24;

    public static final int USER_LOCATION_ID_DOES_NOT_EXIST_ERROR               = 25;

    public static final int USER_INVALID_EXTN_LENGTH_ERROR                      = 26;

    public static final int USER_LOCATION_ID_BLANK_ERROR                        = 27;

    public static final int USER_INVALID_LOCATION_ID_LENGTH_ERROR               = 28;

    public static final int USER_KEYPAD_MAPPING_ERROR                           = 29;

    public static final int USER_SET_PIN_ERROR                                  = 30;
}

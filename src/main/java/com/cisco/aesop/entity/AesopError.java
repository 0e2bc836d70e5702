/*
 * Integer error codes shared across entity operations, grouped by the area that raises them.
 * Because they are interface constants, any implementing class, such as the query operator, can
 * use them without qualification. The groups occupy separate numeric bands that are not declared
 * in numeric order, so a new code must be checked against every band, not only its neighbours.
 */
package com.cisco.aesop.entity;

/**
 *
 * An AESOP wide error. Incorporates all the entity errors we
 * have so far.
 */
public interface AesopError
{
    // generic errors,
    public static final int UNSPECIFIED_ERROR         = 1;
    /**
     * Generic codes take 1 through 9; the collection band starts right after at 10, so this group
     * has no free value above 9.
     */
    public static final int ENTITY_NOT_FOUND          = 2;
    public static final int UNABLE_TO_RETRIEVE_ATTRIBUTE_VALUE = 3;
    public static final int DATABASE_ERROR            = 4;
    public static final int NO_SUCH_ATTRIBUTE         = 5;
    public static final int INVALID_ENTITY_TYPE       = 6;
    public static final int PRIMARY_EXT_REQD          = 7;
    public static final int UNSUPPORTED_OPERATION     = 8;
    public static final int UPDATE_FAILED             = 9;

    // user related errors
    public static final int USER_UID_BLANK_ERROR = 210;
    /**
     * User codes form a contiguous run from 210 to 236, the highest values in this interface, so
     * the next free user code is 237.
     */
    public static final int USER_DOES_NOT_EXIST_ERROR = 211;
    public static final int USER_MAXLIMIT_REACHED_ERROR = 212;
    public static final int USER_LOCAL_ADD_USER_ERROR = 213;
    public static final int USER_GROUP_EXISTS_ERROR = 214;
    public static final int USER_UID_EXISTS_ERROR = 215;
    public static final int USER_GETUSER_ERROR = 216;
    public static final int USER_SET_ATTRIBUTE_ERROR = 217;
    public static final int USER_LOCAL_DELETE_USER_ERROR = 218;
    public static final int USER_COMMON_NAME_BLANK_ERROR = 219;
    public static final int USER_GIVEN_NAME_BLANK_ERROR= 220;
    public static final int USER_SUR_NAME_BLANK_ERROR = 221;
    public static final int USER_DISPLAY_NAME_BLANK_ERROR = 222;
    public static final int USER_SPOKEN_NAME_SET_ERROR = 223;
    public static final int USER_PRIMARY_EXTN_BLANK_ERROR = 224;
    public static final int USER_LOCATION_ID_DOES_NOT_EXIST_ERROR = 225;
    public static final int USER_INVALID_EXTN_LENGTH_ERROR = 226;
    public static final int USER_LOCATION_ID_BLANK_ERROR = 227;
    public static final int USER_INVALID_LOCATION_ID_LENGTH_ERROR = 228;
    public static final int USER_KEYPAD_MAPPING_ERROR = 229;
    public static final int USER_PRIMARY_EXTN_EXISTS_ERROR  = 230;
    public static final int USER_LOCATION_ID_NEEDED_FOR_CREATE_ERROR = 231;
    public static final int USER_CASE_INSENSITIVE_ID_EXISTS_ERROR = 232;
    public static final int USER_FIELD_LENGTH_EXCEEDS_LIMITS_ERROR = 233;
    public static final int USER_LOCATION_ID_NOT_ENABLED = 234;
    public static final int USER_LOCATION_ID_LOCAL = 235;
    public static final int USER_LOCATION_ID_NOT_CONFIGURED_ERROR = 236;

    // collection related errors
    public static final int COLLECTION_NOT_FOUND       = 10;
    /**
     * Collection codes take 10 through 29 with no gaps. Adding one at 30 would collide with
     * LOCATION_LIMIT_EXCEEDED, because the location band starts there.
     */
    public static final int MEMBER_USER_LIMIT          = 11;
    public static final int MEMBER_SYSTEM_LIMIT        = 12;
    public static final int OWNER_USER_LIMIT           = 13;
    public static final int OWNER_SYSTEM_LIMIT         = 14;
    public static final int NOT_A_MEMBER               = 15;
    public static final int NOT_AN_OWNER               = 16;
    public static final int OWNER_REQUIRED_FOR_CREATION = 17;
    public static final int ID_REQUIRED_FOR_CREATION   = 18;
    public static final int LIST_LIMIT_EXCEEDED        = 19;
    public static final int CANNOT_ADD_OWNER_TO_PRIV_LIST = 20;
    public static final int CANNOT_REMOVE_OWNER_OF_PRIV_LIST = 21;
    public static final int LIST_NUMBER_ALREADY_IN_USE = 22;
    public static final int LIST_NAME_ALREADY_IN_USE   = 23;
    public static final int LIST_DOES_NOT_EXIST        = 24;
    public static final int ALREADY_AN_OWNER           = 25;
    public static final int ALREADY_A_MEMBER           = 26;
    public static final int NOT_A_GDM                  = 27;
    public static final int LIST_NUMBER_REQUIRED_FOR_CREATION = 28;
    public static final int ID_REQUIRED_FOR_DELETION   = 29;

    // location related errors
    public static final int LOCATION_LIMIT_EXCEEDED        = 30;
    /**
     * Location codes take 30 through 39. No constant here uses 40 to 100, so those values are
     * currently free.
     */
    public static final int INVALID_VALUE                  = 31;
    public static final int LOCATION_ALREADY_EXISTS        = 32;
    public static final int DNS_LOOKUP_FAILURE             = 33;
    public static final int LOCATION_NOT_ENABLED           = 34;
    public static final int LOCATION_DOM_NOT_CONFIGURED    = 35;
    public static final int INVALID_IP_ADDRESS             = 36;
    public static final int LOCATION_SYSDB_GET_ERROR       = 37;
    public static final int LOCATION_SYSDB_SET_ERROR       = 38;
    public static final int LOCATION_NOT_CONFIGURED    = 39;

    // query related errors
    public static final int CANNOT_SORT_BY_GIVEN_ORDER = 101;
    /**
     * Query codes take 101 through 104. INVALID_OPERATOR is the code the query operator
     * constructor throws for an out-of-range operator.
     */
    public static final int CANNOT_DELETE_BLIND_ADDRESS = 102;
    public static final int CANNOT_SAVE_BLIND_ADDRESS   = 103;
    public static final int INVALID_OPERATOR            = 104;

    /**
     * A second band from 151 to 158 follows without a group heading; values 105 to 150 and 159 to
     * 209 are not used by any constant here.
     */
    public static final int TOO_MANY_TOKENS        = 151;
    public static final int MALFORMED_EXPRESSION   =  152;
    public static final int MAX_LENGTH_EXCEEDED    =   153;
    public static final int INVALID_LIST_NUMBER    =   154;
    public static final int INVALID_SEARCH_TYPE    =   155;
    public static final int INVALID_FORMAT         =   156;
    /**
     * These two codes share the 151 band with the expression and format codes, so their value
     * alone does not tell which operation raised them.
     */
    public static final int CONFIG_ENTITY_EXISTS_ERROR = 157;
    public static final int NS_RESTRICTION_ERROR = 158;
}

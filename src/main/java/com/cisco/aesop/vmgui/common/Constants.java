/*
 * Groups the application's numeric status codes and a few string keys as compile-time constants in
 * a final class. The values are not unique across groups: each per-operation block of error codes
 * restarts at 2, UNKNOWN_ERROR shares 1 with INVALID_DN, and the same integer therefore names
 * different failures in different blocks. A code can only be read correctly together with the
 * operation or block that produced it, and comparisons should use the named constant rather than
 * the bare number. The administration codes sit in a separate range from 1000 upward, so they do
 * not collide with the small per-operation codes.
 */
package com.cisco.aesop.vmgui.common;

/**
 * Constants
 * This class defines the constants which are
 * used commonly in the app.
 */
public final class Constants
{
    /**
     * Tells if DN contains an invalid character or
     * has an invalid length
     */
     public static final int INVALID_DN                = 1;
     /**
      * The general codes run consecutively from 1 to 20 with no gaps; a new one appended here
      * would take 21, which does not clash with the administration range starting at 1000.
      */
     public static final int INVALID_MBX_USER          = 2;
     public static final int ATTRIBUTE_VALUE           = 3;
     public static final int DIFFERENT_VALUE           = 4;
     public static final int INVALID_ATTRIBUTE         = 5;
     public static final int MBX_CREATE_ERROR          = 6;
     public static final int MBX_DELETE_ERROR          = 7;
     public static final int MBX_RETRIEVE_ERROR        = 8;
     public static final int DB_ERROR                  = 9;
     public static final int ATTRIBUTE_SET_ERROR       = 10;
     public static final int OUT_OF_SEQUENCE           = 11;
     public static final int NODE_IN_USE               = 12;
     public static final int INVALID_NODE_ID           = 13;
     public static final int SYSTEM_CREATE_ERROR       = 14;
     public static final int NO_MAILBOX_SPACE          = 15;
     public static final int INVALID_MESSAGE_SPACE     = 16;
     public static final int INVALID_PROMPT_LANGUAGE   = 17;
     public static final int NO_USER_ADD               = 18;
     public static final int NO_MAILBOX                = 19;
     public static final int NO_MAILBOX_UNLOCKED       = 20;

     /**
      * Value 1 is reused as the shared unknown code for the per-operation blocks below, each of
      * which begins its own codes at 2, so 1 means UNKNOWN_ERROR only in that context and
      * INVALID_DN in the general block.
      */
     public static final int UNKNOWN_ERROR              = 1;     
      
     // Error codes for Add User
     public static final int ADDUSER_UID_BLANK_ERROR      = 2;
     /**
      * Because each block restarts at 2, this value 3 equals DELETEUSER_NO_SUCH_USER_ERROR,
      * ADDGROUP_USER_EXISTS_ERROR and the other blocks' second codes; a handler switching on
      * several operations' results at once could not tell them apart.
      */
     public static final int ADDUSER_USER_EXISTS_ERROR    = 3;
     public static final int ADDUSER_GROUP_EXISTS_ERROR   = 4;
          
     // Error codes for Delete User
     public static final int DELETEUSER_UID_BLANK_ERROR          = 2;
     public static final int DELETEUSER_NO_SUCH_USER_ERROR       = 3;
     
     // Error codes for AddGroup
     public static final int ADDGROUP_UID_BLANK_ERROR          = 2;
     public static final int ADDGROUP_USER_EXISTS_ERROR        = 3;
     public static final int ADDGROUP_GROUP_EXISTS_ERROR       = 4;
          
     // Error codes for DeleteGroup
     public static final int DELETEGROUP_UID_BLANK_ERROR          = 2;
     public static final int DELETEGROUP_NO_SUCH_GROUP_ERROR      = 3;
     
     // Error codes for AddMember
     public static final int ADDMEMBER_UID_BLANK_ERROR          = 2;
     public static final int ADDMEMBER_NO_SUCH_USER_GROUP_ERROR = 3;
     public static final int ADDMEMBER_MEMBER_EXISTS_ERROR      = 4;
     
     // Error codes for DeleteMember
     public static final int DELETEMEMBER_UID_BLANK_ERROR          = 2;
     public static final int DELETEMEMBER_NO_MEMBER_EXISTS_ERROR   = 3;
     
     // Error codes for AddOwner
     public static final int ADDOWNER_UID_BLANK_ERROR            = 2;
     public static final int ADDOWNER_NO_SUCH_USER_GROUP_ERROR   = 3;
     public static final int ADDOWNER_OWNER_EXISTS_ERROR         = 4;
     
     // Error codes for DeleteOwner
     public static final int DELETEOWNER_UID_BLANK_ERROR          = 2;
     public static final int DELETEOWNER_NO_OWNER_EXISTS_ERROR   = 3;

     // Error codes for SetPassword
     public static final int SETPASSWD_INVALID_USER_ERROR         = 2;
     public static final int SETPASSWD_UNKNOWN_USER_ERROR         = 3;
     public static final int SETPASSWD_INVALID_PASSWORD_ERROR         = 4;
     public static final int SETPASSWD_INVALID_PIN_ERROR         = 5;
     public static final int SETPASSWD_SECRETHISTORY_ERROR         = 6;
     public static final int SETPASSWD_USERSTORE_ERROR         = 7;

     // Error codes for VM Administration
     public static final int AVM_SUCCESS                = 1000;
     /**
      * Administration codes start at AVM_SUCCESS (1000); 1001 is not assigned, and later values
      * skip ahead to 1020, 1030, 1501 and 1998.
      */
     public static final int E_AVM_DOESNOTEXIST         = 1002; 
     public static final int E_AVM_USERDOESNOTEXIST     = 1003; 
     public static final int E_AVM_GROUPDOESNOTEXIST    = 1004;
     public static final int E_AVM_MBXDOESNOTEXIST      = 1005;
     public static final int E_AVM_VMSDOESNOTEXIST      = 1006;
     public static final int E_AVM_BUSDOESNOTEXIST      = 1007;
     public static final int E_AVM_MBXOWNERCANTDELETE   = 1008;
     public static final int E_AVM_OWNERDOESNOTEXIST    = 1009;
     public static final int E_AVM_ILLEGALVALUE         = 1010;
     public static final int E_AVM_MBXEXISTS            = 1011;
     public static final int E_AVM_PRIEXTNINUSE         = 1012;
     public static final int E_AVM_DLISTNUMINUSE        = 1013;
     public static final int E_AVM_GROUPLOOP            = 1020;
     public static final int E_AVM_SYSGROUPNORIGHTS     = 1030;
     public static final int E_AVM_CANTADDOWNER         = 1031;
     public static final int E_VM_NOMBXSPACE            = 1501;

     /**
      * The top of the range, 1998 to 2000, holds the catch-all and rights-failure codes.
      */
     public static final int E_AVM_UNKNOWNOBJECT        = 1998;
     public static final int E_AVM_UNKNOWNERROR         = 1999;
     public static final int E_AVM_NORIGHTS             = 2000;

     // AVP section variables
     public static final String AVP_SADLL               = "DBConn";
     /**
      * These keys hold their own names as values, whereas AVP_SADLL above maps to a different
      * string, DBConn.
      */
     public static final String AVM_LOGINNAME           = "AVM_LOGINNAME";
     public static final String AVM_GUISETSRCHLIM       = "AVM_GUISETSRCHLIM";
     public static final String AVM_GUISETTBLSIZE       = "AVM_GUISETTBLSIZE";
}

/*
 * Collects the attribute-name keys, bit-flag entity types, list limits, sort and match codes,
 * encoding codes, password result codes and trace ids that the entity classes share. Interface
 * fields are implicitly public static final, so implementers such as AesopEntityProvider use
 * LOCAL_USER, GROUP or GDM unqualified. Entity and location type flags each take one bit, so
 * several types combine into one int mask. The sort codes form the contiguous range 1 to 10, which
 * AesopEntityComparator enforces when it is built.
 */
package com.cisco.aesop.entity;

import com.cisco.aesop.atracesysdb.atraceLog;

/**
 * The common constants used by Entity objects are defined
 * in this interface.
 */


public interface AesopConstants {

    public static final String REMOTE_LOCATION_TABLE = "remote_location";
    public static final String LOCAL_LOCATION_TABLE = "local_location";

    //Entity attribute strings
    public static final String ID                    = "id";
    /**
     * AesopEntity.getProperty matches only ID, PRIM_EXTENSION, COMMON_NAME and TYPE, using
     * case-sensitive equals, and returns null for any other key, including the rest of this block.
     */
    public static final String COMMON_NAME           = "commonName";
    public static final String GIVEN_NAME            = "givenName";
    public static final String DISPLAY_NAME          = "displayName";
    public static final String SUR_NAME              = "surName";
    public static final String PRIM_E164NUMBER       = "primaryE164Number";
    public static final String PRIM_EXTENSION        = "primaryExtension";
    public static final String PRIM_EMAILADDRESS     = "primaryEmailAddress";
    public static final String EPAGE_ADDRESS         = "epageAddress";
    public static final String PASSWORD              = "password";
    public static final String PASSWORD_STATE        = "passwordState";
    public static final String PIN                   = "pin";
    public static final String PIN_STATE             = "pinState";
    public static final String PASSWORD_GENERATE     = "passwordGenerate";
    public static final String PIN_GENERATE          = "pinGenerate";
    public static final String PREFERRED_LANGUAGE    = "preferredLanguage";
    public static final String SPOKEN_NAME           = "spokenName";
    public static final String SPOKEN_NAME_FORMAT    = "SpokenNameFormat";
    public static final String SPOKEN_NAME_URL       = "SpokenNameURL";

    public static final String LOCATION_ID           = "locationId";
    public static final String DESCRIPTION           = "description";
    public static final String KEYPAD_MAPPING        = "keypadMapping";
    public static final String LAST_ACCESSED_TIME    = "lastAccessedTime";

    public static final String LIST_NAME             = "listName";
    public static final String EVERYONE_LIST         = "everyone";

    public static final String TYPE                  = "type";
    public static final String ABBREVIATION          = "abbreviation";
    public static final String MIN_EXTN_DIGITS       = "minExtnDigits";
    public static final String MAX_EXTN_DIGITS       = "maxExtnDigits";
    public static final String PHONE_PREFIX          = "phonePrefix";
    public static final String DOMAIN                = "domain";
    public static final String OUT_ENCODING          = "outboundEncoding";
    public static final String SEND_SPOKEN           = "sendSpokenName";
    public static final String SEND_VCARD            = "sendVCard";
    public static final String ENABLED               = "isEnabled";
    public static final String VPIM_BCAST_ID         = "vpimBroadcastId";
    public static final String PREPEND_DIGITS        = "callNumOptDigits";

    public static final String SITE_NAME             = "siteName";

    public static final String EXPIRATION_TIME       = "expirationTime";
    
    
    //Entity type constants. These BIT-WISE constants represent
    //the Aesop Entity types.

    //Users: Local, Remote, Cached
    public static final int LOCAL_USER         = 0x00000001;   //LOCAL
    /**
     * Each type flag is a distinct power of two, so a set of types fits one int and membership is
     * a bitwise AND: with mask 0x78, (mask & GROUP) is 0x08, which is non-zero, while (mask &
     * REMOTE_USER) is 0.
     */
    public static final int REMOTE_USER        = 0x00000002;   //REMOTE
    public static final int CACHED_USER        = 0x00000004;   //CACHE
    
    //Groups
    public static final int GROUP              = 0x00000008;   //GROUP

    //Lists: Public, Private, Location
    public static final int PUBLIC_LIST        = 0x00000010;
    public static final int PRIVATE_LIST       = 0x00000020;
    
    //General Delivery 
    public static final int GDM                = 0x00000040;   //GDM
 
    /**
     * REMOTE_ADDRESS, 0x80, is the highest bit that ENTITY_ALL covers; the flags from
     * REMOTE_LOCATION on fall outside that mask.
     */
    public static final int REMOTE_ADDRESS     = 0x00000080;     
    public static final int REMOTE_LOCATION    = 0x00000100;
    public static final int LOCATION_LIST      = 0x00000200;     

    /**
     * getTypeString has no case for EXTERNAL_USER or for any location flag below, so those values
     * return "Invalid type", and getTypeInt never produces them.
     */
    public static final int EXTERNAL_USER      = 0x00000400;     
    public static final int TEMP_USER          = 0x00000800;

    //Platform locations
    public static final int CACHED_LOCATION    = 0x00001000;
    /**
     * Location flags continue the same bit sequence, so none overlaps an entity type flag and both
     * kinds can share one mask.
     */
    public static final int CONFIGURED_LOCATION= 0x00002000;
    public static final int TEMP_LOCATION      = 0x00004000;
    public static final int ALL_LOCATION       = 0x00008000;
    public static final int UMG_LOCATION       = 0x00010000;

    /**
     * 0x08 | 0x10 | 0x20 | 0x40 = 0x78, that is GROUP, PUBLIC_LIST, PRIVATE_LIST and GDM, with no
     * user flags.
     */
    public static final int COLLECTION_ALL     = 0x00000078; // Groups+PublicLists+PrivateLists+GDMs
    /**
     * 0xFF sets bits 0x01 through 0x80: the three user flags, GROUP, both list flags, GDM and
     * REMOTE_ADDRESS; REMOTE_LOCATION, LOCATION_LIST, EXTERNAL_USER and TEMP_USER are not
     * included.
     */
    public static final int ENTITY_ALL         = 0x000000FF;   //ALL_ENTITY

    //Maximum number of public lists
    public static final int MAX_NUMBER_PUBLIST = 16;

    // Maximum number of Public List for Non-MEC Non-AIM.
    public static final int MAX_NUMBER_NMEC_PUBLIST = 26;

    //Maximum number of members per public list 
    public static final int MAX_MEMBER_REL_PUBLIST  = 1000;

    //Maximum number of members per public list for AIM Tenant.
    public static final int MAX_MEMBER_REL_AIM_PUBLIST  = 500;

    //Maximum number of owners per public list       
    public static final int MAX_OWNER_REL_PUBLIST   = 50;

    //Maximum number of private list per user
    public static final int MAX_NUMBER_PRILIST      = 5;

    //Maximum number of members per private list
    public static final int MAX_MEMBER_REL_PRILIST  = 50;

    /**
     * NO_SORT lies below the range AesopEntityComparator accepts, so passing it to that
     * constructor throws AesopUnsupportedOpException rather than giving an unordered comparator.
     */
    public static final int NO_SORT                    = 0;

    //Comparator call for FIND operations, same as ascending ID sort.
    public static final int NATURAL_ORDER_SORT         = 1;
    
    //Entity ID sorting constants
    public static final int ID_SORT_ASCENDING          = 1;
    /**
     * Sort codes run from 1 to 10 without gaps, odd for ascending and even for descending. The
     * comparator's range check uses NATURAL_ORDER_SORT and FIRSTNAME_SORT_DESCENDING as its
     * bounds, so a code added after 10 also needs that upper bound moved.
     */
    public static final int ID_SORT_DESCENDING         = 2;

    //Entity NUMBER sorting constants
    public static final int NUM_SORT_ASCENDING         = 3;
    public static final int NUM_SORT_DESCENDING        = 4;

    //Entity DESCRIPTION sorting constants
    public static final int DESC_SORT_ASCENDING        = 5;
    public static final int DESC_SORT_DESCENDING       = 6;
    
    //Entity ID sorting constants as Integers
    public static final int IDASINT_SORT_ASCENDING     = 7;
    /**
     * These codes parse ids as ints, so "9" sorts before "10", whereas ID_SORT_ASCENDING compares
     * strings and puts "10" first; an id that is not a decimal integer makes the comparison throw
     * NumberFormatException.
     */
    public static final int IDASINT_SORT_DESCENDING    = 8;
    
    //Entity FirstName sorting constants
    public static final int FIRSTNAME_SORT_ASCENDING   = 9;
    /**
     * For these codes the comparator casts both entities to LocalUser, so they apply only to
     * collections of local users.
     */
    public static final int FIRSTNAME_SORT_DESCENDING  = 10;
    
    //Order in which firstname lastname attributes should be returned
    public static final int LAST_FIRST_ORDER           = 1;
    /**
     * These reuse 1 and 2, the same values as ID_SORT_ASCENDING and ID_SORT_DESCENDING; the two
     * meanings are told apart only by which parameter receives the value.
     */
    public static final int FIRST_LAST_ORDER           = 2;

    //Entity Constants
    public static final boolean VERIFY    = true;
    public static final boolean NO_VERIFY = false;

    //Debug Constants
    public static final int T_ENTITYMANAGER = atraceLog.id("entm");
    /**
     * Trace ids come from atraceLog.id calls, so they are set when this interface is initialized
     * and are not compile-time constants; unlike the int codes above, they cannot be used as
     * switch case labels.
     */
    public static final int T_LOCAL_USER    = atraceLog.id("lusr");
    public static final int T_REMOTE_USER   = atraceLog.id("rusr");
    public static final int T_USER_HELPER   = atraceLog.id("uhlp");
    public static final int T_COLL_HELPER   = atraceLog.id("chlp");
    
    public static final int T_PUB_LIST      = atraceLog.id("publ");
    public static final int T_PRI_LIST      = atraceLog.id("pril");
    public static final int T_EVERYONE_LIST = atraceLog.id("evel");
    public static final int T_LOC_LIST      = atraceLog.id("locl");
    public static final int T_GROUP         = atraceLog.id("grup");
    public static final int T_GDM           = atraceLog.id("gdmb");
    public static final int T_BLIND_ADDR    = atraceLog.id("badd");
  
    public static final int T_STORAGE       = atraceLog.id("strg");
    public static final int T_GLOBAL_SEARCH = atraceLog.id("glbl");
    
    public static final int T_REM_LOC       = atraceLog.id("rloc");
    public static final int T_LOC_HELPER    = atraceLog.id("lhlp");
    
    public static final int T_DB_ACCESS     = atraceLog.id("lcnd"); 

    public static final int T_DEVICE        = atraceLog.id("dvce");
 
    public static final int T_SCHED         = atraceLog.id("schd");

    public static final int T_NTF_DB        = atraceLog.id("ntdb");
    public static final int T_NTF_PROFILE   = atraceLog.id("nprf");
    public static final int T_NTF_PROF_MGR  = atraceLog.id("pmgr");
    
    /**
     * The relation kinds and the match modes below also reuse small values that overlap the sort
     * codes, so each value means something only to the call that expects that kind.
     */
    public static final int REL_MEMBER = 1;
    public static final int REL_OWNER  = 2;

    public static final int STARTS_WITH  = 1;
    public static final int ENDS_WITH    = 2;
    public static final int CONTAINS     = 3;
    public static final int EXACT_MATCH  = 4;
    
    /**
     * AesopEntity.getTypeString and getTypeInt map between these labels and the type flags;
     * getTypeInt uses case-sensitive equals and returns 0, a value no flag uses, for an unknown
     * label such as "local user".
     */
    public static final String LOCAL_USER_STRING    = "Local User";
    public static final String REMOTE_USER_STRING   = "Remote User";
    public static final String TEMP_USER_STRING     = "Temp User";
    public static final String CACHED_USER_STRING   = "Cached User";
    public static final String GROUP_STRING         = "Group";
    public static final String GDM_STRING           = "General Delivery Mailbox";
    public static final String PUBLIC_LIST_STRING   = "Public List";
    public static final String PRIVATE_LIST_STRING  = "Private List";
    public static final String REMOTE_ADDRESS_STRING= "Blind Address";
    public static final String REMOTE_LOCATION_STRING   = "Remote Location";
    public static final String LOCATION_LIST_STRING = "Location List";
    
    public static final String DEFAULT_BCAST_ID     = "vpim-broadcast";
    public static final int UNKNOWN_ENCODING        = -1;
    public static final int DYNAMIC_ENCODING        =  2;
    public static final int G711ULAW_ENCODING       =  0;
    public static final int G726_ENCODING           =  1;
    /**
     * DEFAULT_ENCODING equals DYNAMIC_ENCODING at 2, so the default is the dynamic setting;
     * UNKNOWN_ENCODING, -1, lies outside the 0 to 2 codes.
     */
    public static final int DEFAULT_ENCODING        =  2;
    
    public static final int DEFAULT_MIN_EXT_DIGITS  = 2;
    public static final int DEFAULT_MAX_EXT_DIGITS  =   15;
    
    //return code for password auth functions
    public static final int PASSWORD_VALID         = 0; 
    /**
     * PASSWORD_VALID, 0, is the only success result, and each of 1 to 4 names a separate failure,
     * so any non-zero code means the check did not pass.
     */
    public static final int PASSWORD_INVALID       = 1;
    public static final int PASSWORD_EXPIRED       = 2;
    public static final int ACCOUNT_LOCKED         = 3;
    public static final int PASSWORD_BLANK  	   = 4;
    
    // Hardware Type Identification.
    public static final String HW_AIM = "AIM";
    public static final String HW_NM = "NM";
    public static final String HW_NM_EC = "NM-EC";
} // interface AesopConstants

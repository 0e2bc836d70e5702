package com.cisco.aesop.sitemanager;

/**
 * Loading this class also loads DBRegister. Whichever loads first, the values DBRegister reads end
 * up in MAX_SITES, replacing the default of 1 below.
 */
public class SiteConstants {
    
    //-- The maximum number of sites allowed
    public static int    MAX_SITES = 1;
    //-- The name of the table used to store the site's information.
    public static final String SITE_TABLE = "site";
    
    //-- The name of the node used to denote the local site
    public static final String LOCAL_SITE = "local";
    
    //-- Field name constants
    public static final String NAME             = "name";
    public static final String DESCRIPTION      = "description";
    public static final String HOSTNAME         = "hostname";
    
    public static final String WEB_USERNAME     = "webUsername";
    public static final String WEB_PASSWORD     = "webPassword";
    public static final String WEB_CREDENTIALS  = "webCredentials";
    
    public static final String PA_USERNAME      = "paUsername";
    public static final String PA_PASSWORD      = "paPassword";
    public static final String PA_CREDENTIALS   = "paCredentials";
    
    public static final String XML_USERNAME     = "xmlUsername";
    public static final String XML_PASSWORD     = "xmlPassword";
    public static final String XML_CREDENTIALS  = "xmlCredentials";
    
    //-- Notification sysdb nodes constants
    public static final String NOTIF_DIRECTORY  = "/sw/apps/sitemanager";
    /**
     * Attribute names under NOTIF_NODE; SiteProducer declares one string attribute for each of
     * add, change and delete.
     */
    public static final String NOTIF_NODE       = "notification";
    public static final String NOTIF_ADD        = "add";
    public static final String NOTIF_CHANGE     = "change";
    public static final String NOTIF_DELETE     = "delete";

   static {
        //-- Static initialization routine to initialize local database variables.
        DBRegister.getDBHandle();
    }
}

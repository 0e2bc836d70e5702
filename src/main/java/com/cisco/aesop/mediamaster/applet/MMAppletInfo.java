/*
 * Describes the applet to its host: string constants give the name of each applet parameter,
 * integer constants give the row of each parameter in the PARAMETER_INFO table of name, type and
 * description triples, and getAppletInfo assembles a text block. That text pulls the specification
 * and build versions from the package manifest through two helpers that share one lookup pattern.
 * Both helpers fall back to NA_TEXT, so the info text always has a value in each version slot.
 */
package com.cisco.aesop.mediamaster.applet;

/**
 * Describes the MediaMaster applet: its parameter names, the parameter
 * information table and the applet information text.
 */
public class MMAppletInfo
{
    // Generic Applet Constants
    public static final String NA_TEXT              = "-NA-";

    // Generic Applet Parameters
    // -------------------------
    public static final String PROFILE_ID_ID        = "profileId";
    /**
     * These names are the first column of PARAMETER_INFO rows; their order here differs from the
     * table order, which is fixed only by the PARAMINFO indexes below.
     */
    public static final String PRIMARY_EXTENSION_ID = "primaryExt";
    public static final String LOG_LEVEL_ID         = "logLevel";
    public static final String PLAYER_UI_IMODEL_ID  = "guiModel";
    public static final String PLAYER_UI_TYPE_ID    = "guiType";
    public static final String SAVE_WAVFILE_ID      = "allowSaving";
    public static final String LOAD_WAVFILE_ID      = "allowLoading";
    public static final String COOKIES_STRING_ID    = "cookiesString";
    public static final String LOCALE_STRING_ID     = "localeHint";
    public static final String ONLOAD_SCRIPT_ID     = "onLoad";

    // Source-Specific Parameters
    // --------------------------
    public static final String SOURCE_URL_ID        = "srcUrl";
    /**
     * The source group has a maximum sub-content count with no target counterpart, while the
     * target group has a minimum time with no source counterpart, so both groups still hold eight
     * entries.
     */
    public static final String SOURCE_MID           = "srcMID";
    public static final String SOURCE_MAX_SID       = "srcMSID";
    public static final String SOURCE_MIME_ID       = "srcMime";
    public static final String SOURCE_TIME_ID       = "srcTime";
    public static final String SOURCE_BYTES_ID      = "srcLen";
    public static final String SOURCE_SECLEV_ID     = "srcSecLev";
    public static final String SOURCE_DEVICE_ID     = "srcDevice";

    // Target-Specific Parameters
    // --------------------------
    public static final String TARGET_URL_ID        = "tgtUrl";
    public static final String TARGET_MID           = "tgtMID";
    public static final String TARGET_MIME_ID       = "tgtMime";
    public static final String TARGET_TIME_ID       = "tgtTime";
    public static final String TARGET_BYTES_ID      = "tgtLen";
    public static final String TARGET_SECLEV_ID     = "tgtSecLev";
    public static final String TARGET_DEVICE_ID     = "tgtDevice";
    /**
     * The key text for the minimum recording length differs from the constant's name; callers must
     * look the parameter up by this string, not by the constant's name.
     */
    public static final String TARGET_MINTIME_ID    = "tgtVTime";

    // Indexes of each applet parameters
    public static final int PARAMINFO_SOURCE_OFFSET       = 0;

    /**
     * Each index equals the row position of its parameter in PARAMETER_INFO; for example
     * PARAMINFO_SOURCE_MIME = 3 selects the fourth row, the one keyed by SOURCE_MIME_ID. Inserting
     * or moving a row means shifting every later index and offset to match.
     */
    public static final int PARAMINFO_SOURCE_URL          = 0;
    public static final int PARAMINFO_SOURCE_MID          = 1;
    public static final int PARAMINFO_SOURCE_MAX_SID      = 2;
    public static final int PARAMINFO_SOURCE_MIME         = 3;
    public static final int PARAMINFO_SOURCE_TIME         = 4;
    public static final int PARAMINFO_SOURCE_BYTES        = 5;
    public static final int PARAMINFO_SOURCE_SECLEV       = 6;
    public static final int PARAMINFO_SOURCE_DEVICE       = 7;

    /**
     * Each offset equals the first index of its group, so source rows span 0 to 7 and target rows
     * start at 8, right after the eight source rows.
     */
    public static final int PARAMINFO_TARGET_OFFSET       = 8;

    public static final int PARAMINFO_TARGET_URL          = 8;
    public static final int PARAMINFO_TARGET_MID          = 9;
    public static final int PARAMINFO_TARGET_MIME         = 10;
    public static final int PARAMINFO_TARGET_TIME         = 11;
    public static final int PARAMINFO_TARGET_BYTES        = 12;
    public static final int PARAMINFO_TARGET_SECLEV       = 13;
    public static final int PARAMINFO_TARGET_DEVICE       = 14;
    public static final int PARAMINFO_TARGET_MINTIME      = 15;

    /**
     * Global rows span 16 to 25 in the same order as the global block of the table: interaction
     * model, UI type, profile, log level, primary extension, save flag, load flag, cookies, locale
     * and onload script.
     */
    public static final int PARAMINFO_GLOBAL_OFFSET       = 16;
    public static final int PARAMINFO_PLAYER_UI_IMODEL    = 16;
    public static final int PARAMINFO_PLAYER_UI_TYPE      = 17;
    public static final int PARAMINFO_PROFILE_ID          = 18;
    public static final int PARAMINFO_LOG_LEVEL           = 19;
    public static final int PARAMINFO_PRIMARY_EXTENSION   = 20;
    public static final int PARAMINFO_SAVE_WAVFILE        = 21;
    public static final int PARAMINFO_LOAD_WAVFILE        = 22;
    public static final int PARAMINFO_COOKIES_STRING      = 23;
    public static final int PARAMINFO_LOCALE_STRING       = 24;
    public static final int PARAMINFO_ONLOAD_SCRIPT       = 25;

    /**
     * Equals the table's row count: 8 source plus 8 target plus 10 global rows give 26, one past
     * the last index 25.
     */
    public static final int PARAMINFO_SIZE                = 26;

    /*
     * The applet parameter description info string
     */
    private static final String[][] PARAMETER_INFO =
    {
        // Source Parameters
        // -----------------
        { SOURCE_URL_ID,        "URL",          "URL to the voice/video message server to get the data from." },
        { SOURCE_MID,           "opaque text",  "Message Audio/Video Globally Unique ID on the message server" },
        { SOURCE_MAX_SID,       "number",       "Message Audio/Video Maximum sub content (parts) number" },
        { SOURCE_MIME_ID,       "mime text",    "Message Audio/Video format to expect" },
        { SOURCE_TIME_ID,       "number",       "Length in milliseconds of the message"},
        { SOURCE_BYTES_ID,      "number",       "Length in bytes of the message payload" },
        { SOURCE_SECLEV_ID,     "number",       "Security Level recommendation for this message rendering" },
        { SOURCE_DEVICE_ID,     "device text",  "Device recommendation for this message rendering" },

        // Target Parameters
        // -----------------
        { TARGET_URL_ID,        "URL",          "URL to the voice/video message server to send data to." },
        { TARGET_MID,           "opaque text",  "Message Audio/Video Globally Unique ID on the message server" },
        { TARGET_MIME_ID,       "mime text",    "Expected Audio/Video format by the server" },
        { TARGET_TIME_ID,       "number",       "Maximum allowed recording length in milliseconds for the expected format."},
        { TARGET_BYTES_ID,      "number",       "Maximum allowed recording length in bytes for the expected format" },
        { TARGET_SECLEV_ID,     "number",       "Security Level recommendation for the recording operation" },
        { TARGET_DEVICE_ID,     "number",       "Device recommendation for the recording operation" },
        { TARGET_MINTIME_ID,    "number",       "Minimum required recording length in milliseconds for the expected format."},

        // Global Parameters
        // -----------------

        // Player UI Config
        // ----------------
        { PLAYER_UI_IMODEL_ID,  "String",        "Interaction Model - Indicates what type of capability the GUI should allow. Known model: play-only, change, new-review. Default: play-only" },
        { PLAYER_UI_TYPE_ID,    "String",        "Indicates what type of GUI should be built and shown. Known Types: hidden, playItem, player and recorder. Default: player" },

        // Message Manipulation Parameters
        // -------------------------------
        { PROFILE_ID_ID,        "String",        "Subscriber or User Profile Id to use to identify the user of the session"},
        { LOG_LEVEL_ID,         "String",        "One of the recognized logging level strings"},
        { PRIMARY_EXTENSION_ID, "String",        "A valid Phone number to use as the primary extension"},
        { SAVE_WAVFILE_ID,      "String or number", "Save to file capability enable flag. The value can be true or false, 0 or 1; default if not specified is true." },
        { LOAD_WAVFILE_ID,      "String or number", "Load from file capability enable flag. The value can be true or false, 0 or 1; default if not specified is true." },

        // Http Settings
        // -------------
        { COOKIES_STRING_ID,     "String",        "List of applicable Cookies of the containing web page document."},

        // Application Modifiers
        // ---------------------
        { LOCALE_STRING_ID,     "String list semi-column separated or locales", "List of ordered locale to use, when missing use default from system."},

        // Event Handlers
        // --------------
        { ONLOAD_SCRIPT_ID,     "text/javascript String", "Javascript to execute when the applet is started for the first time."},
    };

    /*\
     *  GETTERS
    \*/

    /**
     * Returns the applet parameter information table.
     */
    public static String[][] getParameterInfo()
    {
        // The static array itself is returned, not a copy, so any change a caller makes to a row
        // alters the table for every later caller.
        return MMAppletInfo.PARAMETER_INFO;
    }

    /**
     * Returns the applet information.
     */
    public static String getAppletInfo()
    {
        StringBuffer info = new StringBuffer();

        info.append("Acme Unity Media Master Control");
        info.append("\n   Version: " + getMediaMasterSpecVersion());
        info.append("\n   Build  : " + getMediaMasterImplVersion());
        info.append("\n   Copyright \u00a9 1998-2006 Acme Corp. All rights reserved. See the \"About\" dialog for more details.\n");

        return info.toString();
    }

    /**
     * Returns the Build version of the MediaMaster Java Applet
     * as set in manifest as <code>Implementation-Version</code>.
     *
     * @return a <code>String</code> that represents the MediaMaster
     *         Java Applet build value (or -NA- if not applicable/found).
     */
    protected static String getMediaMasterImplVersion()
    {
        // The lookup is by the parent package's name, not the package of this class;
        // Package.getPackage returns null when that package is not known to the class loader, and
        // then the method returns NA_TEXT at once.
        Package thisPackage = Package.getPackage("com.cisco.aesop.mediamaster");

        if (thisPackage == null)
        {
            return NA_TEXT;
        }

        // Implementation-Version comes from the manifest entry for the package and is null when
        // the entry is missing; replacing null with NA_TEXT means callers never get null.
        String version = thisPackage.getImplementationVersion();

        if (version == null)
        {
            version = NA_TEXT;
        }

        return version;
    }

    /**
     * Returns the Specification version of the MediaMaster Java Applet
     * as set in manifest as <code>Specification-Version</code>.
     *
     * @return a <code>String</code> that represents the MediaMaster
     *         Java Applet specification value (or -NA- if not applicable/found).
     */
    protected static String getMediaMasterSpecVersion()
    {
        // Same lookup as getMediaMasterImplVersion, repeated so each helper stands alone; if the
        // package is unknown both helpers give NA_TEXT and the info text shows it twice.
        Package thisPackage = Package.getPackage("com.cisco.aesop.mediamaster");

        if (thisPackage == null)
        {
            return NA_TEXT;
        }

        // Specification-Version is read instead of the build value, and a missing entry is again
        // turned into NA_TEXT so the string concatenation in getAppletInfo never prints null.
        String version = thisPackage.getSpecificationVersion();

        if (version == null)
        {
            version = NA_TEXT;
        }

        return version;
    }
}

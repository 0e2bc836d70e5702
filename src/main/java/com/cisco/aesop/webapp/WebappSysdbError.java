/*
 * Defines the numeric codes for webserver errors and a Text table that turns each code into a
 * message. The table is indexed directly by the code, so Text[APP_DOESNT_EXIST] is the message at
 * index 4.
 */
package com.cisco.aesop.webapp;

/**
 * Convert webserver error constants into error messages.
 */
public class WebappSysdbError {

    /**
     * Codes run from 1 to 15 with no gaps, which matches Text and its 16 entries.
     */
    public static final int INVALID_CMD = 1;
    /**
     * Some messages end in a space and others do not, so text appended after a message may or may
     * not be separated from it.
     */
    public static final int UNKNOWN_CMD = 2;
    public static final int APP_EXISTS = 3;
    public static final int APP_DOESNT_EXIST = 4;
    public static final int CANT_DEPLOY = 5;
    /**
     * GOT_EXCEPTION maps to an empty string, as index 0 does.
     */
    public static final int GOT_EXCEPTION = 6;
    public static final int CANT_RELOAD = 7;
    public static final int CANT_START = 8;
    public static final int WEB_ERROR = 9;
    public static final int BAD_RESPONSE = 10;
    /**
     * MAX_EXCEEDED and OPERATION_NOT_ALLOW_W_LIC are also tagged by name in Text, at indexes 11
     * and 15.
     */
    public static final int MAX_EXCEEDED = 11;
    public static final int INVALID_FILES_SKIPPED = 12;
    public static final int APP_ALREADY_RUNNING = 13;
    public static final int APP_ALREADY_STOPPED = 14;
    public static final int OPERATION_NOT_ALLOW_W_LIC = 15;

    /** Text messages for web error codes */
    public static final String[] Text = {
        /* 0 (null) */      "",
        /* 1 */             "No command was specified ",
        /* 2 */             "Unknown command ",
        /* 3 */             "Web application exists",
        /* 4 */             "Web application by this name does not exist ",
        /* 5 */             "Unable to deploy web application file ",
        /* 6 (null) */      "",
        /* 7 */             "Unable to reload web application ",
        /* 8 */             "Unable to start web application ",
        /* 9 */             "Web server error ",
        /* 10 */            "Unexpected response ",
        /* 11 */            "Maximum allowed webapps reached",  // MAX_EXCEEDED
        /* 12 */            "Detected and removed prohibited files upon deployment",
        /* 13 */            "Web application by this name already running ",
        /* 14 */            "Web application by this name is already stopped ",
        /* 15 */            "Operation not allowed with current installed license ",  // OPERATION_NOT_ALLOW_W_LIC
    };
}

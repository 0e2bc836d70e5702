package com.cisco.aesop.llama;

// LlamaException is an exception that will be thrown on errors
// that occur in the LLAMA system
public class LlamaException extends Exception {
    // define the specific errors that can be thrown by Llama
    public static final int NO_ERROR = 0;             // Nothing to report
    /**
     * Codes index into Text below, so each value must equal the position of its message. New codes
     * go before MAX_ERROR, with their text at the same position.
     */
    public static final int INTERNAL_ERROR = 1;       // Underlying system has failed
    public static final int SYSDB_CREATE_ERROR = 2;  // No sysdb prefix
    public static final int SYSDB_ACCESS_ERROR = 3;  // Error getting data from sysdb
    public static final int LICENSE_CREATE_ERROR = 4; // License cannot be created
    public static final int ALLOCATE_ERROR = 5;       // No more left to be allocated
    public static final int DEALLOCATE_ERROR = 6;     // None left to be dallocated (internal error);
    public static final int NO_FEATURE_ERROR = 7;     // The feature doesn't exist
    public static final int NO_LICENSE_ERROR = 8;     // License doesn't exist
    public static final int NO_PLATFORM_ERROR = 9;     // Platform is not supported
    public static final int NO_SYSDB_PATH_ERROR = 10; // Incorrect Sysdb path
    public static final int VM_MBX_CAPACITY_ERROR = 11; // VM mailbox capacity packaging failure
    public static final int LANG_CAPACITY_ERROR = 12; // VM num language packaging failure
    public static final int VM_LSS_CAPACITY_ERROR = 13; //  LSS VM capacity packaging failure
    public static final int PLATFORM_MAX_ERROR = 14; //  Select count exceeds platform max
    public static final int FEATURE_MULTIPLE_ERROR = 15; //  Select count is not multiple of selectable count
    public static final int LICENSE_ACTIVATE_ERROR = 16; // License activation error
    public static final int ACTIVATION_COUNT_IO_ERROR = 17; // Error accessing activation count file
    public static final int LICENSE_NOT_ACCEPTED_ERROR = 18; // License EULA has not been accepted
    public static final int LICENSE_ACTIVE_ERROR = 19; // License already active, counts saved for use at reload
    public static final int UNKNOWN_ERROR = 20;   // Any error not accounted for above
    /**
     * Equals the length of Text. getText treats any code at or above it as unknown.
     */
    public static final int MAX_ERROR = 21;           // this should always be set to the max error

    // string version of the above, used to build exceptions
    static final String[] Text = {
        "No Error",
        "Internal Error",
        "Sysdb Create Error",
        "Sysdb Access Error",
        "License Create Error",
        "Allocate Error",
        "Deallocate Error",
        "Feature Not Found",
        "License Not Found",
        "Platform Not Supported",
        "Sysdb Path Not Correct",
        "Voicemail mailbox capacity exceeds the limit: please reconfigure using \"voicemail capacity time\" ",
        "The number of languages installed exceeds the limit: please uninstall a language before installing another ",
        "Voicemail capacity exceeds the limit: ",
        "Count exceeds the platform maximum of ",
        "Count is not a multiple of ",
        "License Activation Error",
        "Error accessing activation count file",
        "License EULA has not been accepted",
        "Current license already active, count saved for use at next reload",
        "Unknown Error"
    };

    /**
     * Maps a code to its text. NO_ERROR, negative codes and codes from MAX_ERROR up all return
     * "Unknown Error", so a caller wanting "No Error" must index Text directly.
     */
    public static String getText(int errCode) {
        // Range check first
        if (errCode > NO_ERROR && errCode < MAX_ERROR) {
            return Text[errCode];
        }

        return Text[UNKNOWN_ERROR];
    }

    // instance varialbles
    private int errCode = -1;                // the above error code for this exception

    // if there is an error in the calling function, this
    // will capture the exception
    private Throwable nestedException = null;

    // constuctors
    // just a code
    public LlamaException(int errCode) {
        super();
        // Replaces the -1 default. Every constructor sets the code, so -1 is never seen after
        // construction.
        this.errCode = errCode;
    }

    // custom text
    public LlamaException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    // custom text plus an execption to embed
    public LlamaException(int errCode, String message, Throwable nestedException) {
        super(message);
        this.errCode = errCode;
        // Kept in its own field rather than passed to super as the cause, so getCause() stays null
        // and the nested exception shows only through getMessage().
        this.nestedException = nestedException;
    }

    // return the nested excpeiton if there is one
    Throwable getNestedException() {
        return nestedException;
    }

    // return the errcode
    public int getErrCode() {
        return errCode;
    }

    // the get get message will return the error text
    // along with the string text
    @Override
    public String getMessage() {
        if (nestedException == null) {
            return super.getMessage();
        }

        // Example: message "Allocate Error" with a nested IOException gives "Allocate Error;
        // nested exception is: " followed by a newline, a tab and the IOException's toString().
        return (super.getMessage() + "; nested exception is: \n\t" + nestedException.toString());
    }
}

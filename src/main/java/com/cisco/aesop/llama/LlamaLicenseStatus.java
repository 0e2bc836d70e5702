/*
 * Maps an integer license status code to a fixed human-readable message and keeps both together.
 * The constructor sets them through setStatus, getStatus returns the code and toString returns the
 * message. Any value other than the constants from -1 to 7 is stored as given but gets the unknown
 * message.
 */
package com.cisco.aesop.llama;

// 	Abstraction:	Llama license status class
//

public class LlamaLicenseStatus {

    //	Llama license status codes follow

    public static final int LICENSE_STATUS_UNKNOWN              = -1;
    public static final int LICENSE_STATUS_OK                   =  0;
    public static final int LICENSE_STATUS_NO_LICENSE           =  1;
    public static final int LICENSE_STATUS_LICENSE_DISABLED     =  2;
    public static final int LICENSE_STATUS_LICENSE_UNACTIVATED  =  3;
    public static final int LICENSE_STATUS_LICENSE_ACTIVATED    =  4;
    public static final int LICENSE_STATUS_LIMIT_EXCEEDED       =  5;
    public static final int LICENSE_STATUS_EXCESS_LANGS         =  6;
    public static final int LICENSE_STATUS_EXCESS_STORAGE       =  7;

    /**
     * These starting values are always replaced, because the constructor calls setStatus.
     */
    private int status = LICENSE_STATUS_UNKNOWN;
    private String statusString = "License status is unknown";

    //	Constructor

    public LlamaLicenseStatus(int s) {
        setStatus(s);
    }

    //	Methods

    void setStatus(int s) {

        // The raw code is stored even when it matches no constant, so getStatus can return, say,
        // 42 while toString reports the unknown message.
        status = s;

        switch(status) {

            case LICENSE_STATUS_OK:
                statusString = "License status is OK";
                break;

            case LICENSE_STATUS_NO_LICENSE:
                statusString = "No unexpired, activated license is available";
                break;

            case LICENSE_STATUS_LICENSE_DISABLED:
                statusString = "License activation has been disabled";
                break;

            case LICENSE_STATUS_LICENSE_UNACTIVATED:
                statusString = "No activated license is available";
                break;

            case LICENSE_STATUS_LICENSE_ACTIVATED:
                statusString = "License activated, license count will be updated on next reload";
                break;

            case LICENSE_STATUS_LIMIT_EXCEEDED:
                statusString = "License count exceeds limit";
                break;

            case LICENSE_STATUS_EXCESS_LANGS:
                statusString = "IVR disabled because language count exceeds limit";
                break;

            case LICENSE_STATUS_EXCESS_STORAGE:
                statusString = "IVR disabled because voicemail message usage exceeds limit";
                break;

            // default has no statements of its own and falls into the unknown branch, so an
            // unlisted code such as 8 or -5 gets the unknown message rather than keeping the
            // previous one.
            default:
            case LICENSE_STATUS_UNKNOWN:
                statusString = "License status is unknown";
                break;
        }

        return;
    }

    int getStatus() {
        return status;
    }

    public String toString() {
        return statusString;
    }

}

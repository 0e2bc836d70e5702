// Stands in for the workflow engine's call-control server status client; no call-control server is connected here.
package com.cisco.aesop.wfutil;

public class CCMStatusClient {
    /** The address of the call-control server the JTAPI provider is connected to, or null when none is. */
    public static String getActiveCCM() {
        return null;
    }
}

// Stands in for the workflow engine's JTAPI port status client; with no call-control server no port is registered.
package com.cisco.aesop.wfutil;

import java.util.Hashtable;

public class JtapiPortStatusClient {
    /** Port DN -> Hashtable of its attributes ("status", "registerNetworkAddress"); empty when no port is registered. */
    public static Hashtable getJtapiPortStatus() {
        return new Hashtable();
    }
}

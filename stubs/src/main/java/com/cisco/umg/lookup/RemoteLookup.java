// Stands in for the UMG gateway's directory lookup client; no UMG gateway runs here, so every lookup reports the gateway unreachable.
package com.cisco.umg.lookup;

import java.io.IOException;
import java.util.LinkedList;

public class RemoteLookup {
    private final String host;
    private final int port;
    private int maxCount;

    public RemoteLookup(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
    }

    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }

    public LinkedList getLocationbyID(String locationId) throws IOException { return lookup(); }

    public LinkedList getUserbyNumber(String number) throws IOException { return lookup(); }

    public LinkedList getUserbyDPName(String dialPad, boolean exact) throws IOException { return lookup(); }

    public LinkedList getUserbyName(String name, boolean exact) throws IOException { return lookup(); }

    private LinkedList lookup() throws IOException {
        throw new IOException("UMG gateway " + host + ":" + port + " not reachable");
    }
}

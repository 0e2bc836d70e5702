// Stand-in for the IMAP server framework's RECENT response.
package com.goodserver.protocol.imap4;

public class RecentResponse {
    public static ServerResponse create(int count) {
        return new ServerResponse("* " + count + " RECENT");
    }
}

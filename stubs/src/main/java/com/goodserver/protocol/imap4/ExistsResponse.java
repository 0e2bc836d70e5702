// Stand-in for the IMAP server framework's EXISTS response.
package com.goodserver.protocol.imap4;

public class ExistsResponse {
    public static ServerResponse create(int count) {
        return new ServerResponse("* " + count + " EXISTS");
    }
}

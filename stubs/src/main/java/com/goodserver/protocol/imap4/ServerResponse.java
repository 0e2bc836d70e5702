// Stand-in for the IMAP server framework's response line.
package com.goodserver.protocol.imap4;

public class ServerResponse {
    private final String line;

    public ServerResponse(String line) {
        this.line = line;
    }

    public String toString() {
        return line;
    }
}

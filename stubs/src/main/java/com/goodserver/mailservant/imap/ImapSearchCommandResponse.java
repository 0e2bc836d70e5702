// Stand-in for the IMAP server framework's SEARCH response.
package com.goodserver.mailservant.imap;

import java.io.IOException;
import java.io.OutputStream;

public class ImapSearchCommandResponse extends ImapCommandResponse {
    private StringBuilder matches = new StringBuilder();

    public ImapSearchCommandResponse(String tag) {
        super(tag);
    }

    public void addMatch(int n) {
        matches.append(' ').append(n);
    }

    protected void writeData(OutputStream out) throws IOException {
        line(out, "* SEARCH" + matches);
    }
}

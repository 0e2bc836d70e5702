// Stand-in for the IMAP server framework's LSUB response.
package com.goodserver.mailservant.imap;

public class ImapLsubCommandResponse extends ImapCommandResponse {
    public ImapLsubCommandResponse(String tag) {
        super(tag);
    }
}

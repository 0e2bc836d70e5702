// Stand-in for the IMAP server framework's LIST response.
package com.goodserver.mailservant.imap;

public class ImapListCommandResponse extends ImapCommandResponse {
    public ImapListCommandResponse(String tag) {
        super(tag);
    }
}

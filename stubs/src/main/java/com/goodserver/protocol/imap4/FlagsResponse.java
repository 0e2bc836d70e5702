// Stand-in for the IMAP server framework's FLAGS response.
package com.goodserver.protocol.imap4;

import javax.mail.Flags;

public class FlagsResponse {
    public static ServerResponse create(Flags flags) {
        return new ServerResponse("* FLAGS " + ProtocolFormatHelper.toString(flags));
    }
}

// Stand-in for the IMAP server framework's COPY and UID COPY request.
package com.goodserver.mailservant.imap;

public class ImapCopyCommandRequest extends ImapCommandRequest {
}

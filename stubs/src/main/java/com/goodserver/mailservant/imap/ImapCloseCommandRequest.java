// Stand-in for the IMAP server framework's CLOSE request.
package com.goodserver.mailservant.imap;

public class ImapCloseCommandRequest extends ImapCommandRequest {
}

// Stand-in for the IMAP server framework's FETCH and UID FETCH request.
package com.goodserver.mailservant.imap;

public class ImapFetchCommandRequest extends ImapCommandRequest {
}

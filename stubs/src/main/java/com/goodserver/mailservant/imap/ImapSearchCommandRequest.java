// Stand-in for the IMAP server framework's SEARCH and UID SEARCH request.
package com.goodserver.mailservant.imap;

public class ImapSearchCommandRequest extends ImapCommandRequest {
}

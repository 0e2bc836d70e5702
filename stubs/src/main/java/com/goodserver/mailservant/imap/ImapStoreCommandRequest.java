// Stand-in for the IMAP server framework's STORE and UID STORE request.
package com.goodserver.mailservant.imap;

public class ImapStoreCommandRequest extends ImapCommandRequest {
}

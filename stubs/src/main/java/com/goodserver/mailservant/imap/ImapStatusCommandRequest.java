// Stand-in for the IMAP server framework's STATUS request.
package com.goodserver.mailservant.imap;

public class ImapStatusCommandRequest extends ImapCommandRequest {
}

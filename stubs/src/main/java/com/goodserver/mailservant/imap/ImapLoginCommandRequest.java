// Stand-in for the IMAP server framework's LOGIN request.
package com.goodserver.mailservant.imap;

public class ImapLoginCommandRequest extends ImapCommandRequest {
}

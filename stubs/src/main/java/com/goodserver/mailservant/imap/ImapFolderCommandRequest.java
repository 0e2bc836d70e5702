// Stand-in for the IMAP server framework's SELECT, CREATE and SUBSCRIBE request.
package com.goodserver.mailservant.imap;

public class ImapFolderCommandRequest extends ImapCommandRequest {
}

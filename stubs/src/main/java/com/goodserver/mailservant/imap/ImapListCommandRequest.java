// Stand-in for the IMAP server framework's LIST and LSUB request.
package com.goodserver.mailservant.imap;

public class ImapListCommandRequest extends ImapCommandRequest {
}

// Stand-in for the IMAP server framework's response status.
package com.goodserver.protocol.imap4;

public enum ResponseStatus {
    OK, NO, BAD
}

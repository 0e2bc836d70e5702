// Stand-in for the IMAP server framework's response code.
package com.goodserver.protocol.imap4;

public enum ResponseCode {
    ALERT
}

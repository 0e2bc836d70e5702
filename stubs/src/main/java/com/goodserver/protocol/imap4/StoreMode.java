// Stand-in for the IMAP server framework's STORE mode (+FLAGS, -FLAGS, FLAGS).
package com.goodserver.protocol.imap4;

public enum StoreMode {
    ADD, REMOVE, REPLACE
}

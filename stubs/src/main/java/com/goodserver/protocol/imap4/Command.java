// Stand-in for the IMAP server framework's IMAP4 commands.
package com.goodserver.protocol.imap4;

public enum Command {
    CAPABILITY, NOOP, CHECK, LOGOUT, STARTTLS, LOGIN, SELECT, CREATE, SUBSCRIBE, LIST, LSUB, STATUS,
    CLOSE, EXPUNGE, SEARCH, FETCH, STORE, COPY, UID_SEARCH, UID_FETCH, UID_STORE, UID_COPY;

    public String toString() {
        return name().replace('_', ' ');
    }
}

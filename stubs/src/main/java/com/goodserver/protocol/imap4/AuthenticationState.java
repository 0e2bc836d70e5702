// Stand-in for the IMAP server framework's connection state.
package com.goodserver.protocol.imap4;

public enum AuthenticationState {
    NOT_AUTHENTICATED, AUTHENTICATED, SELECTED
}

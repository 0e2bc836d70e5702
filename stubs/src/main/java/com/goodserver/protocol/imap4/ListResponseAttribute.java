// Stand-in for the IMAP server framework's LIST name attribute.
package com.goodserver.protocol.imap4;

public enum ListResponseAttribute {
    NOINFERIORS("\\Noinferiors");

    private final String text;

    ListResponseAttribute(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}

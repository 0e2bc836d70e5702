// Stand-in for the IMAP server framework's STATUS data items.
package com.goodserver.protocol.imap4;

public class StatusDataItems {
    private StringBuilder items = new StringBuilder();

    public void add(String name, int value) {
        items.append(items.length() > 0 ? " " : "").append(name).append(' ').append(value);
    }

    public String toString() {
        return "(" + items + ")";
    }
}

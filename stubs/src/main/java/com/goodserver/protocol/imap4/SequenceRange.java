// Stand-in for the IMAP server framework's sequence range (first:last, -1 for *).
package com.goodserver.protocol.imap4;

public class SequenceRange {
    private final int first;
    private final int last;

    public SequenceRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}

// Stand-in for the IMAP server framework's sequence set such as 1,3:5,7:*.
package com.goodserver.protocol.imap4;

public class SequenceSet {
    private final SequenceRange[] ranges;

    public SequenceSet(SequenceRange[] ranges) {
        this.ranges = ranges;
    }

    public static SequenceSet parse(String s) {
        try {
            String[] parts = s.split(",");
            SequenceRange[] r = new SequenceRange[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] ab = parts[i].split(":", -1);
                if (ab.length > 2)
                    throw new NumberFormatException();
                r[i] = new SequenceRange(number(ab[0]), number(ab[ab.length - 1]));
            }
            return new SequenceSet(r);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad sequence set " + s);
        }
    }

    private static int number(String s) {
        int n = s.equals("*") ? -1 : Integer.parseInt(s);
        if (n == 0 || n < -1)
            throw new NumberFormatException(s);
        return n;
    }

    public SequenceRange[] getSequenceRange() {
        return ranges;
    }

    /** Whether n lies in the set, * standing for max. */
    public boolean contains(int n, int max) {
        for (int i = 0; i < ranges.length; i++) {
            int a = ranges[i].getFirst() == -1 ? max : ranges[i].getFirst();
            int b = ranges[i].getLast() == -1 ? max : ranges[i].getLast();
            if (n >= Math.min(a, b) && n <= Math.max(a, b))
                return true;
        }
        return false;
    }
}

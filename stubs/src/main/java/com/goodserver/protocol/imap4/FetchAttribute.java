// Stand-in for the IMAP server framework's FETCH data item, e.g. BODY.PEEK[HEADER.FIELDS (FROM)]<0.100>.
package com.goodserver.protocol.imap4;

import java.util.Arrays;

public class FetchAttribute {
    public static final FetchAttribute BODY = new FetchAttribute("BODY");
    public static final FetchAttribute BODYSTRUCTURE = new FetchAttribute("BODYSTRUCTURE");
    public static final FetchAttribute UID = new FetchAttribute("UID");
    public static final FetchAttribute FLAGS = new FetchAttribute("FLAGS");
    public static final FetchAttribute RFC822_SIZE = new FetchAttribute("RFC822.SIZE");
    private static final String NAMES = " BODY BODYSTRUCTURE ENVELOPE FLAGS INTERNALDATE RFC822 RFC822.HEADER"
            + " RFC822.SIZE RFC822.TEXT UID ";

    private String name;
    private Section section;
    private int partStart = -1;
    private int partLength;

    public FetchAttribute(String name) {
        this.name = name;
    }

    public static class Section {
        private final String text;

        public Section(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static FetchAttribute parse(String item) {
        String s = item.toUpperCase();
        int b = s.indexOf('[');
        FetchAttribute a = new FetchAttribute(b < 0 ? s : s.substring(0, b).replace("BODY.PEEK", "BODY"));
        if (NAMES.indexOf(" " + a.name + " ") < 0 || b >= 0 && !a.name.equals("BODY"))
            throw new IllegalArgumentException("Unknown fetch attribute " + item);
        if (b >= 0) {
            int e = s.lastIndexOf(']');
            a.section = new Section(s.substring(b + 1, e));
            if (e + 1 < s.length()) {
                String[] p = s.substring(e + 2, s.length() - 1).split("\\.");
                a.partStart = Integer.parseInt(p[0]);
                a.partLength = Integer.parseInt(p[1]);
            }
        }
        return a;
    }

    public String getName() {
        return name;
    }

    public Section getSection() {
        return section;
    }

    /** Whether the value goes out as a literal: body sections and RFC822 data. */
    public boolean isLiteral() {
        return section != null || name.startsWith("RFC822") && !name.equals("RFC822.SIZE");
    }

    /** The name the FETCH response gives the value, e.g. BODY[1]<0>. */
    public String getResponseName() {
        return name + (section == null ? "" : "[" + section.getText() + "]") + (partStart < 0 ? "" : "<" + partStart + ">");
    }

    /** The requested <start.length> part of data, or all of it. */
    public byte[] partial(byte[] data) {
        if (partStart < 0)
            return data;
        int from = Math.min(partStart, data.length);
        return Arrays.copyOfRange(data, from, Math.min(data.length, from + partLength));
    }
}

// Stand-in for the IMAP server framework's response tags.
package com.goodserver.protocol.imap4;

public class Tag {
    public static final String UNTAGGED = "*";
}
